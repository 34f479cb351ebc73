package com.mivelio.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Does what the Android host does when the app starts (Robolectric only records startService
 * and bindService), and delivers SMS as the system does, for the tests and the README's start.
 */
@SuppressWarnings("deprecation")
final class AppHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves settings as the Settings screen would: "true"/"false" are kept as booleans. */
    static void putPref(String sKey, String sValue) {
        SharedPreferences.Editor hEdit = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        // The strings "true" and "false" become booleans because the activity reads those keys
        // with getBoolean.
        if (sValue.equals("true") || sValue.equals("false")) hEdit.putBoolean(sKey, Boolean.parseBoolean(sValue));
        else hEdit.putString(sKey, sValue);
        // commit, not apply, so the values are on disk before start() creates the activity.
        hEdit.commit();
    }

    /** Creates and starts MiveLioService, hands its binder for the bind, then starts the main activity. */
    static ActivityController<NFCappsActivity> start(Intent hIntent) {
        // The service is created and started first and its binder registered, so the activity's
        // bindService in onCreate connects to a real service.
        MiveLioService hService = Robolectric.buildService(MiveLioService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MiveLioService.class), hService.onBind(null));
        ActivityController<NFCappsActivity> hCtrl = Robolectric.buildActivity(NFCappsActivity.class, hIntent).setup();
        // Runs posted main-looper work, such as the service connection callback.
        idle();
        return hCtrl;
    }

    static ActivityController<NFCappsActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is out. */
    static boolean waitFor(BooleanSupplier hCond, long lMillis) {
        // The activity's timer ticks on its own thread, so real time has to pass. The check is
        // repeated every 50 ms.
        long lEnd = System.currentTimeMillis() + lMillis;
        while (true) {
            idle();
            if (hCond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > lEnd) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt counts as a timeout.
                return false;
            }
        }
    }

    static String text(Activity hActivity, int iId) {
        return ((TextView) hActivity.findViewById(iId)).getText().toString();
    }

    /** A booking of the SMS protocol: its fields one a line, padded to the 150 characters of two parts. */
    static String booking(String... aFields) {
        StringBuilder sText = new StringBuilder(String.join("\n", aFields));
        while (sText.length() < 150) sText.append(' ');
        return sText.toString();
    }

    /** Sends a booking as the board's SMS pair: parts "01" and "11", each 75 characters encrypted. */
    static void sendBookingSms(String sFrom, String sBooking) {
        StringCryptor hCryptor = new StringCryptor();
        // Each part becomes 150 characters once encrypted, since the SMS mode doubles the length.
        sendSms(sFrom, "M01" + hCryptor.CryptoXors_EncryptSms(sBooking.substring(0, 75)));
        sendSms(sFrom, "M11" + hCryptor.CryptoXors_EncryptSms(sBooking.substring(75, 150)));
    }

    /** One SMS_RECEIVED broadcast, ordered as the system sends it, with a real SMS-DELIVER PDU. */
    static void sendSms(String sFrom, String sBody) {
        Intent hIntent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        hIntent.putExtra("pdus", new Object[] {pdu(sFrom, sBody)});
        hIntent.putExtra("format", "3gpp");
        // Ordered, as the system delivers SMS_RECEIVED, so ordered-broadcast receivers get it.
        app().sendOrderedBroadcast(hIntent, null);
        idle();
    }

    private static byte[] pdu(String sFrom, String sBody) {
        ByteArrayOutputStream hOut = new ByteArrayOutputStream();
        hOut.write(0x00);                      // no service centre
        hOut.write(0x04);                      // SMS-DELIVER, no more messages
        String sDigits = sFrom.replace("+", "");
        // The address length counts digits, not bytes.
        hOut.write(sDigits.length());
        hOut.write(0x91);                      // international number
        // An odd number of digits gets an F filler nibble to fill the last byte.
        String sSemi = (sDigits.length() % 2 == 1) ? sDigits + "F" : sDigits;
        for (int ix = 0; ix < sSemi.length(); ix += 2) {
            // Semi-octets are swapped, e.g. digits "3912" become bytes 0x93 0x21.
            hOut.write(Integer.parseInt("" + sSemi.charAt(ix + 1) + sSemi.charAt(ix), 16));
        }
        hOut.write(0x00);                      // protocol id
        hOut.write(0x00);                      // 7-bit default alphabet
        hOut.writeBytes(new byte[] {0x62, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00});  // 26/12/12 10:00:00
        // The user data length counts 7-bit characters, not bytes.
        hOut.write(sBody.length());
        int iAcc = 0;
        int iBits = 0;
        for (char cChar : sBody.toCharArray()) {
            // Packs 7 bits per character, low bits first. For example, 8 characters make 56 bits,
            // which is 7 bytes.
            iAcc |= (cChar & 0x7F) << iBits;
            iBits += 7;
            while (iBits >= 8) {
                hOut.write(iAcc & 0xFF);
                iAcc >>= 8;
                iBits -= 8;
            }
        }
        // Leftover bits go out as a final partial byte. For example, 2 characters make 14 bits,
        // which is 2 bytes.
        if (iBits > 0) hOut.write(iAcc & 0xFF);
        return hOut.toByteArray();
    }
}
