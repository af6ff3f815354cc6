/*
 * Holds static flags and counters shared across the SDK, and sendLog, which logs at info level and
 * appends each message to strings.
 */
package com.lanvadex.msdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The core's shared flags and its log, which the test pack's log overlay lists.
 */
public class BaseZHwanCore {
    public static boolean isContractChecked = false;
    public static boolean isOnClick = false;
    public static boolean isFirstUserApp = false;
    public static boolean isSwitch = false;
    public static int count = 0;
    public static int unreadCount = 0;
    public static String isReport = "";
    public static List<String> strings = new ArrayList<>();

    public static void sendLog(String msg) {
        sendLog("zsSdk", msg);
    }

    public static void sendLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        // Appends under the list's own lock so log calls from several threads don't corrupt it;
        // readers should take the same lock.
        synchronized (strings) {
            strings.add(msg);
        }
    }
}
