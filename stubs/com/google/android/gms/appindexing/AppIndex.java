// Stand-in for Google app indexing (not served by Maven Central): only the API token that the
// app hands to GoogleApiClient.Builder.addApi.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();
}
