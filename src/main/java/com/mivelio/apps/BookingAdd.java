/*
 * Screen that sends booking check-in and check-out commands as comma-separated text over a
 * connection owned by the main activity, and shows the booking replies that arrive. onCreate takes
 * the shared network configuration, run state and JSON helper from NFCappsActivity, then fills the
 * form. While the screen is resumed, a Timer ticks every second on its own thread and posts work
 * to the UI thread through hHandler. That work drains the shared receive queue and shows
 * cRecBookInfo events in txtResponse. Each button builds one command string, and SendToNetwork
 * adds the terminators and writes it to the shared output writer.
 */
package com.mivelio.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingAdd extends Activity {
    public static String EXTRA_MESSAGE = "LIGHTS";
    private String LOG_TAG = "BookingAdd";
    /*  VARIABLES */
    private boolean bCompileForDebugApp = false;
    /**
     * These references are filled in onCreate from the object returned by
     * NFCappsActivity.getMainActivityPtr(). That object is used directly, so the main activity
     * must already exist when this screen opens.
     */
    private NFCappsActivity hMainActivity = null;
    private NetworkCfgInfo hNetworkCfgInfo = null;
    private NetworkRunInfo hNetworkRunInfo = null;
    private JsonManage hJsonManage = null;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * the runnables posted here run on the UI thread and may touch views.
     */
    final Handler hHandler = new Handler();
    /**
     * Non-null only between onResume and onPause; a new Timer is made on every resume.
     */
    private Timer myTimer;

    private TextView txtRoomIpAddr;
    private TextView txtRoomIpPort;
    private TextView txtRoom;
    private TextView txtPhone;
    private TextView txtEmail;
    private TextView txtResponse;
    private Button btnCheckIn;
    private Button btnCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Get info from main activity */
        hMainActivity = NFCappsActivity.getMainActivityPtr();
        /* DEBUG App */
        bCompileForDebugApp = hMainActivity.getIsCompileForDebugApp();
        /* Get Network Data */
        hNetworkCfgInfo = hMainActivity.getNetworkCfgInfoPtr();
        hNetworkRunInfo = hMainActivity.getNetworkRunInfoPtr();
        /* Get Json Ptr */
        hJsonManage = hMainActivity.getJsonManagePtr();
        /* Log */
        if (bCompileForDebugApp) {
            Log.e(LOG_TAG, "onCreate() ");
        }
        /* Init */
        setContentView(R.layout.booking_add);
        /* Init views and button listeners */
        ListenerInit();
    }


    @Override
    protected void onNewIntent(Intent hIntent) {
        super.onNewIntent(hIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* Init timer for reading messages */
        TimerStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* Stop timer for reading messages */
        TimerStop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void TimerStart() {
        // A fresh Timer is needed because a cancelled java.util.Timer cannot accept new tasks.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 100, 1 * 1000);       // (Start after this delay) (Recurs with this period)
    }

    private void TimerStop() {
        if (myTimer != null) {
            // Cancel only stops future ticks; a runnable already posted to hHandler can still run
            // after onPause.
            myTimer.cancel();
        }
        // Clearing the field makes a second TimerStop call do nothing.
        myTimer = null;
    }

    /* This method does not run on the UI thread and cannot use Toast so. We use 'hHandler' for that */
    private void TimerMethod() {
        TimerTickShow();
    }

    /* This method runs in the same thread as the UI. So we can call UI */
    private void TimerTickShow() {
        hHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each UI pass reads every queued message until poll returns null, so one tick can
                // show several replies, and the last one wins.
                boolean bLoop = true;
                // Any exception inside the loop ends this pass silently; messages still queued are
                // read on the next tick.
                try {
                    while (bLoop) {
                        String sJsonVal = hNetworkRunInfo.aRecvQueue.poll();
                        if (sJsonVal == null) {
                            bLoop = false;
                        } else {
                            if (!sJsonVal.equalsIgnoreCase("")) {
                                JSONObject hObjMst = null;
                                try {
                                    // On a parse failure hObjMst stays null and sMsgType stays "",
                                    // so the message is skipped without touching the view.
                                    hObjMst = new JSONObject(sJsonVal);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String sMsgType = "";
                                String sJsoType = "";
                                if (hObjMst != null) {
                                    try {
                                        sMsgType = hObjMst.getString("sMsgType");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only messages whose sMsgType is "event", in any letter case, go
                                // on to have sJsoType read.
                                if (sMsgType.equalsIgnoreCase("event")) {
                                    try {
                                        sJsoType = hObjMst.getString("sJsoType");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // For example
                                // {"sMsgType":"event","sJsoType":"cRecBookInfo","sBokStatStr":"OK","sRoom":"101"}
                                // shows "OK - 101"; a missing sRoom shows "?" and a missing status
                                // shows an empty part.
                                if (sJsoType.equalsIgnoreCase("cRecBookInfo")) {
                                    String sBokStatStr = "";
                                    try {
                                        sBokStatStr = hObjMst.getString("sBokStatStr");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String sRoom = "?";
                                    try {
                                        sRoom = hObjMst.getString("sRoom");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    txtResponse.setText(sBokStatStr + " - " + sRoom);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /* Send 'sMessage' to network, followed by the message terminator and <CR><LF> */
    private void SendToNetwork(String sMessage) {
        /* Get Ptr to StringCryptor */
        StringCryptor hStrCrypt = hMainActivity.getStringCryptorPtr();
        String sTermEth = hStrCrypt.getTERMINATOR_FOR_MESSAGE();
        String sTerminat = "\r\n";
        String sMsgToSnd = sMessage + sTermEth + sTerminat;
        /* Send to network */
        if (hNetworkRunInfo != null) {
            // With no run info or no output writer, nothing is sent. The debug log below still
            // prints the message.
            if (hNetworkRunInfo.hClnOutPrnWr != null) {
                try {
                    hNetworkRunInfo.hClnOutPrnWr.println(sMsgToSnd);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "SendToNetwork(  ) println err");
                }
                // Flush is tried even when println threw, and each failure gets its own log line.
                try {
                    hNetworkRunInfo.hClnOutPrnWr.flush();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "SendToNetwork(  ) flush err");
                }
            }
        }
        if (bCompileForDebugApp) {
            Log.e(LOG_TAG, "SendToNetwork() : len=" + sMsgToSnd.length() + "\r\n" + sMsgToSnd);
        }
    }


    /* Listener handlers initialization */
    private void ListenerInit() {
        this.txtRoomIpAddr = findViewById(R.id.txtRoomIpAddr);
        this.txtRoomIpPort = findViewById(R.id.txtRoomIpPort);
        this.txtRoom = findViewById(R.id.txtRoom);
        this.txtPhone = findViewById(R.id.txtPhone);
        this.txtEmail = findViewById(R.id.txtEmail);
        this.txtResponse = findViewById(R.id.txtResponse);
        this.btnCheckIn = findViewById(R.id.btnCheckIn);
        this.btnCheckOut = findViewById(R.id.btnCheckOut);

        // Address and port start from the network configuration, but the clicks read whatever the
        // user has typed into the fields.
        this.txtRoomIpAddr.setText(hNetworkCfgInfo.sRoomIpAddr);
        this.txtRoomIpPort.setText(hNetworkCfgInfo.sRoomIpPort);

        this.txtRoom.setText("101");
        this.txtPhone.setText("+39");
        this.txtEmail.setText("guest@mail.example");
        this.txtResponse.setText("");

        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sRoomIpAddr = txtRoomIpAddr.getText().toString();
                String sRoomIpPort = txtRoomIpPort.getText().toString();
                String sRoom = txtRoom.getText().toString();
                String sPhone = txtPhone.getText().toString();
                String sEmail = txtEmail.getText().toString();
                txtResponse.setText("");
                // The name is room, one space, phone, two spaces, "+", then email. For example,
                // room 101, phone +39 and email E give "101 +39  +E".
                String sName = sRoom + " " + sPhone + "  +" + sEmail;
                String sSurn = sRoom;
                // The fields are joined with commas and are not escaped, so a comma typed into
                // room, phone or email adds an extra field. The surname repeats the room, and the
                // validity start and end timestamps are fixed.
                String sPrefix = ("1,2,0," + sRoom + "," + sName + "," + sSurn + ",2016/01/01 12:00,2022/12/31 11:59,");
                // For address A and port P this gives "{ETH|A|P|},", which follows the prefix in
                // one message.
                String sSuffix = ("{ETH|" + sRoomIpAddr + "|" + sRoomIpPort + "|},");
                SendToNetwork(sPrefix + sSuffix);
            }
        });

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sRoom = txtRoom.getText().toString();
                txtResponse.setText("");
                // Check-out sends only 1,3,0 and the room.
                String sCommand = ("1,3,0," + sRoom + ",");
                // For example, room 101 sends "1,3,0,101," before the terminators are added.
                SendToNetwork(sCommand);
            }
        });
    }

}
