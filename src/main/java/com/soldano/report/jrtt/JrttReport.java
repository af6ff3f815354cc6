/*
 * Passes host lifecycle and game events to the AppLog library and records in the local TEST_LOG
 * table which hooks fired. onCreate initialises AppLog from channel data and may override platform
 * ids taken from the HumeSDK channel string. onResume inserts a row with the current flags. A
 * successful registration, and each payment, update that pack type's rows. The payment path then
 * deletes those rows for the release pack type or uploads them; the flags live on the instance, so
 * they persist across calls.
 */
package com.soldano.report.jrtt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.Report;
import com.soldano.report.ReportData;
import com.soldano.report.bean.ChannelBean;
import com.soldano.report.db.TestLogDatabaseHelper;

import java.util.Arrays;
import java.util.HashMap;

/**
 * @description 描述: 今日头条上报类
 */
public class JrttReport implements Report {

    private int PACK_TYPE_JRTT = 13; // 今日头条包类型

    /**
     * Reassigned by each write path and closed at its end; it is never kept open between calls.
     */
    private SQLiteDatabase db;
    /**
     * Shared by every write and cleared first each time, so keys from an earlier insert do not
     * leak into a later update and overwrite PACK_TYPE and the lifecycle columns.
     */
    private ContentValues values = new ContentValues();
    private int TRIGGERED = 1; // 已触发
    private int NOT_TRIGGERED = 0; // 未触发
    private int isOnInit = NOT_TRIGGERED; // 是否触发了onApplication()
    private int isOnCreate = NOT_TRIGGERED; // 是否触发了onCreate()
    private int isOnStart = NOT_TRIGGERED; // 是否触发了onStart()
    private int isOnResume = NOT_TRIGGERED; // 是否触发了onResume()
    private int isOnRegister = NOT_TRIGGERED; // 是否注册成功
    private int isOnPay = NOT_TRIGGERED; // 是否触发了onPayEvent()

    @Override
    public void onApplication(Context context) {
        isOnInit = TRIGGERED;
    }

    @Override
    public void onCreate(Activity activity) {
        ChannelBean data = ReportData.getChannelData(activity);
        if (data != null) {
            Log.v("zssdk_m", "RangersAppLog 初始化开始。。。。。。。");
            // A malformed stored app id makes DecryptUtil throw here, before the onCreate flag is
            // set.
            InitConfig config = new InitConfig(decryptAppId(data.getAppId()), data.getChannel());
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAutoStart(true);
            AppLog.init(activity, config);
            Log.v("zssdk_m", "RangersAppLog 初始化成功！！！！！！！     EncryptedAppID:" + data.getAppId() + "   Channel:" + data.getChannel());
            isOnCreate = TRIGGERED;
        } else {
            Log.v("zssdk_m", "RangersAppLog 初始化失败！！！！");
        }
        BaseZHwanCore.sendLog("今日头条 onCreate");

        String HumeChannel = HumeSDK.getChannel(activity);
        String HumeVersion = HumeSDK.getVersion();
        Log.e("zssdk_m", "HumeChannel: " + HumeChannel + "    HumeVersion: " + HumeVersion);

        if (!TextUtils.isEmpty(HumeChannel) && HumeChannel.contains("-")) {
            String[] infos = HumeChannel.split("-");
            // A non-numeric part throws, and fewer than three parts are ignored; either leaves the
            // platform values unchanged.
            try {
                Integer[] int_infos = new Integer[infos.length];
                for (int i = 0; i < infos.length; i++) {
                    String info = infos[i];
                    int_infos[i] = Integer.parseInt(info);
                }

                // Parts after the third are parsed but ignored, and any part equal to 0 blocks the
                // override. For example, "12-34-56" sets adid 12, channel 34 and appid 56, while
                // "12-0-56" changes nothing. The original strings are passed on, so "007" stays
                // "007".
                if (infos.length > 2 && !Arrays.asList(int_infos).contains(0)) {
                    ZsPlatform.init.setAdid(infos[0]);
                    ZsPlatform.init.setchannel(infos[1]);
                    ZsPlatform.init.setAppid(infos[2]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ZsPlatform.pdata = OutilTool.addcommantinfo(activity, ZsPlatform.init.getWifiIp(), ZsPlatform.init.getversion());

    }

    @Override
    public void onStart(Activity activity) {
        isOnStart = TRIGGERED;
        BaseZHwanCore.sendLog("今日头条 onStart");
    }

    @Override
    public void onResume(Activity activity) {
        AppLog.onResume(activity);
        isOnResume = TRIGGERED;
        BaseZHwanCore.sendLog("今日头条 onResume");

        // Each resume inserts a new row rather than updating one, so repeated resumes leave
        // several rows that later updates all touch. ON_REGISTER, ON_PAY and ON_THIRD_LOGIN are
        // not put here, so a new row starts them at 0 even after an earlier registration set the
        // flag on older rows.
        TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(activity, "TEST_LOG.db", null, 1);
        db = dbHelper.getWritableDatabase();

        values.clear();

        values.put("PACK_TYPE", ZsConfig.packType);
        values.put("ON_INIT", isOnInit);
        values.put("ON_CREATE", isOnCreate);
        values.put("ON_START", isOnStart);
        values.put("ON_RESUME", isOnResume);
        Log.v("===zss JRTT insert===", values.toString());
        db.insert("TEST_LOG", null, values);

        db.close();
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
        BaseZHwanCore.sendLog("今日头条 onPause");
    }

    @Override
    public void onStop(Activity activity) {
        return;
    }

    @Override
    public void onDestroy(Activity activity) {
        return;
    }

    @Override
    public void onRestart(Activity activity) {
        return;
    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> data) {
        BaseZHwanCore.sendLog("今日头条----》注册上报");
        BaseZHwanCore.sendLog("IS_REGISTER_SUCCESS: " + data.get("isRegisterSuccess"));
        GameReportHelper.onEventRegister(data.get("registerType"), "1".equals(data.get("isRegisterSuccess")));
        BaseZHwanCore.sendLog("今日头条----》注册上报结束");

        // 测试上传
        if ("1".equals(data.get("isRegisterSuccess"))) {
            isOnRegister = TRIGGERED;

            TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
            db = dbHelper.getWritableDatabase();

            values.clear();
            values.put("ON_REGISTER", isOnRegister);

            db.update("TEST_LOG", values, "PACK_TYPE = ?", new String[]{String.valueOf(ZsConfig.packType)});
            db.close();

            BaseZHwanCore.sendLog("今日头条：注册成功，上报“注册成功”事件");
        } else {
            BaseZHwanCore.sendLog("今日头条：注册失败，上报“注册失败”事件");
        }
    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> data) {
        BaseZHwanCore.sendLog("今日头条----》支付上报" + data.toString());
        // goodNum and goodPrice must be integer strings; a missing or non-numeric value throws
        // NumberFormatException before the flag or the table is touched.
        GameReportHelper.onEventPurchase(data.get("goodDesc"),
                data.get("goodName"),
                data.get("goodID"),
                Integer.parseInt(data.get("goodNum")), // goodNum 是非int类型字段
                data.get("peyType"),
                "¥", true,
                Integer.parseInt(data.get("goodPrice")));
        BaseZHwanCore.sendLog("今日头条----》支付上报结束");

        // 测试上传
        isOnPay = TRIGGERED;

        // ON_PAY is written before the branch below, so the uploaded parameters already show the
        // payment.
        TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        db = dbHelper.getWritableDatabase();

        values.clear();
        values.put("ON_PAY", isOnPay);

        db.update("TEST_LOG", values, "PACK_TYPE = ?", new String[]{String.valueOf(ZsConfig.packType)});
        db.close();

        db = dbHelper.getWritableDatabase();
        // The release pack type deletes its rows instead of uploading them. In the other branch
        // queryTestLogParams reads through its own helper, and the rows stay in place.
        if (ZsConfig.packType == TestLogDatabaseHelper.PACK_TYPE_RELEASE) {
            db.delete("TEST_LOG", "PACK_TYPE = ?", new String[]{String.valueOf(ZsConfig.packType)});
            BaseZHwanCore.sendLog("无需上传，清空埋点数据");
        } else {
            new RequestManager(context).uploadTestLogDataTrack(TestLogDatabaseHelper.queryTestLogParams(context, ZsConfig.packType, LoginInfomayi.gameId, ZsConfig.pkid));
            BaseZHwanCore.sendLog("上传测试埋点……");
        }
        db.close();
    }

    @Override
    public void onCustomEvent(Context context, String EventType, HashMap<String, String> event) {
        return;
    }

    private String decryptAppId (String encryptAppId) {
        return DecryptUtil.decrypt(encryptAppId);
    }

}
