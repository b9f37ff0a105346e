// Stand-in for the Google Mobile Ads SDK: an ad request, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        /** Adds a test device; there is no network to tell, so only the chain goes on. */
        public Builder addTestDevice(String testDeviceId) {
            // The ID is dropped; the SDK's builder stores it in the request it builds.
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
