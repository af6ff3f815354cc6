/*
 * Declares the callbacks a reporting backend receives: application start, each Activity lifecycle
 * step, and registration, payment and custom events passed as string maps keyed by Constant.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

// 此接口定义了可能用到的Activity生命周期方法
public interface Report {
    void onApplication(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    // 完成注册上报
    void onRegisterEvent(Context context, HashMap<String, String> registerMap);

    // 完成支付上报
    void onPayEvent(Context context, HashMap<String, String> payMap);

    // 完成自定义事件Map上报
    void onCustomEvent(Context context, String model, HashMap<String, String> eventMap);


}
