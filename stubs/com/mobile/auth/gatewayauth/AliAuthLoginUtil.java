/*
 * Stand-in for the carrier one-tap sign-in ("本机号码一键登录", the gateway-auth SDK and the SDK's
 * glue around it). No carrier network is asked: the token it hands to
 * RyLoginPresenter.phoneAuthLogin is the device's own number as the phone reports it
 * (TelephonyManager line 1, national form), and the SDK's backend maps that token to an account.
 * Without a number, or without permission to read it, the one-tap sign-in fails and the SDK's
 * login dialog opens again.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

public class AliAuthLoginUtil {

    public static final AliAuthLoginUtil INSTANCE = new AliAuthLoginUtil();

    private AliAuthLoginUtil() {
    }

    /**
     * Signs in with the device's number. The result goes to the core like a login dialog's:
     * loginType 1 is reported as code 1, any other type as code 2.
     */
    public void doAliAuthLogin(final Context context, InitBeanmayi init, TgPlatFormListener loginListener,
                               RequestManager rManager, final int loginType, ZsPlatform zsPlatform) {
        String token = deviceNumber(context);
        if (TextUtils.isEmpty(token)) {
            loginFailed(context, loginType, "本机号码获取失败，请使用其他方式登录");
            return;
        }
        RyLoginPresenter presenter = new RyLoginPresenter(new RyLoginView() {
            @Override
            public void findTempAccountSuccess(Bundle bundle) {
            }

            @Override
            public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
                loginSucceeded(loginType, bundle);
            }

            @Override
            public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
                loginSucceeded(loginType, bundle);
            }

            @Override
            public void setOnfailture(int code, String msg) {
                LoginInfomayi.zhognshangToken = "";
                LoginInfomayi.age = -1;
                loginFailed(context, loginType, msg);
            }
        });
        presenter.phoneAuthLogin(context, rManager, token, "", loginListener);
    }

    /**
     * The device's number in national form ("+86 138..." becomes "138..."), or null when the phone
     * has none or may not tell it.
     */
    private String deviceNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number;
        try {
            number = telephonyManager == null ? null : telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    private void loginSucceeded(int loginType, Bundle bundle) {
        RealNameSingleListener core = ZSwanCore.getInstance();
        core.onCallback_success(loginType == 1 ? 1 : 2, bundle);
    }

    /**
     * The dialog that started the one-tap sign-in is gone, so the login opens again under the
     * message.
     */
    private void loginFailed(Context context, int loginType, String msg) {
        if (loginType == 1) {
            ZSwanCore.getInstance().login((Activity) context);
        } else {
            ZSwanCore.getInstance().changeAccount((Activity) context);
        }
        RyShowActionDialog actionDialog = new RyShowActionDialog(context);
        actionDialog.show();
        actionDialog.setActionText(msg);
        actionDialog.setCancelable(false);
    }
}
