/*
 * Shows and controls a room's lights, locks and services. Each button encodes a JSON command
 * through the shared JsonManage and sends it, encrypted and terminated, on the main activity's
 * network writer. A one-second Timer runs only between onResume and onPause. It drains the shared
 * receive queue into three status labels, and it drives a torch burst on the held camera once the
 * OpenLock1 button has enabled it. Shared objects come from the main activity pointer in onCreate,
 * so that activity must already exist. The camera is opened in onResume and released in onPause.
 */
package com.mivelio.apps;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Timer;
import java.util.TimerTask;

public class LightsManage extends Activity {

    private String LOG_TAG = "LightsManage";
    private boolean bCompileForDebugApp = false;

    private NFCappsActivity hMainActivity = null;
    private NetworkRunInfo hNetworkRunInfo = null;
    private JsonManage hJsonManage = null;

    public static String EXTRA_MESSAGE = "LIGHTS";
    private Button btnLightsTglAll, btnOpenLock1, btnOpenLock2, btnServiziOn, btnServiziOff;
    private TextView txtLights, txtLock, txtRoomState;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the UI thread; runnables posted to it run there, not on the Timer thread.
     */
    final Handler hHandler = new Handler();
    private Timer myTimer;
    /**
     * Counts timer ticks while the flash is enabled; a burst fires when it passes 2, so with the
     * one-second period a burst runs every third tick.
     */
    private int isFlashLightTick = 0;
    private boolean isFlashLightEnab = false;
    /**
     * Set for the duration of a Timer_Tick run; a run that finds it already set does nothing.
     */
    private boolean isFlashLightInUse = false;
    /**
     * Tracks the flash mode last written to the camera, so each loop step knows which mode to
     * write next.
     */
    private boolean isFlashLightOn = false;
    private Camera camera;
    /**
     * Read from the camera in onResume and reused for every flash mode change, so it belongs to
     * the camera opened at that time.
     */
    private Camera.Parameters parameters;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gets the process-wide main activity; the debug flag and the three pointers are copied
        // once here and used later by the timer and send paths.
        hMainActivity = NFCappsActivity.getMainActivityPtr();
        bCompileForDebugApp = hMainActivity.getIsCompileForDebugApp();
        hNetworkRunInfo = hMainActivity.getNetworkRunInfoPtr();
        hJsonManage = hMainActivity.getJsonManagePtr();
        if (bCompileForDebugApp)
            Log.e(LOG_TAG, "onCreate() ");

        setContentView(R.layout.lights_manage);
        // Must follow setContentView, since ListenerInit looks up its views in this layout.
        ListenerInit();

        // Activate Google Services
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is held only while this screen is in front
        camera = Camera.open();
        // Parameters are read once here and reused by Timer_Tick for every flash change.
        parameters = camera.getParameters();
        camera.startPreview();
        // The timer starts only after camera and parameters are set, so Timer_Tick finds a usable
        // camera.
        TimerStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer before releasing the camera prevents new ticks; a Timer_Tick already
        // queued still checks camera for null.
        TimerStop();
        // Leave the camera to other apps while paused
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the notification settings as changed on the shared service parameters object when
        // this screen is destroyed.
        hMainActivity.getNfcServiceParmsPtr().setNotificationManageModified(true);
    }

    private void TimerStart() {
        // A new Timer is made on each start because a cancelled Timer cannot be scheduled again.
        myTimer = new Timer();
        // First run after 100 ms, then every 1000 ms, on the Timer's own background thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 100, 1000);
    }

    private void TimerStop() {
        // Cancel stops further runs; clearing the field makes a repeated call, or a call before
        // any start, a no-op.
        if (myTimer != null) myTimer.cancel();
        myTimer = null;
    }

    private void TimerMethod() {
        TimerTickShow(); // This method is called directly by the timer

        // This method is called directly by the timer and runs in the same thread
        // as the timer. Views may only be touched from the GUI thread.
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * Runs on the UI thread once per second. When the flash is enabled and the camera is open, it
     * counts ticks, and on every third tick it performs a burst of flash toggles.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (!isFlashLightInUse) {
                isFlashLightInUse = true;
                if (isFlashLightEnab && camera != null) {
                    isFlashLightTick++;
                    // Example: after OpenLock1 sets the counter to 10, the next tick makes it 11,
                    // which is over 2, so the burst fires at once and the counter restarts from 0;
                    // later bursts come at counts 3, 6 and so on.
                    if (isFlashLightTick > 2) {
                        isFlashLightTick = 0;
                        int loop;
                        // Writes 20 alternating flash modes back to back; with an even count the
                        // flag ends with the value it had before the loop.
                        for (loop = 0; loop < 20; loop++) {
                            if (isFlashLightOn) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(parameters);
                                isFlashLightOn = false;

                            } else {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(parameters);
                                isFlashLightOn = true;
                            }
                        }
                    }
                }
                isFlashLightInUse = false;
            }
        }
    };

    private void TimerTickShow() {
        // Posted to the UI-thread handler so the labels can be updated; the whole queue is drained
        // on each tick.
        hHandler.post(new Runnable() {
            public void run() {
                String strMsg, sJsonVal;
                boolean bLoop = true;
                try {
                    while (bLoop) {
                        // poll returns null once the queue is empty, which ends the drain.
                        sJsonVal = hNetworkRunInfo.aRecvQueue.poll();
                        if (sJsonVal == null) {
                            bLoop = false;
                            break;
                        }
                        // Empty strings are consumed and skipped without decoding.
                        if (!sJsonVal.equalsIgnoreCase("")) {
                            strMsg = "";
                            try {
                                // Each of the three decodes is tried on the same message; an
                                // exception or an empty result leaves that label unchanged, so one
                                // message may update any subset of the labels.
                                strMsg = hJsonManage.JsonDecodex(5, 1, "Lights", sJsonVal);
                            } catch (Exception ex) {
                                strMsg = "";
                            }
                            if (!"".equals(strMsg)) {
                                txtLights.setText(strMsg);
                            }

                            strMsg = "";
                            try {
                                strMsg = hJsonManage.JsonDecodex(3, 3, "Lock", sJsonVal);
                            } catch (Exception ex) {
                                strMsg = "";
                            }
                            if (!"".equals(strMsg)) {
                                txtLock.setText(strMsg);
                            }

                            strMsg = "";
                            try {
                                strMsg = hJsonManage.JsonDecodex(5, 5, "R", sJsonVal);
                            } catch (Exception ex) {
                                strMsg = "";
                            }
                            if (!"".equals(strMsg)) {
                                txtRoomState.setText(strMsg);
                            }
                        }
                    }
                } catch (Exception ex) {}
            }
        });
    }

    private void SendToNetwork(String sMessage) {
        StringCryptor hStrCrypt = hMainActivity.getStringCryptorPtr();
        // Without the cryptor nothing is sent, and this error is logged even outside debug builds.
        if (hStrCrypt == null) {
            Log.e(LOG_TAG, "SendToNetwork() : hStrCrypt=null");
            return;
        }
        String sMsgEncrp = hStrCrypt.CryptoXors_EncryptEth(sMessage);
        String sTerminat = hStrCrypt.getTERMINATOR_FOR_MESSAGE();
        // The terminator is appended after encryption, so it is sent as plain text.
        String sMsgToSnd = sMsgEncrp + sTerminat;
        // With no writer, the message is dropped without any log.
        if ((hNetworkRunInfo != null) && (hNetworkRunInfo.hClnOutPrnWr != null)) {
            try {
                hNetworkRunInfo.hClnOutPrnWr.println(sMsgToSnd);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "SendToNetwork(  ) println err");
            }
            // flush has its own try, so it is still attempted when println throws.
            try {
                hNetworkRunInfo.hClnOutPrnWr.flush();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "SendToNetwork(  ) flush err");
            }
        }

        // In debug builds the sent text is decrypted again and logged; if decryption throws, the
        // log shows length 0 and an empty body.
        if (bCompileForDebugApp) {
            String sDecrypted = "";
            try {
                sDecrypted = hStrCrypt.CryptoXors_DecryptEth(sMsgEncrp);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "SendToNetwork(  ) Decrypt err");
            }
            Log.e(LOG_TAG, "SendToNetwork() : len=" + sDecrypted.length() + "\r\n" + sDecrypted);
        }
    }

    private void ListenerInit() {
        btnLightsTglAll = findViewById(R.id.btnLightsTglAll);
        btnOpenLock1 = findViewById(R.id.btnOpenLock1);
        btnOpenLock2 = findViewById(R.id.btnOpenLock2);
        btnServiziOn = findViewById(R.id.btnServiziOn);
        btnServiziOff = findViewById(R.id.btnServiziOff);

        txtLights = findViewById(R.id.txtLights);
        txtLock = findViewById(R.id.txtLock);
        txtRoomState = findViewById(R.id.txtRoomState);

        // Each command button first shows "..." in its related label, where a later received
        // status can replace it, then sends its command.
        btnServiziOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtLock.setText("...");
                // The argument is 1 here and 0 in the btnServiziOff handler below, for the same
                // command.
                String sJsonMsg = hJsonManage.JsonEncodeServizi(1);
                SendToNetwork(sJsonMsg);
            }
        });
        btnServiziOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtLock.setText("...");
                String sJsonMsg = hJsonManage.JsonEncodeServizi(0);
                SendToNetwork(sJsonMsg);
            }
        });
        btnOpenLock1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtLock.setText("...");
                String sJsonMsg = hJsonManage.JsonEncodeOpenLock1();
                SendToNetwork(sJsonMsg);

                // Mandare il flash on-off
                isFlashLightTick = 10; // Porto il contatore acceso che forza il reset
                // Besides sending the lock command, this button toggles the flash burst; the label
                // then shows the new timer state, replacing the "..." set above.
                isFlashLightEnab = !isFlashLightEnab;
                txtLock.setText((isFlashLightEnab) ? "Timer start" : "Timer stop");
            }
        });
        btnOpenLock2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtLock.setText("...");
                String sJsonMsg = hJsonManage.JsonEncodeOpenLock2();
                SendToNetwork(sJsonMsg);
            }
        });
        btnLightsTglAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtLights.setText("...");
                String sJsonMsg = hJsonManage.JsonEncodeToggleAll();
                SendToNetwork(sJsonMsg);
            }
        });
    }

    /**
     * onStart and onStop only call the base class.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
