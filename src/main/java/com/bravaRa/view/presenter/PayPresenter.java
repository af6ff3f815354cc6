/*
 * Presenter for the pay dialog. singalPay places an order through RequestManager and turns the
 * server's answer into a pay callback, 1 for success and 2 for any failure. Failures shown to the
 * player appear as toasts.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.imview.RyPayView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面的控制层
 */
public class PayPresenter extends RyBasePresenter<RyPayView> {

    public PayPresenter(RyPayView payView, Context context) {
        // The context argument is not kept; each call to singalPay passes its own.
        attachView(payView);
    }

    /**
     * The pay ways of the cashier page other than the WeChat ones: the order is placed with the
     * server and its answer is the pay result. The pay dialog is already dismissed when this
     * runs, so the result goes only to the listener.
     */
    public void singalPay(final Context context, HashMap<String, String> payInfo, final TgPlatFormListener listener, RequestManager requestManager) {
        requestManager.payRegist(payInfo, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                // Logged before parsing, so unreadable answers are recorded too.
                BaseZHwanCore.sendLog("下单结果：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws when status is missing or not a boolean, and the catch
                    // then reports it as a failure.
                    if (jsonObject.getBoolean("status")) {
                        listener.payCallback(1, new Bundle());
                    } else {
                        // The server's info is both shown as a toast and passed on as
                        // errorMessage.
                        String info = jsonObject.optString("info");
                        OutilTool.showTost_zs(context, info);
                        Bundle bundle = new Bundle();
                        bundle.putString("errorMessage", info);
                        listener.payCallback(2, bundle);
                    }
                } catch (JSONException e) {
                    // A parse failure reports the fixed message 支付失败, with no toast.
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "支付失败");
                    listener.payCallback(2, bundle);
                }
            }

            @Override
            public void onRequestError(String result) {
                // Network errors and timeouts show a toast with the raw result but report 2 with
                // an empty bundle and no errorMessage.
                OutilTool.showTost_zs(context, "网络错误" + result);
                listener.payCallback(2, new Bundle());
            }

            @Override
            public void onRequestTimeout(String result) {
                OutilTool.showTost_zs(context, "网络请求超时" + result);
                listener.payCallback(2, new Bundle());
            }
        }, true);
    }
}
