package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state: the game's identity, the dialogs on screen and the limits the backend set.
 */
public class ZsPlatform {
    /**
     * init is made when the class loads; other code still checks it for null.
     */
    public static InitBeanmayi init = new InitBeanmayi();
    public static List<Dialog> dialogs = new ArrayList<>();
    /**
     * These three limits stay 0 until set.
     */
    public static int realNameLimit;
    public static int payNotReportFrom;
    public static int payNotReportTo;
    public static String pdata = "";

    /**
     * Logs a device account in by its token; on success the SDK's dialogs close and the login ends
     * in the core's callbacks like any other.
     */
    public void autoLoginByToken(final int loginType, String phone, String token) {
        final ZSwanCore core = ZSwanCore.getInstance();
        final Activity activity = core.getActivity();
        RyLoginView view = new RyLoginView() {
            @Override
            public void findTempAccountSuccess(Bundle bundle) {
            }

            @Override
            public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
                // A registration reply is handled the same as a login.
                loginOnsuccess(listener, bundle);
            }

            @Override
            public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
                // The loop walks a copy so the list can change while dialogs close, without a
                // ConcurrentModificationException.
                for (Dialog dialog : new ArrayList<>(dialogs)) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
                // The password is taken out so the bundle passed to the core holds none.
                bundle.remove("password");
                // loginType 1 reports code 1; any other value reports 2.
                core.onCallback_success(loginType == 1 ? 1 : 2, bundle);
            }

            @Override
            public void setOnfailture(int code, String msg) {
                // On failure the message is shown in a dialog, and none of the core's callbacks
                // run.
                RyShowActionDialog actionDialog = new RyShowActionDialog(activity);
                actionDialog.show();
                actionDialog.setActionText(msg);
            }
        };
        // Only phone and token come from the caller. The reply arrives through the view above.
        new RyLoginPresenter(view).loginAccount(activity, core.getRequestManager(), phone, "", 1, "", token, init, null);
    }
}
