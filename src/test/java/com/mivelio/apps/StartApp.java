/*
 * Settings from the command line are stored before the activity starts, so the app reads them at
 * launch. The run then waits, waits again for the board link when networking is enabled, delivers
 * any booking and dumps the main screen. A menu entry only records an intent under Robolectric, so
 * the run builds the target activity from that intent itself, clicks the named buttons on it and
 * dumps it too.
 */
package com.mivelio.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: runs the app under Robolectric, its host here, and prints each screen it
 * shows (also saved as target/screens/NAME.png). Not part of the test suite. Options:
 *   -Dpref.KEY=VALUE   a setting, as the Settings screen saves it (NetworkIpAddr, NetworkEnable, ...)
 *   -Dsms=A|B|...      a booking, its fields split by '|', delivered as the board's SMS pair
 *   -Dscreen=NAME      then opens the menu entry settings, lights or booking
 *   -Dclick=ID,ID      and clicks these buttons on it
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String sName : System.getProperties().stringPropertyNames()) {
            // The five characters of "pref." are cut off, so -Dpref.NetworkIpAddr=X stores X under
            // NetworkIpAddr.
            if (sName.startsWith("pref.")) AppHost.putPref(sName.substring(5), System.getProperty(sName));
        }
        NFCappsActivity hMain = AppHost.start().get();
        AppHost.waitFor(() -> false, 3000);
        if (hMain.getNetworkCfgInfoPtr().bNetworkEnablex) {
            // A non-null hClnOutPrnWr is taken as the sign that a link exists; the wait lasts up
            // to twenty seconds.
            boolean bLinked = AppHost.waitFor(() -> hMain.getNetworkRunInfoPtr().hClnOutPrnWr != null, 20000);
            System.out.println(bLinked ? "Linked to the room board" : "No room board answered");
        }
        String sSms = System.getProperty("sms");
        if (sSms != null) {
            // split takes a regex, where a bare | means alternation, so it is escaped:
            // "CKI|0123456789|..." gives one field per part.
            AppHost.sendBookingSms("+390000000000", AppHost.booking(sSms.split("\\|")));
            AppHost.waitFor(() -> false, 4000);
        }
        show(hMain, "main");

        String sScreen = System.getProperty("screen");
        if (sScreen == null) return;
        // The menu item is found by name, so -Dscreen=settings clicks menu_settings.
        shadowOf(hMain).clickMenuItem(id(hMain, "menu_" + sScreen));
        // Robolectric records started intents instead of launching them; null means the click
        // started nothing.
        Intent hIntent = shadowOf(hMain).getNextStartedActivity();
        if (hIntent == null) {
            System.out.println("The menu entry " + sScreen + " opens nothing now");
            return;
        }
        Class<? extends Activity> hClass = Class.forName(hIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through creation to a resumed, visible state, so its
        // views are laid out before they are clicked and drawn.
        Activity hScreen = Robolectric.buildActivity(hClass, hIntent).setup().get();
        // The default "" splits into one empty name, which the next line skips.
        for (String sButton : System.getProperty("click", "").split(",")) {
            if (sButton.isEmpty()) continue;
            System.out.println("Click " + sButton);
            hScreen.findViewById(id(hScreen, sButton)).performClick();
            AppHost.waitFor(() -> false, 2500);
        }
        show(hScreen, sScreen);
    }

    private static int id(Activity hActivity, String sName) {
        // getIdentifier gives 0 when no id of that name exists in the app's package.
        return hActivity.getResources().getIdentifier(sName, "id", hActivity.getPackageName());
    }

    private static void show(Activity hActivity, String sName) throws Exception {
        System.out.println("---- " + hActivity.getTitle() + " ----");
        print(hActivity.getWindow().getDecorView());
        View hRoot = hActivity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing into it gives real pixels
        // because the class runs in native graphics mode.
        Bitmap hBitmap = Bitmap.createBitmap(hRoot.getWidth(), hRoot.getHeight(), Bitmap.Config.ARGB_8888);
        hRoot.draw(new Canvas(hBitmap));
        File hFile = new File("target/screens/" + sName + ".png");
        hFile.getParentFile().mkdirs();
        try (FileOutputStream hOut = new FileOutputStream(hFile)) {
            // PNG is lossless, so the quality value 100 has no effect.
            hBitmap.compress(Bitmap.CompressFormat.PNG, 100, hOut);
        }
        System.out.println("(" + hFile + ")");
    }

    /**
     * Walks the view tree depth first, printing non-empty texts; an invisible view is skipped
     * together with all of its children.
     */
    private static void print(View hView) {
        if (hView.getVisibility() != View.VISIBLE) return;
        if (hView instanceof TextView && ((TextView) hView).getText().length() > 0) {
            // App resource ids have 0x7f as their top byte; a view with no id has -1, whose top
            // byte is 0xff, so it prints without a name.
            String sId = (hView.getId() >>> 24 == 0x7f) ? hView.getResources().getResourceEntryName(hView.getId()) : "";
            System.out.println(sId + ": " + ((TextView) hView).getText());
        }
        if (hView instanceof ViewGroup) {
            for (int ix = 0; ix < ((ViewGroup) hView).getChildCount(); ix++) print(((ViewGroup) hView).getChildAt(ix));
        }
    }
}
