package com.mivelio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SmsBookingTest {

    private static final long DAY = 24L * 3600 * 1000;
    private ActivityController<NFCappsActivity> hCtrl;

    @Before
    public void setUp() {
        hCtrl = AppHost.start();
    }

    @After
    public void tearDown() {
        hCtrl.pause().stop().destroy();
    }

    private static String date(long lOffset, String sFormat) {
        return new SimpleDateFormat(sFormat).format(new Date(System.currentTimeMillis() + lOffset));
    }

    static String plainCheckin(long lFrom, long lTo) {
        return AppHost.booking("CKI", "0123456789", "+393331234567", date(lFrom, "yyyy/MM/dd HH:mm"),
                date(lTo, "yyyy/MM/dd HH:mm"), "-", "2", "201", "Anna", "Rossi", "www.lago.example", "Hotel Lago");
    }

    private File bookingFile() {
        return new File(Environment.getExternalStorageDirectory(), "MiveLio/booking.txt");
    }

    @Test
    public void checkinSmsPairIsSavedNotifiedAndShown() {
        NFCappsActivity hMain = hCtrl.get();
        assertTrue(AppHost.waitFor(() -> AppHost.text(hMain, R.id.txtHotel).equals("No Reservation"), 5000));

        AppHost.sendBookingSms("+393331234567", plainCheckin(-DAY, 30 * DAY));

        NotificationManager hNM = (NotificationManager) hMain.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification hNotif = shadowOf(hNM).getNotification(R.string.local_service_started);
        assertEquals(R.drawable.notif_newmsg, hNotif.icon);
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
        AppHost.sendBookingSms("+393331234567", plainCheckin(-30 * DAY, -DAY));
        assertTrue(AppHost.waitFor(() -> bookingFile().exists(), 5000));
        AppHost.waitFor(() -> false, 3000);
        assertEquals("No Reservation", AppHost.text(hMain, R.id.txtHotel));
        assertFalse(hMain.getInfoParmsLocalPtrx().bInfoBookInCheckin);
    }
}
