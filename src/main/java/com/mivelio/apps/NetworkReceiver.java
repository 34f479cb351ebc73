package com.mivelio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

// Implementation of network receiver
public class NetworkReceiver extends BroadcastReceiver {
    private String LOG_TAG = "NetworkReceiver";
    private boolean bCompileForDebugApp = false;

    // References to other parts of the app
    private NFCappsActivity hMainActivity = null;
    private NetworkCfgInfo hNetworkCfgInfo = null;
    private NetworkRunInfo hNetworkRunInfo = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // References are fetched again on each broadcast, so the main activity must exist whenever
        // one arrives.
        hMainActivity = NFCappsActivity.getMainActivityPtr();
        bCompileForDebugApp = hMainActivity.getIsCompileForDebugApp();
        hNetworkCfgInfo = hMainActivity.getNetworkCfgInfoPtr();
        hNetworkRunInfo = hMainActivity.getNetworkRunInfoPtr();

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Checks the configured network type and the active network connection.
        if (hNetworkCfgInfo.sNetworkType_WIFI.equals(hNetworkCfgInfo.sNetworkType) &&
                (networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            // Only a Wi-Fi configuration with an active Wi-Fi network counts as connected. The
            // type name must equal "Wi-Fi" exactly, case included.
            Toast.makeText(context, R.string.wifi_connected, Toast.LENGTH_SHORT).show();
            hNetworkCfgInfo.bWifiReceiverConnected = true;
            // Reinitialize the connection
            hNetworkRunInfo.iInputConnectdRetry = 3;
            if (bCompileForDebugApp)
                Log.e(LOG_TAG, "iInputConnectdRetry=" + hNetworkRunInfo.iInputConnectdRetry + " Reload");

        } else if ((networkInfo == null) || hNetworkCfgInfo.sNetworkType_WIFI.equals(hNetworkCfgInfo.sNetworkType)) {
            // With a non-Wi-Fi type configured and some network active, neither branch runs and
            // the flag keeps its last value.
            hNetworkCfgInfo.bWifiReceiverConnected = false;
            // Either there is no network connection, or the configured type
            // is Wi-Fi and there is no Wi-Fi connection.
            Toast.makeText(context, R.string.lost_connection, Toast.LENGTH_SHORT).show();
        }
    }
}
