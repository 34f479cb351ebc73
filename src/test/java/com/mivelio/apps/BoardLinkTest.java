/*
 * Tests of the TCP link between the app and a room board. Two tests run the RoomBoard server on a
 * free loopback port in a daemon thread, point the settings at it before the start, wait for the
 * link's writer and then press buttons on the lights and booking screens until the board's replies
 * appear. A third test listens with a plain ServerSocket and drives the timer's two link calls by
 * hand, checking a late first connection and reconnects after a normal close and after a reset.
 */
package com.mivelio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import roomboard.RoomBoard;

@RunWith(RobolectricTestRunner.class)
public class BoardLinkTest {

    private ActivityController<NFCappsActivity> hCtrl;
    /**
     * The screen opened by a test; tearDown destroys it before the main activity.
     */
    private ActivityController<? extends Activity> hScreen;

    @After
    public void tearDown() {
        if (hScreen != null) hScreen.pause().stop().destroy();
        hCtrl.pause().stop().destroy();
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free port, and its number is kept after the socket
        // closes.
        try (ServerSocket hSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return hSocket.getLocalPort();
        }
    }

    /** Starts the stand-in board and the app with its link pointed at it. */
    private NFCappsActivity startWithBoard() throws IOException {
        String sPort = Integer.toString(freePort());
        // The board runs on a daemon thread so it does not keep the JVM alive; the lambda cannot
        // throw the checked IOException, so it is wrapped.
        Thread hBoard = new Thread(() -> {
            try {
                RoomBoard.main(new String[] {sPort});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        hBoard.setDaemon(true);
        hBoard.start();
        // Saved before the start, so onCreate's replay of the preferences picks them up.
        AppHost.putPref("NetworkIpAddr", "127.0.0.1");
        AppHost.putPref("NetworkIpPort", sPort);
        AppHost.putPref("NetworkEnable", "true");
        AppHost.putPref("BookingClnEnab", "true");
        hCtrl = AppHost.start();
        NFCappsActivity hMain = hCtrl.get();
        // A non-null writer means the link is up; this can take several ticks, so the wait is up
        // to 10 s.
        assertTrue(AppHost.waitFor(() -> hMain.getNetworkRunInfoPtr().hClnOutPrnWr != null, 10000));
        return hMain;
    }

    /** Opens a screen through the main activity's menu. */
    private <T extends Activity> T open(NFCappsActivity hMain, int iMenuId, Class<T> hClass) {
        shadowOf(hMain).clickMenuItem(iMenuId);
        Intent hIntent = shadowOf(hMain).getNextStartedActivity();
        assertEquals(hClass.getName(), hIntent.getComponent().getClassName());
        // Robolectric only records the intent, so the screen is built from it and kept for
        // tearDown.
        ActivityController<T> hCtrlScreen = Robolectric.buildActivity(hClass, hIntent).setup();
        hScreen = hCtrlScreen;
        return hCtrlScreen.get();
    }

    private static void clickAndWait(Activity hScreen, int iButton, int iText, String sExpected) {
        hScreen.findViewById(iButton).performClick();
        // The expected text doubles as the failure message.
        assertTrue(sExpected, AppHost.waitFor(() -> AppHost.text(hScreen, iText).equals(sExpected), 5000));
    }

    @Test
    public void lightsCommandsAreAnsweredOnScreen() throws Exception {
        LightsManage hLights = open(startWithBoard(), R.id.menu_lights, LightsManage.class);
        clickAndWait(hLights, R.id.btnLightsTglAll, R.id.txtLights, "Seq=87       Lights=1");
        clickAndWait(hLights, R.id.btnServiziOn, R.id.txtRoomState, "1");
        clickAndWait(hLights, R.id.btnOpenLock2, R.id.txtLock, "Seq=89 Lock=2");
        clickAndWait(hLights, R.id.btnServiziOff, R.id.txtRoomState, "0");
        // Lock 1 runs on a timer: the first click shows "Timer start" at once, the board's answer
        // comes later, and a second click shows "Timer stop".
        hLights.findViewById(R.id.btnOpenLock1).performClick();
        assertEquals("Timer start", AppHost.text(hLights, R.id.txtLock));
        assertTrue(AppHost.waitFor(() -> AppHost.text(hLights, R.id.txtLock).equals("Seq=89 Lock=1"), 5000));
        hLights.findViewById(R.id.btnOpenLock1).performClick();
        assertEquals("Timer stop", AppHost.text(hLights, R.id.txtLock));

        // the camera is left to other apps while the screen is paused
        Camera hCamera = camera(hLights);
        hScreen.pause();
        assertTrue(shadowOf(hCamera).isReleased());
        // After the resume the field is read again, since the check is on the camera now held by
        // the screen.
        hScreen.resume();
        assertTrue(shadowOf(camera(hLights)).isPreviewing());
    }

    private static Camera camera(LightsManage hLights) throws ReflectiveOperationException {
        // The camera field is private, so it is read by reflection.
        Field hField = LightsManage.class.getDeclaredField("camera");
        hField.setAccessible(true);
        return (Camera) hField.get(hLights);
    }

    @Test
    public void bookingCommandsAreAnsweredOnScreen() throws IOException {
        BookingAdd hBooking = open(startWithBoard(), R.id.menu_booking, BookingAdd.class);
        clickAndWait(hBooking, R.id.btnCheckIn, R.id.txtResponse, "Check-in done - 101");
        clickAndWait(hBooking, R.id.btnCheckOut, R.id.txtResponse, "Check-out done - 101");
    }

    /** One tick of the main activity's timer, driven here so as not to wait its 15 s retries. */
    private static void tick(NetworkRunInfo hRun) {
        // These are the same two calls TimerMethod makes, in the same order.
        hRun.NetworkRunCheckForSocket();
        hRun.NetworkRunCheckForActivate();
    }

    private static Socket acceptWhileTicking(ServerSocket hServer, NetworkRunInfo hRun) throws IOException {
        // With a 100 ms accept timeout and 40 tries, this waits about 4 s and ticks before each
        // try.
        hServer.setSoTimeout(100);
        for (int ix = 0; ix < 40; ix++) {
            tick(hRun);
            try {
                return hServer.accept();
            } catch (java.net.SocketTimeoutException e) {
                // not yet
            }
        }
        throw new AssertionError("the app did not connect");
    }

    private static void sendEvent(Socket hBoard, NetworkRunInfo hRun, String sEvent) throws IOException {
        OutputStream hOut = hBoard.getOutputStream();
        // Each event is sent as its text followed by "(<>)" and a newline, in ISO-8859-1. poll
        // removes each item it reads, so an entry that does not match is dropped and the next one
        // is tried.
        hOut.write((sEvent + "(<>)\n").getBytes(StandardCharsets.ISO_8859_1));
        hOut.flush();
        assertTrue(AppHost.waitFor(() -> sEvent.equals(hRun.aRecvQueue.poll()), 5000));
    }

    @Test
    public void linkConnectsLateAndReconnectsAfterALoss() throws IOException {
        int iPort = freePort();
        AppHost.putPref("NetworkIpAddr", "127.0.0.1");
        AppHost.putPref("NetworkIpPort", Integer.toString(iPort));
        hCtrl = AppHost.start();
        NetworkRunInfo hRun = hCtrl.get().getNetworkRunInfoPtr();

        // Nothing listens yet, so this tick fails to connect, and later ticks must retry.
        tick(hRun);                                   // the board is down at the start
        try (ServerSocket hServer = new ServerSocket(iPort, 1, InetAddress.getLoopbackAddress())) {
            try (Socket hFirst = acceptWhileTicking(hServer, hRun)) {
                sendEvent(hFirst, hRun, "{\"n\":1}");
            }                                         // the board drops the link
            Socket hSecond = acceptWhileTicking(hServer, hRun);
            sendEvent(hSecond, hRun, "{\"n\":2}");
            // A linger time of 0 makes close send a reset instead of a normal end.
            hSecond.setSoLinger(true, 0);
            hSecond.close();                          // the board resets the link
            try (Socket hThird = acceptWhileTicking(hServer, hRun)) {
                sendEvent(hThird, hRun, "{\"n\":3}");
            }
        }
    }
}
