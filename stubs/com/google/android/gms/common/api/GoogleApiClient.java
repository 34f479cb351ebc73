// Stand-in for Google Play services' API client (not served by Maven Central): it only lets the
// app build a client; nothing connects to Google.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The api is ignored here. Play services adds it to the client that build returns.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
