package com.lantetix;

/**
 * Drawable resource ids used by the wall screens.
 */
public final class R$drawable {
    public static final int button = 2130837504;
    public static final int ic_launcher = 2130837505;
    public static final int title = 2130837506;
}
