// Stand-in for the youth Banner library: its style and indicator constants.
package com.youth.banner;

public class BannerConfig {
    /** Banner style with one dot per image; any other style shows no indicator. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator positions along the bottom edge. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
