/*
 * Entry point that stores a context and a merchant callback, then launches MiniProgramPayActivity
 * with the mini program's launch parameters copied from a Bundle. init must be called before pay,
 * since both the toast and the intent use the stored context.
 */
package com.soldano.wxminpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.soldano.wxminpay.activity.MiniProgramPayActivity;

/**
 * @类说明: 调起微信小程序插件类
 */
public class RyPayMinProgramPlugin {
    private static RyPayMinProgramPlugin instance;
    private Context context;

    public static RyPayMinProgramPlugin getInstance() {
        if (instance == null) {
            synchronized (RyPayMinProgramPlugin.class) {
                if (instance == null) {
                    instance = new RyPayMinProgramPlugin();
                }
            }
        }
        return instance;
    }

    public RyPayMinProgramPlugin init(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The receiver is kept by RyMerchantRouteManager, not here, so it is shared process-wide.
     */
    public RyPayMinProgramPlugin setCallResultReceiver(RyReceivePayResult resultReceiver) {
        RyMerchantRouteManager.getInstance().setMerchantCallResultReceive(resultReceiver);
        return this;
    }


    public void pay(Bundle payParams) {
        if (payParams == null) {
            Toast.makeText(context, "Bundle is Null", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, MiniProgramPayActivity.class);
            intent.putExtra("appId", payParams.getString("appId"));
            intent.putExtra("userName", payParams.getString("userName"));
            intent.putExtra("path", payParams.getString("path"));
            intent.putExtra("gameOrder", payParams.getString("gameOrder"));
            // Bundle.getInt yields 0 when the key is absent; null strings from missing keys are
            // rejected later by the activity.
            intent.putExtra("miniProgramType", payParams.getInt("miniProgramType"));
            context.startActivity(intent);
        }
    }
}
