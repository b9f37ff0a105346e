// Stand-in for the Google Mobile Ads SDK: banner sizes.
package com.google.android.gms.ads;

public final class AdSize {
    /** The 320x50 banner. */
    public static final AdSize BANNER = new AdSize();

    /**
     * Carries no width or height, unlike the SDK's AdSize.
     */
    private AdSize() {
    }
}
