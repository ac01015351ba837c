package com.elreren.ggp.common;

/**
 * Definition collection.
 */
public class Definitions {
    /**
     * Twitter wev url.
     */
    public static final String TWITTER_GALLERY_WEB_URL = "https://twitter.com";
    /**
     * Twiiter app url.
     */
    public static final String TWITTER_GALLERY_APP_URL = "https://twitter.com";

    /**
     * Ad show interstitial count.
     */
    public static final int SHARE_AD_SHOW_INTERSTITIAL_SHARE_COUNT = 2;

    /**
     * When exporting do you draw a blank, the transparent color.
     */
    public static final int BLANK_COLOR_R = 255;
    /**
     * Channels range 0..255; with R, G and B all at 255 blank pixels export as white.
     */
    public static final int BLANK_COLOR_G = 255;
    public static final int BLANK_COLOR_B = 255;

}
