/*
 * The app's main screen shows the current booking and an NFC launch note, and holds the shared
 * helpers that other classes reach through the static pointer and its getters. onCreate builds the
 * helpers, replays every saved setting into NetworkCfgInfo, binds MiveLioService, reads the launch
 * intent, marks the notification state as modified and starts the timer. The timer first runs on
 * its own thread, where it keeps the board link alive, then posts Timer_Tick to the UI thread,
 * where the booking is refreshed and redrawn only when the SMS receiver or the notification flag
 * reports a change. onDestroy undoes these steps, stopping the timer first.
 */
package com.mivelio.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pushbots.push.Pushbots;

import java.util.Timer;
import java.util.TimerTask;

////////////////////
//Class : Main Activity - creates the parts and shows the booking
////////////////////
@SuppressWarnings("deprecation")
public class NFCappsActivity extends Activity {

	private final String LOG_TAG = "NFCappsActivity";

	/**
	 * Holds the live activity from the start of onCreate until onDestroy, and is null before and
	 * after; the tests check that it is null once the activity is destroyed.
	 */
	private static NFCappsActivity hMainActivityPtr = null;

	/**
	 * While this is false, every Log.i call in this class is skipped.
	 */
	private boolean bCompileForDebugApp = false;		//  true = Compile By DEBUG Only
	private boolean bCanUseNetworkConnection = true;

	/**
	 * These helpers stay null until onCreate runs, and so do their getters.
	 */
	private NetworkCfgInfo hNetworkCfgInfo = null;
	private NetworkRunInfo hNetworkRunInfo = null;
	private JsonManage hJsonManage = null;
	private MiveLioServiceParms hNfcServiceParms = null;
	private NfcAdapterLocal hNfcAdapterLocal = null;

	/**
	 * Non-null only between TimerStart and TimerStop.
	 */
	private Timer myTimer = null;
	/**
	 * Written by Timer_Tick and read by ShowInfo; both run on the UI thread.
	 */
	private boolean bBookingCheckin = false;

	public static NFCappsActivity getMainActivityPtr() { return hMainActivityPtr; }
	public boolean getIsCompileForDebugApp() { return bCompileForDebugApp; }
	public boolean getCanUseNetworkConnection() { return bCanUseNetworkConnection; }
	public NetworkCfgInfo getNetworkCfgInfoPtr() { return hNetworkCfgInfo; }
	public NetworkRunInfo getNetworkRunInfoPtr() { return hNetworkRunInfo; }
	public JsonManage getJsonManagePtr() { return hJsonManage; }
	public MiveLioServiceParms getNfcServiceParmsPtr() { return hNfcServiceParms; }
	/**
	 * Reached through the service parms; TimerMethod reads a null result as "the service is not
	 * bound yet".
	 */
	public StringCryptor getStringCryptorPtr() { return hNfcServiceParms.getStringCryptorPtr(); }
	public NfcInfoParmsLocal getInfoParmsLocalPtrx() { return hNfcServiceParms.getInfoParmsLocalPtrx(); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hMainActivityPtr = this;
		if (bCompileForDebugApp) Log.i(LOG_TAG, "onCreate()");

		// These helpers must exist before the preference loop below, which writes into
		// hNetworkCfgInfo.
		hNetworkCfgInfo = new NetworkCfgInfo();
		hNetworkRunInfo = new NetworkRunInfo();
		hJsonManage = new JsonManage();
		hNfcServiceParms = new MiveLioServiceParms();
		hNfcAdapterLocal = new NfcAdapterLocal();

		setContentView(R.layout.main);

		// Saved settings, with the Settings screen's defaults written first
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// Each stored key goes through OptionsSharedChanged, the handler used for later changes
		// too, so the config starts with the saved values; keys it does not match are ignored.
		SharedPreferences hPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (String sKey : hPrefs.getAll().keySet()) {
			OptionsSharedChanged(hPrefs, sKey);
		}

		hNfcServiceParms.Bound(new Intent(this, MiveLioService.class));
		Pushbots.sharedInstance().init(getApplicationContext());

		// For a launch by an NFC tag, ShowInfo later shows R.string.main_nfc_launch in txtNfc.
		hNfcAdapterLocal.Fill(getIntent());
		// Show the booking file at the first tick
		hNfcServiceParms.setNotificationManageModified(true);
		// Started last, so the first tick finds the helpers built and the modified flag set.
		TimerStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the NFC state and is shown at once, without waiting for a tick.
		hNfcAdapterLocal.Fill(intent);
		ShowInfo();
	}

	@Override
	public void onDestroy() {
		// The timer is stopped first so that no tick touches the link or the views while they are
		// being torn down.
		TimerStop();
		hNetworkRunInfo.NetworkRunRemove();
		hNetworkCfgInfo.NetworkReceiverRemove();
		hNfcServiceParms.UnBound();
		hMainActivityPtr = null;
		super.onDestroy();
	}

	////////////////////
	// Settings : one key of SettingsActivity
	////////////////////
	public void OptionsSharedChanged(SharedPreferences sharedPreferences, String key) {
		if (bCompileForDebugApp) Log.i(LOG_TAG, "OptionsSharedChanged() " + key);
		// The key is compared against the key names held in the config, and the first match wins.
		// String values default to "" and boolean values to false; an unknown key changes nothing.
		NetworkCfgInfo hCfg = hNetworkCfgInfo;
		if (hCfg.sNetworkTypeIdx.equals(key)) hCfg.sNetworkType = sharedPreferences.getString(key, "");
		else if (hCfg.sNetworkEnableIdx.equals(key)) hCfg.bNetworkEnablex = sharedPreferences.getBoolean(key, false);
		else if (hCfg.sNetworkIpAddrIdx.equals(key)) hCfg.sNetworkIpAddr = sharedPreferences.getString(key, "");
		else if (hCfg.sNetworkIpPortIdx.equals(key)) hCfg.sNetworkIpPort = sharedPreferences.getString(key, "");
		else if (hCfg.sBookingClnEnabIdx.equals(key)) hCfg.bBookingClnEnabx = sharedPreferences.getBoolean(key, false);
		else if (hCfg.sRoomIpAddrIdx.equals(key)) hCfg.sRoomIpAddr = sharedPreferences.getString(key, "");
		else if (hCfg.sRoomIpPortIdx.equals(key)) hCfg.sRoomIpPort = sharedPreferences.getString(key, "");
	}

	////////////////////
	// Menu
	////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so a change to the booking setting is seen on the next
		// open.
		menu.findItem(R.id.menu_booking).setVisible(hNetworkCfgInfo.bBookingClnEnabx);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iId = item.getItemId();
		// The booking item checks its setting again; when it is off, the click falls through to
		// super and no screen is started.
		if (iId == R.id.menu_settings) startActivity(new Intent(this, SettingsActivity.class));
		else if (iId == R.id.menu_lights) startActivity(new Intent(this, LightsManage.class));
		else if (iId == R.id.menu_booking && hNetworkCfgInfo.bBookingClnEnabx) startActivity(new Intent(this, BookingAdd.class));
		else return super.onOptionsItemSelected(item);
		return true;
	}

	////////////////////
	// Timer : room board link off the UI thread, booking refresh on it
	////////////////////
	private void TimerStart() {
		myTimer = new Timer();
		// The first run comes after 100 ms and then one every 1000 ms, on the Timer's own thread
		// rather than the UI thread.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 100, 1000);
	}

	private void TimerStop() {
		// Setting the field to null makes a second TimerStop call harmless.
		if (myTimer != null) myTimer.cancel();
		myTimer = null;
	}

	private void TimerMethod() {
		// NetworkThread decrypts with the service's StringCryptor: wait for the bind
		if (hNetworkCfgInfo.bNetworkEnablex && getStringCryptorPtr() != null) {
			hNetworkRunInfo.NetworkRunCheckForSocket();
			hNetworkRunInfo.NetworkRunCheckForActivate();
		}
		// Views may only be touched on the UI thread, so the display work is posted there.
		runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			SmsReceiver hSmsRecv = hNfcServiceParms.GetSmsRecvx();
			// Until the service is bound there is no receiver, and the tick does nothing.
			if (hSmsRecv == null) return;
			if (hSmsRecv.getRefreshFileVars() || hNfcServiceParms.getNotificationManageModified()) {
				// Both flags are cleared before the refresh, so one change gives one refresh.
				// onCreate sets the modified flag, so the first tick with a receiver draws the
				// booking even when no SMS has come ("No Reservation" in the tests).
				hSmsRecv.setRefreshFileVars(false);
				hNfcServiceParms.setNotificationManageModified(false);
				NfcInfoParmsLocal hInfo = getInfoParmsLocalPtrx();
				// The result is kept as the check-in state that ShowInfo uses; without a check-in
				// the info is reset by FillForNoCheckin.
				bBookingCheckin = hSmsRecv.FillInfoParmsFromMsg(hInfo);
				if (!bBookingCheckin) hInfo.FillForNoCheckin();
				// Level 2 for a check-in and 0 otherwise; in the tests, level 2 sets the check-in
				// icon and level 0 removes the notification.
				hNfcServiceParms.NotificationManage(bBookingCheckin ? 2 : 0, false);
				ShowInfo();
			}
		}
	};

	////////////////////
	// Show the booking
	////////////////////
	private void ShowInfo() {
		NfcInfoParmsLocal hInfo = getInfoParmsLocalPtrx();
		// With no info object the booking fields are left as they are, but the NFC line below is
		// still set.
		if (hInfo != null) {
			((ImageView) findViewById(R.id.imgCheckin)).setVisibility(bBookingCheckin ? View.VISIBLE : View.INVISIBLE);
			((TextView) findViewById(R.id.txtHotel)).setText(hInfo.sInfoHotelNam);
			((TextView) findViewById(R.id.txtFloorRoom)).setText(getString(R.string.main_floor_room, hInfo.sInfoFloorAct, hInfo.sInfoRoomAct));
			((TextView) findViewById(R.id.txtGuest)).setText(hInfo.sInfoNameAct + " " + hInfo.sInfoSurnameAct);
			((TextView) findViewById(R.id.txtDates)).setText(getString(R.string.main_dates, hInfo.sInfoDateFromAct, hInfo.sInfoDateToAct));
			((TextView) findViewById(R.id.txtCheckin)).setText(bBookingCheckin ? R.string.main_checked_in : R.string.main_not_checked_in);
		}
		((TextView) findViewById(R.id.txtNfc)).setText(hNfcAdapterLocal.bNfcTagDiscovered ? getString(R.string.main_nfc_launch) : "");
	}

}
