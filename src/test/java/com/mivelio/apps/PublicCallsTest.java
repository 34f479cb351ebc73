/*
 * Tests of public calls, each with the main activity started by AppHost before the test and
 * destroyed after it. They check StringCryptor's SMS encryption and its four network modes, the
 * JSON requests and event decoding of JsonManage, and how cRecUtility fills records from JSON.
 */
package com.mivelio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private ActivityController<NFCappsActivity> hCtrl;

    @Before
    public void setUp() {
        // JsonManage and the info parms used below come from the running activity.
        hCtrl = AppHost.start();
    }

    @After
    public void tearDown() {
        hCtrl.pause().stop().destroy();
    }

    @Test
    public void stringCryptorSmsAndNetworkModesRoundTrip() {
        StringCryptor hCryptor = new StringCryptor();
        NfcInfoParmsLocal hInfo = hCryptor.getInfoParmsLocalPtrx();
        String sText = "{\"sMsgType\":\"request\",\"iCmdSub1\":7}\nCKI 0123456789";

        String sSms = hCryptor.CryptoXors_EncryptSms(sText);
        // Each input character becomes two output characters, so the length doubles: 44 input
        // characters give 88.
        assertEquals(2 * sText.length(), sSms.length());
        assertEquals(sText, hCryptor.CryptoXors_DecryptSms(sSms));
        // a long text, where the shifted password passes 0x7F, and accented letters come back whole
        String sLong = "Città " + sText.repeat(12);
        String sLongSms = hCryptor.CryptoXors_EncryptSms(sLong);
        assertEquals(2 * sLong.length(), sLongSms.length());
        assertEquals(sLong, hCryptor.CryptoXors_DecryptSms(sLongSms));

        // Mode "0" leaves the text unchanged. In mode "1", "KO" becomes "4b4f", two hex digits per
        // character.
        hInfo.sInfoPwdMode = "0";
        assertEquals(sText, hCryptor.CryptoXors_EncryptEth(sText));
        hInfo.sInfoPwdMode = "1";
        assertEquals("4b4f", hCryptor.CryptoXors_EncryptEth("KO"));
        assertEquals(sText, hCryptor.CryptoXors_DecryptEth(hCryptor.CryptoXors_EncryptEth(sText)));
        // Mode "2" gives the same output as the SMS encryption; mode "3" gives a different output
        // that still decrypts.
        hInfo.sInfoPwdMode = "2";
        assertEquals(sSms, hCryptor.CryptoXors_EncryptEth(sText));
        assertEquals(sText, hCryptor.CryptoXors_DecryptEth(sSms));
        hInfo.sInfoPwdMode = "3";
        String sPhrase = hCryptor.CryptoXors_EncryptEth(sText);
        assertNotEquals(sSms, sPhrase);
        assertEquals(sText, hCryptor.CryptoXors_DecryptEth(sPhrase));
    }

    private static JSONObject data(String sJson) throws Exception {
        // Takes the first element of the request's "aData" array.
        return new JSONObject(sJson).getJSONArray("aData").getJSONObject(0);
    }

    @Test
    public void jsonManageRequestsAndDecodedEvents() throws Exception {
        JsonManage hJson = hCtrl.get().getJsonManagePtr();
        assertEquals(2, data(hJson.JsonEncodeToggleAll()).getInt("iCmdSub1"));
        assertEquals(5, data(hJson.JsonEncodeOpenLock1()).getInt("iCmdSub1"));
        // Any nonzero argument gives an iParm1 of 1, and 0 gives 0.
        assertEquals(1, data(hJson.JsonEncodeServizi(4)).getInt("iParm1"));
        assertEquals(0, data(hJson.JsonEncodeServizi(0)).getInt("iParm1"));
        // OpenLock2 sends the room card from the info parms as sParm1.
        hCtrl.get().getInfoParmsLocalPtrx().sInfoRoomCard = "0123456789";
        assertEquals("0123456789", data(hJson.JsonEncodeOpenLock2()).getString("sParm1"));

        String sLock = "{\"sMsgType\":\"event\",\"iSequence\":4,\"iCmdSub\":3,\"aData\":[{\"iField_01\":1}]}";
        String sRoom = "{\"sMsgType\":\"event\",\"iSequence\":5,\"iCmdSub\":5,\"aData\":[{\"iField_01\":1,\"iField_05\":0}]}";
        assertEquals("Seq=4 Lock=1", hJson.JsonDecodex(3, 3, "Lock", sLock));
        assertEquals("Seq=5       Lights=1", hJson.JsonDecodex(5, 1, "Lights", sRoom));
        assertEquals("0", hJson.JsonDecodex(5, 5, "R", sRoom));
        // The decode returns "" when the command number does not match, when the message type is
        // not "event", and when the text is not JSON.
        assertEquals("", hJson.JsonDecodex(5, 1, "Lights", sLock));
        assertEquals("", hJson.JsonDecodex(3, 3, "Lock", sLock.replace("event", "request")));
        assertEquals("", hJson.JsonDecodex(3, 3, "Lock", "not json"));
    }

    @Test
    public void recordsFillFromJsonAndKeepDefaultsForMissingFields() {
        cRecUtility hUtil = new cRecUtility();
        cRecBooking hBook = hUtil.RecBookingFill("{\"sHotRoom\":\"201\",\"sGueName\":\"Anna\",\"sBookFrom\":\"2026/12/01\"}");
        assertEquals("201", hBook.sHotRoom);
        assertEquals("Anna", hBook.sGueName);
        assertEquals("2026/12/01", hBook.sBookFrom);
        // A field missing from the JSON stays "", and text that is not JSON gives a record of
        // empty fields.
        assertEquals("", hBook.sGueSurn);
        cRecWifi hWifi = hUtil.RecWifiFill("{\"sWiIpAdrs\":\"127.0.0.1\",\"sWiIpPort\":\"10001\"}");
        assertEquals("127.0.0.1", hWifi.sWiIpAdrs);
        assertEquals("10001", hWifi.sWiIpPort);
        assertEquals("", hWifi.sWiPwdMod);
        assertEquals("", hUtil.RecWifiFill("not json").sWiIpAdrs);
    }
}
