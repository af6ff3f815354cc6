/*
 * Records which lifecycle and business callbacks have fired into the local SQLite table TEST_LOG,
 * in rows tagged with ZsConfig.packType. Flags start at 0 and switch to 1. onResume inserts a row
 * holding all current flags, while a successful registration or any payment updates the
 * ON_REGISTER or ON_PAY column of rows matching the current pack type. On payment, release packs
 * delete their rows and other packs upload the logged data through RequestManager.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.http.RequestParams;
import com.soldano.common.Constant;
import com.soldano.report.db.TestLogDatabaseHelper;

import java.util.HashMap;

public class RyReport implements Report {
    /**
     * Opened and closed inside each method that writes, so it is valid only during those calls.
     */
    private SQLiteDatabase db;
    /**
     * Reused across calls; each writer clears it first so that columns from the previous write do
     * not carry into the next one.
     */
    private ContentValues values = new ContentValues();
    /**
     * Flag values stored in the table's ON_* columns.
     */
    private int TRIGGERED = 1; // 触发了
    private int NOT_TRIGGERED = 0; // 没触发
    //应用初始化
    private int isOnInit = NOT_TRIGGERED;
    //应用启动
    private int isOnCreate = NOT_TRIGGERED;
    private int isOnStart = NOT_TRIGGERED;
    private int isOnResume = NOT_TRIGGERED;
    //注册行为触发
    private int isOnRegister = NOT_TRIGGERED;
    //支付行为触发
    private int isOnPay = NOT_TRIGGERED;

    @Override
    public void onApplication(Context context) {
        Log.v("zssdk_m", "RyReport application...");
        isOnInit = TRIGGERED;
    }

    @Override
    public void onCreate(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onCreate...");
        isOnCreate = TRIGGERED;
    }

    @Override
    public void onStart(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onStart...");
        isOnStart = TRIGGERED;
    }

    @Override
    public void onResume(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onResume...");
        isOnResume = TRIGGERED;

        // Inserts a new row on every resume, so repeated resumes add rows rather than replace one.
        db = new TestLogDatabaseHelper(activity, "TEST_LOG.db", null, 1).getWritableDatabase();
        values.clear();
        values.put("PACK_TYPE", ZsConfig.packType);
        values.put("ON_INIT", isOnInit);
        values.put("ON_CREATE", isOnCreate);
        values.put("ON_START", isOnStart);
        values.put("ON_RESUME", isOnResume);
        values.put("ON_REGISTER", isOnRegister);
        values.put("ON_PAY", isOnPay);
        Log.v("===zss insert===", values.toString());
        db.insert("TEST_LOG", null, values);
        db.close();

    }

    @Override
    public void onPause(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onPause...");
    }

    @Override
    public void onStop(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onStop...");
    }

    @Override
    public void onDestroy(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onDestroy...");
    }

    @Override
    public void onRestart(Activity activity) {
        BaseZHwanCore.sendLog("RyReport onRestart...");
    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> registerMap) {

        // Only the string "1" counts as success; a missing key or any other value logs a failure
        // and leaves the flag unchanged.
        if ("1".equals(registerMap.get(Constant.IS_REGISTER_SUCCESS))) {
            BaseZHwanCore.sendLog("RyReport onRegisterEvent...");
            isOnRegister = TRIGGERED;

            db = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1).getWritableDatabase();
            values.clear();
            values.put("ON_REGISTER", isOnRegister);
            String[] recordSelected = {String.valueOf(ZsConfig.packType)};
            // Sets ON_REGISTER on every row with the current pack type; if no onResume has
            // inserted such a row yet, nothing is updated.
            db.update("TEST_LOG", values, "PACK_TYPE = ?", recordSelected);
            db.close();

            BaseZHwanCore.sendLog("RyReport: 注册成功");
        } else {
            BaseZHwanCore.sendLog("RyReport: 注册失败");
        }

    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> payMap) {

        BaseZHwanCore.sendLog("RyReport onPayEvent..." + payMap.toString());

        // Unlike registration, any call counts as a payment; this method makes no success check.
        isOnPay = TRIGGERED;
        TestLogDatabaseHelper testLogDatabaseHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        db = testLogDatabaseHelper.getWritableDatabase();
        values.clear();
        values.put("ON_PAY", isOnPay);
        String[] recordSelected = {String.valueOf(ZsConfig.packType)};
        db.update("TEST_LOG", values, "PACK_TYPE = ?", recordSelected);
        db.close();
        // Reopens the database from the same helper after closing it, for the delete or upload
        // step below.
        db = testLogDatabaseHelper.getWritableDatabase();// 获取SQLiteWritableDatabase实例

        // Release packs clear their rows right after a payment; other packs build upload
        // parameters from the context, pack type, game id and pkid.
        if (ZsConfig.packType == TestLogDatabaseHelper.PACK_TYPE_RELEASE) {
            db.delete("TEST_LOG", "PACK_TYPE = ?", recordSelected);
            BaseZHwanCore.sendLog("无需上传，清空埋点数据");
        } else {//非正式包时，上传测试埋点
            RequestManager requestManager = new RequestManager(context);
            RequestParams queryTestLogParams = TestLogDatabaseHelper.queryTestLogParams(context, ZsConfig.packType, LoginInfomayi.gameId, ZsConfig.pkid);
            requestManager.uploadTestLogDataTrack(queryTestLogParams);
            BaseZHwanCore.sendLog("上传测试埋点……");

        }

        // Closes the handle reopened before the branch, on both paths.
        db.close();
    }


    @Override
    public void onCustomEvent(Context context, String model, HashMap<String, String> customEventMap) {
        // Only logs; custom events are not written to TEST_LOG.
        BaseZHwanCore.sendLog("RyReport onCustomEvent..." + customEventMap.toString());
    }
}
