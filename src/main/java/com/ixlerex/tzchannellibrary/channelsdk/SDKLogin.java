/*
 * Only starts the SDK login UI; the uid and token arrive later through LoginCallback, which
 * IXLEREX.onCreate registers.
 */
package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.lanvadex.msdk.ZSwanCore;
import com.ixlerex.tzchannellibrary.channelsdk.listener.ILoginListener;

public class SDKLogin {

    public static void ucSdkLogin(final Activity activity, final ILoginListener listener) {
        ZSwanCore.getInstance().login(activity);
    }

}
