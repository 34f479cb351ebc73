/*
 * Robolectric tests of the main activity's start and of what it drives, each begun through
 * AppHost.start: binding the service, menu screens, settings that take effect live, connectivity
 * broadcasts, push broadcasts, notification levels and an NFC launch. Some tests destroy the
 * activity themselves, so tearDown checks the static pointer first.
 */
package com.mivelio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.ListPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AppStartTest {

    private ActivityController<NFCappsActivity> hCtrl;

    @After
    public void tearDown() {
        // A test that already destroyed the activity leaves the pointer null, which skips a second
        // destroy.
        if (NFCappsActivity.getMainActivityPtr() != null) hCtrl.pause().stop().destroy();
    }

    /**
     * Returns the short class name of the activity started by the menu click, or null when the
     * click started none.
     */
    private String openedBy(NFCappsActivity hMain, int iMenuId) {
        shadowOf(hMain).clickMenuItem(iMenuId);
        Intent hIntent = shadowOf(hMain).getNextStartedActivity();
        return (hIntent == null) ? null : hIntent.getComponent().getShortClassName();
    }

    private SettingsActivity openSettings(NFCappsActivity hMain) {
        shadowOf(hMain).clickMenuItem(R.id.menu_settings);
        // Robolectric only records the started intent, so the settings screen is built here from
        // that intent.
        return Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(hMain).getNextStartedActivity()).setup().get();
    }

    @Test
    public void startBindsTheServiceShowsNoReservationAndOpensEachScreen() {
        hCtrl = AppHost.start();
        NFCappsActivity hMain = hCtrl.get();
        assertEquals(MiveLioService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(hMain.getNfcServiceParmsPtr().IsBound());
        // The booking text is set by a timer tick posted from another thread, so the looper is
        // polled for up to 5 s.
        assertTrue(AppHost.waitFor(() -> AppHost.text(hMain, R.id.txtHotel).equals("No Reservation"), 5000));
        assertEquals(".SettingsActivity", openedBy(hMain, R.id.menu_settings));
        assertEquals(".LightsManage", openedBy(hMain, R.id.menu_lights));
        // The booking setting is off at first, so the booking item starts nothing.
        assertNull(openedBy(hMain, R.id.menu_booking));

        hCtrl.pause().stop().destroy();
        assertNull(NFCappsActivity.getMainActivityPtr());
        assertFalse(hMain.getNfcServiceParmsPtr().IsBound());
        // Running NetworkThread on the test thread after the close must return without throwing.
        new NetworkThread().run();                    // a receive thread started after the close ends quietly
        // No receiver is left for connectivity changes after the destroy.
        assertTrue(shadowOf(AppHost.app()).getReceiversForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void settingsShowTheVersionAndTheirChangesTakeEffect() throws Exception {
        hCtrl = AppHost.start();
        NFCappsActivity hMain = hCtrl.get();
        SettingsActivity hSettings = openSettings(hMain);
        assertTrue(hSettings.getTitle().toString().endsWith("1.01"));
        assertNotNull(hSettings.findPreference("NetworkType"));

        // A loopback listener on a free port with a backlog of 1 stands in for the board.
        try (ServerSocket hBoard = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            hSettings.getPreferenceScreen().getSharedPreferences().edit()
                    .putString("NetworkIpAddr", "127.0.0.1")
                    .putString("NetworkIpPort", Integer.toString(hBoard.getLocalPort()))
                    .putBoolean("NetworkEnable", true)
                    .putBoolean("BookingClnEnab", true).commit();
            // Checked right after the commit: the main activity's config is updated without
            // waiting for a tick.
            assertEquals("127.0.0.1", hMain.getNetworkCfgInfoPtr().sNetworkIpAddr);
            hBoard.setSoTimeout(5000);
            // An accept within 5 s shows that a timer tick opened a link to the new address and
            // port.
            hBoard.accept().close();
        }
        // Booking is now on, so the menu opens BookingAdd.
        assertEquals(".BookingAdd", openedBy(hMain, R.id.menu_booking));
    }

    @Test
    public void connectivityChangesToastAndAskForAReconnect() {
        hCtrl = AppHost.start();
        NFCappsActivity hMain = hCtrl.get();
        SettingsActivity hSettings = openSettings(hMain);
        ListPreference hType = (ListPreference) hSettings.findPreference("NetworkType");
        hType.setValue("Wi-Fi");
        assertEquals("Wi-Fi", hType.getValue());
        ConnectivityManager hConn = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the chosen type "Wi-Fi" and an active Wi-Fi network, the broadcast should toast
        // "Wi-Fi connected" and set the retry count to 3.
        shadowOf(hConn).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertEquals("Wi-Fi connected", ShadowToast.getTextOfLatestToast());
        assertEquals(3, hMain.getNetworkRunInfoPtr().iInputConnectdRetry);

        // A mobile network does not match the chosen "Wi-Fi" type, which is reported as a lost
        // connection.
        shadowOf(hConn).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertEquals("Lost connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The push data travels as a HashMap extra stored under the action's own name, with the text
     * under "message".
     */
    private static Intent push(String sAction, String sMessage) {
        HashMap<String, String> hData = new HashMap<>();
        hData.put("message", sMessage);
        return new Intent(sAction).putExtra(sAction, hData);
    }

    @Test
    public void pushMessagesNotifyAndOpenTheApp() {
        hCtrl = AppHost.start();
        NotificationManager hNM = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.app().sendBroadcast(push("com.pushbots.MSG_RECEIVE", "Welcome"));
        AppHost.idle();
        assertEquals("Received msg from PushBots : Welcome", ShadowToast.getTextOfLatestToast());
        // A received push message switches the service notification to the new-message icon.
        assertEquals(R.drawable.notif_newmsg, shadowOf(hNM).getNotification(R.string.local_service_started).icon);

        // The activity is destroyed first; the open message must still start NFCappsActivity and
        // pass the pushData extras on, as "room" = "201".
        hCtrl.pause().stop().destroy();
        Bundle hPushData = new Bundle();
        hPushData.putString("room", "201");
        AppHost.app().sendBroadcast(push("com.pushbots.MSG_OPEN", "Open").putExtra("pushData", hPushData));
        AppHost.idle();
        assertEquals("Clicked msg from PushBots : Open", ShadowToast.getTextOfLatestToast());
        Intent hOpened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(NFCappsActivity.class.getName(), hOpened.getComponent().getClassName());
        assertEquals("201", hOpened.getStringExtra("room"));
    }

    @Test
    public void notificationLevelsThroughTheServiceParms() {
        hCtrl = AppHost.start();
        MiveLioServiceParms hParms = hCtrl.get().getNfcServiceParmsPtr();
        NotificationManager hNM = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The flag is cleared so that the assertion below sees only the change made by the next
        // call.
        hParms.setNotificationManageModified(false);

        // NotificationManage returns true when the level changes and false when it is the same
        // (the second call with 2); a change also sets the modified flag.
        assertTrue(hParms.NotificationManage(2, false));
        assertEquals(R.drawable.notif_checkin, shadowOf(hNM).getNotification(R.string.local_service_started).icon);
        assertTrue(hParms.getNotificationManageModified());
        assertFalse(hParms.NotificationManage(2, false));
        assertTrue(hParms.NotificationManage(3, false));
        assertEquals(R.drawable.notif_newmsg, shadowOf(hNM).getNotification(R.string.local_service_started).icon);
        assertTrue(hParms.NotificationManage(0, false));
        // Level 0 removes the notification.
        assertNull(shadowOf(hNM).getNotification(R.string.local_service_started));
    }

    @Test
    public void nfcTagLaunchIsShown() {
        // Launched with a tag-discovered intent; the NFC line is filled by ShowInfo on a later
        // tick, hence the wait.
        hCtrl = AppHost.start(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        NFCappsActivity hMain = hCtrl.get();
        assertTrue(AppHost.waitFor(() -> AppHost.text(hMain, R.id.txtNfc).equals("Started by an NFC tag"), 5000));
    }
}
