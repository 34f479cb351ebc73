// Stand-in for the PushBots client's list of shown notifications (not served by any registry).
package com.pushbots.push;

import java.util.ArrayList;

public class PBNotificationIntent {
    public static ArrayList<String> notificationsArray = null;
}
