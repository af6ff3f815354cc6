/*
 * Launches a WeChat mini program for payment and relays its outcome through
 * RyMerchantRouteManager. onCreate validates the intent extras and sends the launch request; the
 * result then arrives either via onResp, which parses the extMsg JSON, or, if none has come, via
 * the second onResume, which reports an unknown status after a short delay. runInnerPluginFlag is
 * the shared state: set once the request is sent and cleared by onResp, it decides whether
 * onResume reports or just finishes.
 */
package com.soldano.wxminpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.ipaynow.plugin.manager.cache.MessageCache;
import com.lanvadex.msdk.BaseZHwanCore;
import com.soldano.wxminpay.RyMerchantRouteManager;
import com.soldano.wxminpay.utils.StringUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravaRa.view.com.RyWaitProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调起微信小程序支付并回调结果：
 * 一是在 onResp 中处理微信小程序返回的支付状态；
 * 二是从微信返回后在 onResume() 中未收到 onResp 时再回调结果。
 */
public class MiniProgramPayActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi = null;
    private RyWaitProgressDialog waitDialog;
    private Activity activity;
    private String gameOrder;
    /**
     * Counts onResume calls; odd values are the initial resume, even ones a return from WeChat.
     */
    private int flag = 0;
    private Boolean runInnerPluginFlag = false;//是否执行内部插件外部查询


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(MiniProgramPayActivity.this, null);
        activity = this;
        // Handling the launch intent lets WeChat deliver a response to onResp if this activity was
        // started with one.
        wxApi.handleIntent(getIntent(), this);
        bindView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // WeChat responses may come back as a new intent to this existing activity; setIntent
        // keeps getIntent in step.
        wxApi.handleIntent(intent, this);
    }

    public void bindView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int theme = MessageCache.getInstance().getInnerActivityTheme();
        // A theme of 0 means none was configured, so a platform theme is used instead.
        theme = theme == 0 ? android.R.style.Theme_Holo_InputMethod : theme;
        setTheme(theme);
        Intent intent = getIntent();
        String userName = intent.getStringExtra("userName");
        String path = intent.getStringExtra("path");
        String appId = intent.getStringExtra("appId");
        gameOrder = intent.getStringExtra("gameOrder");
        int miniprogramType = intent.getIntExtra("miniProgramType", 0);

        // All three strings are needed to build the launch request; a missing or empty one reports
        // failure and closes the page.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(path)) {
            //小程序启动参数
            wxApi.registerApp(appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.miniprogramType = miniprogramType;// 可选打开 开发版 体验版和正式版
            req.path = path;
            wxApi.sendReq(req);
            // Set only after the request is sent, so the returning onResume knows a result is
            // still owed.
            runInnerPluginFlag = true;
        } else {
            Toast.makeText(activity, "必要参数不能为空", Toast.LENGTH_SHORT).show();
            RyMerchantRouteManager.getInstance().callMerchantFail("小程序支付错误", "必要参数不能为空");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        flag++;
        Log.e("tag", "------------------------------>onResume" + flag);
        // Example: the first resume makes flag 1 and is skipped; coming back from WeChat makes
        // flag 2, which triggers the check.
        if ((flag % 2) == 0) {
            //仅在本页拉起小程序且尚未收到 onResp 时才在这里回调结果
            if (runInnerPluginFlag) {
                checkStatus();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("tag", "------------------------------>onResp" + flag);
        BaseZHwanCore.sendLog(resp.errCode + "wx----min------->onResp" + resp.getType());
        // Only launch-mini-program responses are handled; other response types leave the page
        // open.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            runInnerPluginFlag = false;
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;

            String extMsg = launchMiniProgramResp.extMsg; // 对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
            BaseZHwanCore.sendLog("------->?" + extMsg);
            try {
                // A null extMsg becomes an empty object, whose missing payResult makes getString
                // throw, so it is reported as unknown.
                JSONObject object = new JSONObject(extMsg == null ? "{}" : extMsg);
                String payResult = object.getString("payResult");
                if (StringUtils.isEquals(payResult, "fail")) {
                    // A fail result without errorMsg throws here and is reported as unknown
                    // instead.
                    String errorMsg = object.getString("errorMsg");
                    RyMerchantRouteManager.getInstance().callMerchantFail("小程序支付错误", errorMsg);
                } else if (StringUtils.isEquals(payResult, "success")) {
                    RyMerchantRouteManager.getInstance().callMerchantSuccess();
                } else {
                    // Any payResult other than fail or success, such as an empty string, is
                    // treated as cancellation.
                    RyMerchantRouteManager.getInstance().callMerchantCancel();
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("tag", e.getLocalizedMessage() + "-----" + e.getMessage());
                RyMerchantRouteManager.getInstance().callMerchantUnknown(e.getMessage());
                finish();
            }
        }
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    /**
     * 从微信返回后在onResume中回调支付结果，如需确认真实支付状态需按接入后台提供的接口自行调整
     */
    private void checkStatus() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Delays the report by half a second while the progress dialog shows; an
                    // interrupt only cuts the wait short.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        RyMerchantRouteManager.getInstance().callMerchantUnknown("未收到小程序支付结果，请稍后查询支付状态");
                        finish();
                    }
                });
            }
        }).start();


    }

    private void showProgress() {
        if (waitDialog == null) {
            waitDialog = new RyWaitProgressDialog(activity);
            // Non-cancelable so it stays up until the delayed report runs.
            waitDialog.setCancelable(false);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    private void dismissProgress() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
