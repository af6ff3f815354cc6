/*
 * Reads Settings.Secure.ANDROID_ID via the content resolver, returning an empty string instead of
 * null.
 */
package com.lanvadex.means;

import android.content.Context;
import android.provider.Settings;

public class OutilInfo {
    /** The device id sent as "did". */
    public String getZsandroidid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
