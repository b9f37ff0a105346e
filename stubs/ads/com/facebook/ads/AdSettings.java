// Stand-in for the Facebook Audience Network SDK: test settings (there is no network to tell).
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    /**
     * Does nothing with the hash, which the SDK records.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
