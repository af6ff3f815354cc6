package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.lanvadex.msdk.ZSwanCore;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IExitListener;

/**
 * Thin wrapper that hands exit to the ZSwanCore SDK; the listener argument is never called here.
 */
public class SDKExit {

    public static void sdkExit(final Activity activity, final IExitListener listener) {
        // Exit result arrives through ExitCallback registered in IXLEREX.onCreate, not through the
        // listener.
        ZSwanCore.getInstance().exitGame(activity);
    }
}
