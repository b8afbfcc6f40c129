package com.lantetix;

/**
 * Resource ids of the SDK's own screens.
 */
public final class R {
    /**
     * Resource class with no attribute entries.
     */
    public static final class attr {
    }

    /**
     * Drawable resource ids used by the wall screens.
     */
    public static final class drawable {
        public static final int button = 2130837504;
        public static final int ic_launcher = 2130837505;
        public static final int title = 2130837506;
    }

    /**
     * View ids from the layout; the numbers must match the packaged resources.
     */
    public static final class id {
        public static final int expend_points = 2131034114;
        public static final int get_points = 2131034115;
        public static final int relativeLayout1 = 2131034112;
        public static final int sdkview = 2131034113;
        public static final int service_start = 2131034117;
        public static final int service_start_after = 2131034116;
    }

    /**
     * Id of the single layout resource.
     */
    public static final class layout {
        public static final int main = 2130903040;
    }

    /**
     * String resource ids.
     */
    public static final class string {
        public static final int AderPointWallActivity = 2130968579;
        public static final int RGActivity = 2130968578;
        public static final int app_name = 2130968577;
        public static final int hello = 2130968576;
    }
}
