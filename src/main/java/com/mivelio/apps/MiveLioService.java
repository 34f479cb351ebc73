package com.mivelio.apps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

/**
 * Registers SmsReceiver for SMS broadcasts for as long as this service exists, and shows or clears
 * a status-bar icon according to a notification level.
 */
public class MiveLioService extends Service {

    private String LOG_TAG = "MiveLioService";

    private boolean bCompileForDebugApp = false;         //  true = Compile By DEBUG Only

    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private int NOTIFICATION = R.string.local_service_started;

    private int iNotificationLevel = 0;

    private NotificationManager  mNM;

    private SmsReceiver       hSMSreceiver;            // SmsReceiver
    private IntentFilter	    hIntentFilter;

    private int iServiceStart = 0;
    private int iServiceRunne = 0;

    // This is the object that receives interactions from clients.
    private IBinder hBinder = new MiveLioBinder();

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class MiveLioBinder extends Binder {
        MiveLioService getService() {
            return MiveLioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        if (bCompileForDebugApp) Log.i(LOG_TAG, "Service onBind");
        return hBinder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        if (bCompileForDebugApp) Log.v(LOG_TAG, "in onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if (bCompileForDebugApp) Log.v(LOG_TAG, "in onUnbind");
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again after all clients have unbound.
        return true;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Toast.makeText(this, "The MiveLioService Service was Created", Toast.LENGTH_SHORT).show();

        if (bCompileForDebugApp)
            Log.i(LOG_TAG, "MiveLioService onCreate");

        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        iNotificationLevel = 0;

        hSMSreceiver = new SmsReceiver();
        // The receiver gets a reference back to this service so it can call into it.
        if (hSMSreceiver != null) hSMSreceiver.setDoorLockService(MiveLioService.this);

        hIntentFilter = new IntentFilter();

        hIntentFilter.addAction("android.provider.Telephony.SMS_DELIVER");
        hIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this service instance.
        registerReceiver(hSMSreceiver, hIntentFilter);

    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        if (bCompileForDebugApp) Log.i(LOG_TAG, "Service onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        iServiceStart++;

        if (bCompileForDebugApp)
            Log.i(LOG_TAG, "Service onStartCommand : iServiceStart=" + iServiceStart );

        // Runs on every start command, including when the system restarts the service.
        if (hSMSreceiver!=null) hSMSreceiver.TimerMethodReadStart();

        iNotificationLevel = 0;

        // Only the first start command counts as a run; later ones increase iServiceStart only.
        if ( iServiceStart<2 ) {
            iServiceRunne++;
            if (bCompileForDebugApp) Log.i(LOG_TAG,"Service running : iServiceRunner=" + iServiceRunne);
        }

        // START_STICKY has the system recreate the service after it is killed; the intent is then
        // null, and this method does not read it.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_SHORT).show();

        if (bCompileForDebugApp) Log.i(LOG_TAG, "Service onDestroy");

        // Cancel the persistent notification.
        NotificationManage (0,true);

        // Must pair with the registerReceiver in onCreate, or the receiver stays registered after
        // the service is gone.
        unregisterReceiver(hSMSreceiver);

        super.onDestroy();

    }

    public SmsReceiver getSMSreceiver()
    {
        return hSMSreceiver;
    }


    ////////////////////
    // Change the Icon : In status Bar
    ////////////////////
    public boolean NotificationManage(int iNotifLev, boolean bForceNotif) {

        // Returns true only when the level differs from the stored one or bForceNotif is set. A
        // negative level redraws the stored level: with 2 stored, (-1, false) shows the level 2
        // icon again.
        boolean bModified = false;

        if (iNotificationLevel != iNotifLev || bForceNotif) {

            if (iNotifLev >= 0 )
                iNotificationLevel = iNotifLev;
            else
                iNotifLev = iNotificationLevel;

            // A forced call still draws the requested level but stores 0. The next call with any
            // non-zero level is therefore treated as a change.
            if (bForceNotif) iNotificationLevel = 0;

            // Levels 2 and 3 put an icon in the status bar, others remove it.
            if (2 == iNotifLev || 3 == iNotifLev) showNotification(iNotifLev);
            else
                mNM.cancel(NOTIFICATION);

            bModified = true;

        }
        return bModified;
    } // end NotificationManage


    // Notification
    private void showNotification(int iNotifLev)
    {

        // These defaults apply to any level other than 3, though only levels 2 and 3 reach this
        // method.
        int icon  = R.drawable.notif_checkin;

        if (2 == iNotifLev )
            icon = R.drawable.notif_checkin;
        else if (3 == iNotifLev )
            icon = R.drawable.notif_newmsg;

        int stxt  = R.string.local_service_checkin;

        if (2 == iNotifLev )
            stxt = R.string.local_service_checkin;
        else if (3 == iNotifLev )
            stxt = R.string.local_service_newmsg;

        // The same text is used for the ticker and the content line.
        CharSequence tickerText = getText(stxt);

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NFCappsActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification =  builder.setSmallIcon(icon)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.local_service_label))
                .setContentText(tickerText)
                .setContentIntent(contentIntent)
                .build();

        // Send the notification.
        // We use a string resource id because it is a unique number.  We use it later to cancel.
        mNM.notify(NOTIFICATION, notification);
    } // end showNotification

}
