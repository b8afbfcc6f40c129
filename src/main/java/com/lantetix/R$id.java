package com.lantetix;

/**
 * View ids from the layout; the numbers must match the packaged resources.
 */
public final class R$id {
    public static final int expend_points = 2131034114;
    public static final int get_points = 2131034115;
    public static final int relativeLayout1 = 2131034112;
    public static final int sdkview = 2131034113;
    public static final int service_start = 2131034117;
    public static final int service_start_after = 2131034116;
}
