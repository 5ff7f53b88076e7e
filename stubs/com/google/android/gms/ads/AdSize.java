/*
 * Stand-in for Google's ad SDK (not served by any registry here; an ad service is not rebuilt):
 * the size of a banner in dp, only what PrefB00 and AdView use.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
