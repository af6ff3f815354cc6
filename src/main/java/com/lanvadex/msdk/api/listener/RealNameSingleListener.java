/*
 * Two result callbacks, each with a code and a Bundle; the ThirdLogin one also passes a Dialog.
 */
package com.lanvadex.msdk.api.listener;

import android.app.Dialog;
import android.os.Bundle;

public interface RealNameSingleListener {
    void onCallback_success(int code, Bundle bundle);

    void onCallbackThirdLogin(int code, Bundle bundle, Dialog dialog);
}
