package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RangersAppLog attribution SDK: nothing is sent anywhere; each call is recorded
 * in {@link #events} so that a run or a test can see what the SDK handed over.
 */
public class AppLog {
    public static final List<String> events = new ArrayList<>();

    public static void init(Context context, InitConfig config) {
        record("init appId=" + config.appId + " channel=" + config.channel);
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getSimpleName());
    }

    static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }
}
