package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the Hume SDK, which reads a channel string written into a signed APK. This build's
 * package carries none, so the channel is empty.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        return "stand-in";
    }
}
