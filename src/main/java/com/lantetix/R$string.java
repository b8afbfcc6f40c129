package com.lantetix;

/**
 * String resource ids.
 */
public final class R$string {
    public static final int AderPointWallActivity = 2130968579;
    public static final int RGActivity = 2130968578;
    public static final int app_name = 2130968577;
    public static final int hello = 2130968576;
}
