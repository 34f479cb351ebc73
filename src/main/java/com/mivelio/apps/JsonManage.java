/*
 * Builds and reads the JSON text exchanged with the network peer. JsonDecodex parses one received
 * message and, for a few pairs of command type and subtype, returns a short display string taken
 * from the first aData entry. For any other case it returns "". The four encoders build fixed
 * request texts by string concatenation. They differ only in iSequence, iCmdSub1, iParm1 and
 * sParm1. The constructor reads the main activity and its debug flag, so a JsonManage must be
 * created only after NFCappsActivity.getMainActivityPtr() returns a value. JsonEncodeOpenLock2
 * uses that activity again at call time to fetch the room-card text.
 */
package com.mivelio.apps;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManage {
    /*  VARIABLES */
    private String LOG_TAG = "JsonManage";
    /**
     * The initial true is always replaced by the main activity's flag in the constructor.
     */
    private boolean bCompileForDebugApp = true;
    private NFCappsActivity hMainActivity = null;

    /* ----------------------------------------------------------------------------
	 * Constructor
	 * ----------------------------------------------------------------------------
	 */
    public JsonManage() {
        /* Get info from main activity */
        hMainActivity = NFCappsActivity.getMainActivityPtr();
        /* Get 'DEBUG App' variable*/
        bCompileForDebugApp = hMainActivity.getIsCompileForDebugApp();
    }

    /* Decode an 'event' message and return the requested field as text, or "" */
    protected String JsonDecodex(int iCmdType, int iCmdSubType, String sCmdType, String sJsonVal) {
        // Stays "" on any parse failure, missing field, non-event message or unmatched type pair.
        String sOut = "";
        JSONObject hObjMst = null;
        try {
            hObjMst = new JSONObject(sJsonVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sJsonMsgType = "";
        if (hObjMst != null) {
            try {
                sJsonMsgType = hObjMst.getString("sMsgType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (sJsonMsgType.equalsIgnoreCase("event")) {
            String sJsonSequ = "";
            if (hObjMst != null) {
                try {
                    // Android's JSONObject.getString turns a number into its text, so a numeric
                    // iSequence of 12 becomes "12".
                    sJsonSequ = hObjMst.getString("iSequence");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String sJsonCmdSub = "";
            int iCmdSub = 0;
            if (hObjMst != null) {
                try {
                    sJsonCmdSub = hObjMst.getString("iCmdSub");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // If iCmdSub is missing or not an integer, iCmdSub stays 0, so only a call with
                // iCmdType 0 would match.
                iCmdSub = Integer.parseInt(sJsonCmdSub);
            } catch (NumberFormatException nfe) {
            }
            // The iCmdType argument is matched against the message's iCmdSub field, not its iCmd
            // field. iCmdSubType then chooses which data field is returned.
            if (iCmdType == iCmdSub) {
                JSONArray hArray = null;
                if (hObjMst != null) {
                    try {
                        hArray = hObjMst.getJSONArray("aData");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONObject oneObject = null;
                if (hArray != null) {
                    try {
                        // Only the first element of aData is read; any further elements are
                        // ignored.
                        oneObject = hArray.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (oneObject != null) {
                    // For example, with type 3 and subtype 3, iSequence 12 and iField_01 "1" give
                    // "Seq=12 Lock=1".
                    if (3 == iCmdType) {
                        if (3 == iCmdSubType) {
                            try {
                                String oneObjectsItem1 = oneObject.getString("iField_01");
                                // Both the sequence and the field must be non-empty, or the result
                                // stays "".
                                if (!sJsonSequ.equalsIgnoreCase("") && !oneObjectsItem1.equalsIgnoreCase("")) {
                                    sOut = "Seq=" + sJsonSequ;
                                    sOut += " Lock=" + oneObjectsItem1;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (5 == iCmdType) {
                        if (1 == iCmdSubType) {
                            try {
                                String oneObjectsItem1 = oneObject.getString("iField_01");
                                if (!sJsonSequ.equalsIgnoreCase("") && !oneObjectsItem1.equalsIgnoreCase("")) {
                                    // For example, with sCmdType "T", iSequence 7 and iField_01
                                    // "0", the result is "Seq=7", seven spaces, then "T=0".
                                    sOut = "Seq=" + sJsonSequ + "       " + sCmdType + "=" + oneObjectsItem1;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (5 == iCmdSubType) {
                            try {
                                String oneObjectsItem1 = oneObject.getString("iField_05");
                                // Unlike the other cases, iField_05 is returned as is, with no
                                // sequence prefix and no empty check.
                                sOut = oneObjectsItem1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return (sOut);
    }

    /**
     * Returns the same text on every call: a request whose lines end in CRLF, with one aData entry
     * where iCmdSub1 is 2 and both parameters are 255.
     */
    protected String JsonEncodeToggleAll() {
        String sJson = "";
        sJson += "{\r\n";
        sJson += " \"sMsgType\" : \"request\",\r\n";
        sJson += " \"iSequence\" : 87,\r\n";
        sJson += " \"iTermId\" : 12,\r\n";
        sJson += " \"iCmd\" : 1,\r\n";
        sJson += " \"iCmdSub\" : 225,\r\n";
        sJson += " \"aData\" : \r\n";
        sJson += "  [\r\n";
        sJson += "    {\r\n";
        sJson += "    \"iCmdSub1\" : 2,\r\n";
        sJson += "    \"iParm1\" : 255,\r\n";
        sJson += "    \"sParm1\" : \"255\"\r\n";
        sJson += "    }\r\n";
        sJson += "  ]\r\n";
        sJson += "}\r\n";
        return (sJson);
    }

    protected String JsonEncodeOpenLock1() {
        String sJson = "";
        sJson += "{\r\n";
        sJson += " \"sMsgType\" : \"request\",\r\n";
        // Same layout as JsonEncodeToggleAll, but with a different sequence number and iCmdSub1 5
        // with parameter 1.
        sJson += " \"iSequence\" : 89,\r\n";
        sJson += " \"iTermId\" : 12,\r\n";
        sJson += " \"iCmd\" : 1,\r\n";
        sJson += " \"iCmdSub\" : 225,\r\n";
        sJson += " \"aData\" : \r\n";
        sJson += "  [\r\n";
        sJson += "    {\r\n";
        sJson += "    \"iCmdSub1\" : 5,\r\n";
        sJson += "    \"iParm1\" : 1,\r\n";
        sJson += "    \"sParm1\" : \"1\"\r\n";
        sJson += "    }\r\n";
        sJson += "  ]\r\n";
        sJson += "}\r\n";
        return (sJson);
    }

    protected String JsonEncodeServizi(int iOccupa) {
        String sJson = "";
        sJson += "{\r\n";
        sJson += " \"sMsgType\" : \"request\",\r\n";
        sJson += " \"iSequence\" : 89,\r\n";
        sJson += " \"iTermId\" : 12,\r\n";
        sJson += " \"iCmd\" : 1,\r\n";
        sJson += " \"iCmdSub\" : 225,\r\n";
        sJson += " \"aData\" : \r\n";
        sJson += "  [\r\n";
        sJson += "    {\r\n";
        sJson += "    \"iCmdSub1\" : 7,\r\n";
        // Any nonzero iOccupa, such as 2 or -3, sends 1; only 0 sends 0. sParm1 is "1" in both
        // cases.
        sJson += "    \"iParm1\" : " + (iOccupa == 0 ? "0" : "1") + ",\r\n";
        sJson += "    \"sParm1\" : \"1\"\r\n";
        sJson += "    }\r\n";
        sJson += "  ]\r\n";
        sJson += "}\r\n";
        return (sJson);
    }

    protected String JsonEncodeOpenLock2() {
        String sInfoRoomCard = "";
        // If the main activity has no local NFC info, the failure is logged and sParm1 is sent as
        // an empty string.
        NfcInfoParmsLocal hInfoParmsLocal = hMainActivity.getInfoParmsLocalPtrx();
        if (hInfoParmsLocal != null) {
            sInfoRoomCard = hInfoParmsLocal.sInfoRoomCard;
        } else {
            Log.e(LOG_TAG, "JsonEncodeOpenLock2() : hInfoParmsLocal=null");
        }
        String sJson = "";
        sJson += "{\r\n";
        sJson += " \"sMsgType\" : \"request\",\r\n";
        sJson += " \"iSequence\" : 89,\r\n";
        sJson += " \"iTermId\" : 12,\r\n";
        sJson += " \"iCmd\" : 1,\r\n";
        sJson += " \"iCmdSub\" : 225,\r\n";
        sJson += " \"aData\" : \r\n";
        sJson += "  [\r\n";
        sJson += "    {\r\n";
        sJson += "    \"iCmdSub1\" : 6,\r\n";
        sJson += "    \"iParm1\" : 1,\r\n";
        // The room-card text is placed between quotes as is, with no escaping, so it must not
        // contain a double quote or a backslash if the result is to stay valid JSON.
        sJson += "    \"sParm1\" : \"" + sInfoRoomCard + "\"\r\n";
        sJson += "    }\r\n";
        sJson += "  ]\r\n";
        sJson += "}\r\n";
        return (sJson);
    }

}
