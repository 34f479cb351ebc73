/*
 * Broadcast receiver for the Pushbots library's open and receive actions. It fetches the main
 * activity and its service parameters when built and again on each broadcast, so a null there
 * means no main activity is reachable. On open it makes sure the library is initialized, logs and
 * toasts the message, reports analytics when enabled, and relaunches the app with the push data if
 * the main activity is absent. On receive it passes a forced level-3 notification request to the
 * service parameters.
 */
package com.mivelio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pushbots.push.PBNotificationIntent;
import com.pushbots.push.Pushbots;

import java.util.HashMap;

public class PushBotsHandler extends BroadcastReceiver {

private final String LOG_TAG = "PushBotsHandler ";
private boolean bCompileForDebugApp = false;

//
// Pointers to Internal Calsses
private NFCappsActivity hMainActivity = null;
/**
 * Service parameters taken from the main activity; null when the activity pointer is null.
 */
private MiveLioServiceParms hDoorLockServiceParms = null;
	
	//-----------------------------------------------------------------------------------------
    public PushBotsHandler() {
		//
    	// Constructor
		//
		PushBotsInitPtr();
		if(bCompileForDebugApp) {
			Log.i(LOG_TAG," Created ");
		}		
	}
	
	//-----------------------------------------------------------------------------------------
	private void PushBotsInitPtr() {
		// Both pointers are reset first, so a failed lookup leaves them null instead of stale.
		this.hMainActivity = null;
		this.hDoorLockServiceParms = null;
		try {
			this.hMainActivity = NFCappsActivity.getMainActivityPtr();
		}catch (Exception e) {
		}
		if(this.hMainActivity != null) {
			// When the activity is missing, the debug flag keeps its previous value.
			this.bCompileForDebugApp = this.hMainActivity.getIsCompileForDebugApp();
		}
		if(this.hMainActivity != null) {
			this.hDoorLockServiceParms = this.hMainActivity.getNfcServiceParmsPtr();
		}
	}	
	
	//-----------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Logged at debug level on every broadcast, whatever the debug flag says.
        Log.d(LOG_TAG,"action="+action);
        
        if (action.equals("com.pushbots.MSG_OPEN")) {
        	// The user clicked the notification
        	//
        	PushBotsInitPtr();
        	
			Pushbots push = Pushbots.sharedInstance();
			// if Pushbots is not initialized
			if (!push.isInitialized()) {
				// initialize PushBots 
				Log.d(LOG_TAG, "Initializing Pushbots.");
				// Uses the application context, so the library is not tied to the receiver's
				// short-lived context.
				Pushbots.sharedInstance().init( context.getApplicationContext());	
			}			
        	// Drops the library's static notification list whenever one is held.
        	if(PBNotificationIntent.notificationsArray != null) {
				PBNotificationIntent.notificationsArray=null;
			}

        	//
			// Print Content of payload
			HashMap<?,?> PushdataOpen = (HashMap<?, ?>) intent.getExtras().get("com.pushbots.MSG_OPEN");
			final String sMessage = (String) PushdataOpen.get("message");
			Log.w(LOG_TAG,"User clicked notification with Message: " + sMessage);
			
			// if Analytics is enabled, report Push after opening the app
			if (Pushbots.sharedInstance().isAnalyticsEnabled()) {
			   // The payload map carries the analytics token under the key PUSHANALYTICS, next to
			   // the message under "message".
			   String sAnalitics = (String) PushdataOpen.get("PUSHANALYTICS");
			   Pushbots.sharedInstance().reportPushOpened(sAnalitics);
			}
			
			Toast.makeText(context, "Clicked msg from PushBots : " + sMessage, Toast.LENGTH_SHORT).show();
			
			// Main activity not running: start the launcher activity with the push data
			if(hMainActivity == null) {
				Intent resultIntent;
				String packageName = context.getPackageName();
				resultIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(packageName));
				// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK also
				// clears any existing task before the launcher activity opens.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				resultIntent.putExtras(intent.getBundleExtra("pushData"));
				Pushbots.sharedInstance().startActivity(resultIntent);
			}
		
        } else if (action.equals("com.pushbots.MSG_RECEIVE")) {
        	// A notification was received
        	PushBotsInitPtr();
			//
			// Print Content of payload
			HashMap<?,?> PushdataReceive = (HashMap<?, ?>) intent.getExtras().get("com.pushbots.MSG_RECEIVE");
			final String sMessage = (String) PushdataReceive.get("message");
			Log.w(LOG_TAG,"User Received notification with Message: " + sMessage);
			
			if (this.hDoorLockServiceParms != null) {				
				// Has an effect only while the service is connected; otherwise MiveLioServiceParms
				// returns false and the modified flag stays unchanged.
				this.hDoorLockServiceParms.NotificationManage(3,true);
			}
			
			Toast.makeText(context, "Received msg from PushBots : " + sMessage, Toast.LENGTH_SHORT).show();
        }
		
    }
}
