/*
 * Holds the app's network settings and connection flags in package-visible fields that other
 * classes, such as NetworkReceiver, read and update. Constructing it registers a NetworkReceiver
 * for connectivity change broadcasts on the main activity, but only when that activity reports
 * that network use is allowed. NetworkReceiverRemove undoes that registration.
 */
package com.mivelio.apps;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkCfgInfo {
    private final String LOG_TAG = "NetworkCfgInfo";
    private NFCappsActivity hMainActivity = null;

    /**
     * The main activity must already be reachable through its static pointer, since
     * NetworkActivate reads it during construction.
     */
    public NetworkCfgInfo() {
        NetworkActivate();
    }

    // Keywords Network Names
    String sNetworkType_WIFI = "Wi-Fi";
    /**
     * Name strings for the settings, listed in the same order as the value fields below.
     */
    String sNetworkTypeIdx = "NetworkType";
    String sNetworkEnableIdx = "NetworkEnable";
    String sNetworkIpAddrIdx = "NetworkIpAddr";
    String sNetworkIpPortIdx = "NetworkIpPort";
    String sBookingClnEnabIdx = "BookingClnEnab";
    String sRoomIpAddrIdx = "RoomIpAddr";
    String sRoomIpPortIdx = "RoomIpPort";

    // Dynamic informations
    boolean bWifiConnected = false;
    boolean bMobileConnected = false;

    // Configuration variables
    String sNetworkType = "";
    boolean bNetworkEnablex = false;
    String sNetworkIpAddr = "";
    String sNetworkIpPort = "";
    boolean bBookingClnEnabx = false;
    String sRoomIpAddr = "";
    String sRoomIpPort = "";

    // To receive events on network activity
    NetworkReceiver hNetworkReceiver = null;
    /**
     * Set by NetworkReceiver: true when the configured type is Wi-Fi and Wi-Fi is active, false
     * when the connection is lost.
     */
    boolean bWifiReceiverConnected = false;

    private void NetworkActivate() {
        hMainActivity = NFCappsActivity.getMainActivityPtr();
        // If network use is not allowed, no receiver is made, and NetworkReceiverRemove then does
        // nothing.
        if (hMainActivity.getCanUseNetworkConnection()) {
            // Grab the receiver
            hNetworkReceiver = new NetworkReceiver();
            // Register the broadcast receiver so that we can capture changes in network status
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                // A failed registration is only logged, and the receiver field stays set.
                hMainActivity.registerReceiver(hNetworkReceiver, filter);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "NetworkActivate() : registerReceiver() : " + ex.getMessage());
            }
        }
    }

    public void NetworkReceiverRemove() {
        if (hNetworkReceiver != null) {
            try {
                // Unregister the receiver to stop capturing changes in network status
                hMainActivity.unregisterReceiver(hNetworkReceiver);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "NetworkReceiverRemove() : unregisterReceiver() : " + ex.getMessage());
            }
        }
        // Cleared even when unregistering failed, so a second call is a no-op.
        hNetworkReceiver = null;
    }

}
