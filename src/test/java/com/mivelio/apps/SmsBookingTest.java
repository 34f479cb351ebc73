/*
 * Robolectric tests of the booking SMS path: a booking sent as an SMS pair through AppHost shows a
 * toast and a notification, appears in MiveLio/booking.txt, and fills the main screen's hotel,
 * room and guest fields when its dates cover the present. Other tests write that file themselves,
 * in the encrypted two-line form built by saved, wait for the service's timer to read it back, and
 * then check which shapes FillInfoParmsFromMsg accepts. Each test gets a new activity from setUp,
 * which tearDown closes. Booking dates are offsets from the current clock, so they keep their
 * meaning on any day.
 */
package com.mivelio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SmsBookingTest {

    /**
     * Milliseconds in a day, 86,400,000; the long literal matters because 30 * DAY is
     * 2,592,000,000, above the largest int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private ActivityController<NFCappsActivity> hCtrl;

    @Before
    public void setUp() {
        hCtrl = AppHost.start();
    }

    @After
    public void tearDown() {
        // Steps the activity from setUp through pause, stop and destroy in that order, so the next
        // test's activity starts alone.
        hCtrl.pause().stop().destroy();
    }

    /**
     * Formats the current time plus the offset in the default time zone, so -DAY gives this same
     * clock time yesterday.
     */
    private static String date(long lOffset, String sFormat) {
        return new SimpleDateFormat(sFormat).format(new Date(System.currentTimeMillis() + lOffset));
    }

    /**
     * Builds a "CKI" booking whose card, sender, floor "2", room "201", guest and hotel are the
     * values the first test later reads on the screen and in the receiver.
     */
    static String plainCheckin(long lFrom, long lTo) {
        return AppHost.booking("CKI", "0123456789", "+393331234567", date(lFrom, "yyyy/MM/dd HH:mm"),
                date(lTo, "yyyy/MM/dd HH:mm"), "-", "2", "201", "Anna", "Rossi", "www.lago.example", "Hotel Lago");
    }

    /**
     * The tests treat this file's existence as the sign that a booking was stored.
     */
    private File bookingFile() {
        return new File(AppHost.app().getFilesDir(), "MiveLio/booking.txt");
    }

    @Test
    public void checkinSmsPairIsSavedNotifiedAndShown() {
        NFCappsActivity hMain = hCtrl.get();
        // The screen must first show "No Reservation", so the later change to "Hotel Lago" can
        // only come from the SMS below.
        assertTrue(AppHost.waitFor(() -> AppHost.text(hMain, R.id.txtHotel).equals("No Reservation"), 5000));

        // A stay from yesterday to thirty days ahead covers the present, so the booking should be
        // taken as active.
        AppHost.sendBookingSms("+393331234567", plainCheckin(-DAY, 30 * DAY));

        NotificationManager hNM = (NotificationManager) hMain.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.string.local_service_started; the check
        // further down reads the same id again and finds its icon changed to notif_checkin.
        Notification hNotif = shadowOf(hNM).getNotification(R.string.local_service_started);
        assertEquals(R.drawable.notif_newmsg, hNotif.icon);
        assertEquals("Door Lock Msg from GLT : +393331234567", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> AppHost.text(hMain, R.id.txtHotel).equals("Hotel Lago"), 8000));
        assertTrue(bookingFile().exists());
        assertEquals("Floor 2, room 201", AppHost.text(hMain, R.id.txtFloorRoom));
        assertEquals("Anna Rossi", AppHost.text(hMain, R.id.txtGuest));
        assertEquals(R.drawable.notif_checkin, shadowOf(hNM).getNotification(R.string.local_service_started).icon);
        assertEquals("0123456789", hMain.getNfcServiceParmsPtr().GetSmsRecvx().MsgCardCodeExtGet());
    }

    @Test
    public void checkinOutsideItsDatesGivesNoReservation() {
        NFCappsActivity hMain = hCtrl.get();
        // The stay ran from thirty days ago to yesterday, so it is stored but is not current.
        AppHost.sendBookingSms("+393331234567", plainCheckin(-30 * DAY, -DAY));
        assertTrue(AppHost.waitFor(() -> bookingFile().exists(), 5000));
        // The condition never holds, so nothing ends this wait early and the screen has time to
        // change before it is checked.
        AppHost.waitFor(() -> false, 3000);
        assertEquals("No Reservation", AppHost.text(hMain, R.id.txtHotel));
        assertFalse(hMain.getInfoParmsLocalPtrx().bInfoBookInCheckin);
    }

    /** Writes the booking file as the receiver does and waits for the service's timer to read it back. */
    private SmsReceiver readBack(String sContent) throws IOException {
        SmsReceiver hRecv = hCtrl.get().getNfcServiceParmsPtr().GetSmsRecvx();
        // The flag is cleared before writing, so the wait below can only succeed once the new
        // content has been read, not on a flag left true from earlier.
        hRecv.setRefreshFileVars(false);
        // The MiveLio folder may not exist yet when no SMS has arrived in this test.
        bookingFile().getParentFile().mkdirs();
        try (FileWriter hOut = new FileWriter(bookingFile())) {
            hOut.write(sContent);
        }
        assertTrue(AppHost.waitFor(hRecv::getRefreshFileVars, 5000));
        return hRecv;
    }

    @Test
    public void fillInfoParmsFromMsgBranches() throws IOException {
        SmsReceiver hRecv = hCtrl.get().getNfcServiceParmsPtr().GetSmsRecvx();
        NfcInfoParmsLocal hInfo = new NfcInfoParmsLocal();
        // no file
        assertFalse(hRecv.FillInfoParmsFromMsg(hInfo));
        // With no file the method returns false and the info is marked as checked out.
        assertTrue(hInfo.bInfoBookInCheckout);

        // another shape: one line only
        StringCryptor hCryptor = new StringCryptor();
        hInfo = new NfcInfoParmsLocal();
        // A single encrypted line holding only "CKI" is rejected, and the card code then reads ten
        // zeros.
        assertFalse(readBack(hCryptor.CryptoXors_EncryptSms("CKI")).FillInfoParmsFromMsg(hInfo));
        assertEquals("0000000000", hInfo.sInfoRoomCard);

        // valid Wi-Fi check-in: board address and port in hex, password mode
        String sWifi = AppHost.booking("RKI", "9876543210", "+393331234567", date(-DAY, "yyyyMMddHHmm"),
                date(DAY, "yyyyMMddHHmm"), "7F000001", "2711", "-", "3", "305", "Luca", "Bianchi", "1",
                "www.mare.example", "Hotel Mare");
        hInfo = new NfcInfoParmsLocal();
        // saved turns the booking into the two encrypted lines that the file holds.
        assertTrue(readBack(saved(sWifi)).FillInfoParmsFromMsg(hInfo));
        assertEquals(1, hInfo.iInfoWifiMode);
        assertEquals("9876543210", hInfo.sInfoRoomCard);
        // The board address is given in hex, one byte per two digits: 7F, 00, 00, 01 give
        // 127.0.0.1.
        assertEquals("127.0.0.1", hInfo.sInfoTcpIpAddr);
        // The port is also hex: 0x2711 = 2*4096 + 7*256 + 1*16 + 1 = 10001.
        assertEquals("10001", hInfo.sInfoTcpIpPort);
        assertEquals("1", hInfo.sInfoPwdMode);
        assertEquals("305", hInfo.sInfoRoomAct);
        assertEquals("Hotel Mare", hInfo.sInfoHotelNam);
        // The receiver's card code is updated by this read-back as well, not only by an incoming
        // SMS.
        assertEquals("9876543210", hRecv.MsgCardCodeExtGet());

        // a plain check-in that ends at its web address, without the hotel's name
        String sShort = AppHost.booking("CKI", "0123456789", "+393331234567", date(-DAY, "yyyy/MM/dd HH:mm"),
                date(DAY, "yyyy/MM/dd HH:mm"), "-", "2", "201", "Anna", "Rossi", "www.lago.example");
        hInfo = new NfcInfoParmsLocal();
        // Without the hotel's name the booking is rejected, and the card code again reads ten
        // zeros.
        assertFalse(readBack(saved(sShort)).FillInfoParmsFromMsg(hInfo));
        assertEquals("0000000000", hInfo.sInfoRoomCard);
    }

    /** The booking file's content: the two 75-character parts encrypted, one a line. */
    private static String saved(String sBooking) {
        StringCryptor hCryptor = new StringCryptor();
        // The booking must be at least 75 characters long, or substring throws; the second line
        // holds whatever follows character 75, whatever its length.
        return hCryptor.CryptoXors_EncryptSms(sBooking.substring(0, 75)) + "\n"
                + hCryptor.CryptoXors_EncryptSms(sBooking.substring(75));
    }

    @Test
    public void bookingPartsAreAbortedAndForeignSmsLetThrough() {
        // A one-element array lets the anonymous receiver change the count, since a captured local
        // variable cannot be reassigned.
        int[] aSeen = {0};
        IntentFilter hFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority -1 ranks this receiver below those at the default priority 0, so in an ordered
        // delivery it sees only what they let through.
        hFilter.setPriority(-1);
        AppHost.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                aSeen[0]++;
            }
        }, hFilter);
        AppHost.sendSms("+393330000000", "See you at eight");
        // An ordinary message reaches this receiver.
        assertEquals(1, aSeen[0]);
        AppHost.sendBookingSms("+393331234567", plainCheckin(-DAY, DAY));
        // The count is still 1, so neither part of the booking reached this receiver.
        assertEquals(1, aSeen[0]);
    }
}
