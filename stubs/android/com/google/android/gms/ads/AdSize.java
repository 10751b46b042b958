/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's ad service. It has only the members the app calls, does no network work, and
 * answers every request with a local placeholder.
 */
package com.google.android.gms.ads;

/** Size of a banner ad, in dp. */
public final class AdSize {

    /** 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** 320x100 large banner. */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    /** 300x250 medium rectangle. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * Unlike the SDK's AdSize, no getWidth or getHeight.
     */
    final int widthDp;
    final int heightDp;

    public AdSize(int width, int height) {
        this.widthDp = width;
        this.heightDp = height;
    }

    @Override
    public String toString() {
        return widthDp + "x" + heightDp + "_as";
    }
}
