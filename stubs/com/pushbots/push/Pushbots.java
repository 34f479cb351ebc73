// Stand-in for the PushBots push client, which no package registry serves. It keeps only the
// members that the app calls: it holds the context it was initialised with and starts
// activities through it; there is no push server, so analytics are off and reports go nowhere.
package com.pushbots.push;

import android.content.Context;
import android.content.Intent;

public class Pushbots {

    private static final Pushbots hInstance = new Pushbots();
    private Context hContext = null;

    public static Pushbots sharedInstance() {
        return hInstance;
    }

    public boolean isInitialized() {
        return hContext != null;
    }

    public void init(Context context) {
        hContext = context;
    }

    public boolean isAnalyticsEnabled() {
        return false;
    }

    public void reportPushOpened(String sAnalytics) {
    }

    public void startActivity(Intent intent) {
        hContext.startActivity(intent);
    }
}
