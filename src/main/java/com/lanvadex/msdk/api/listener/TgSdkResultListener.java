/*
 * A single callback that delivers an int result with a Bundle.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface TgSdkResultListener {
    void onCallback(int result, Bundle args);
}
