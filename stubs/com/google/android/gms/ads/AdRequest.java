/* Stand-in for the ads SDK's request (see README): it carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Adds a test device. */
        public Builder b(String deviceId) {
            // The device id is dropped here, unlike the ads SDK, which records it on the request.
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
