package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * Stand-in for the IPayNow payment plugin. No payment service is reached: every pay() answers
 * unpaid (respCode "01"), on the main thread, as the plugin answers after its own screens. Only a
 * test may set another answer, through {@link #setResultForTest}.
 */
public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static String testRespCode;

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** For tests only: the respCode the next payments answer; null restores the unpaid answer. */
    public static void setResultForTest(String respCode) {
        testRespCode = respCode;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading();
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        return this;
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String data) {
        final ReceivePayResult target = receiver;
        final ResponseParams params = new ResponseParams();
        if (testRespCode != null) {
            params.respCode = testRespCode;
        } else {
            params.respCode = "01";
            params.errorCode = "NO_SERVICE";
            params.respMsg = "no payment service in this build";
        }
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onIpaynowTransResult(params);
                }
            });
        }
    }
}
