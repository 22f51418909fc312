/*
 * Stand-in for AdSize of the Facebook Audience Network SDK: a banner height in dp, with a fixed
 * width in dp or -1 for the full width.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize(320, 50);
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
