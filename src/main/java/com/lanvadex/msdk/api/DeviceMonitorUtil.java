package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvadex.db.DeviceMonitorBean;
import com.lanvadex.db.DeviceMonitorDao;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * Keeps a record of each login's device in the device_monitor table.
 */
public class DeviceMonitorUtil {

    /**
     * Stores the device uid has just logged in on; imei is the device identifier the SDK reports
     * (kept in the idfa column, the same field iOS fills).
     */
    public static void recordDevice(Context context, String uid, String imei) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The null check covers devices with no telephony service; the operator is then stored as
        // empty.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceMonitorBean bean = new DeviceMonitorBean();
        bean.setUid(uid);
        bean.setDevice(Build.MANUFACTURER + " " + Build.MODEL);
        // This is width by height in the current orientation, e.g. "1080x2340".
        bean.setScreen(metrics.widthPixels + "x" + metrics.heightPixels);
        bean.setAndroidId(new OutilInfo().getZsandroidid(context));
        bean.setIdfa(imei);
        bean.setOsVersion(Build.VERSION.RELEASE);
        // If init is null, the IP is stored empty.
        bean.setIp(ZsPlatform.init == null ? "" : ZsPlatform.init.getWifiIp());
        bean.setMno(telephony == null ? "" : telephony.getSimOperatorName());
        // The time is stored as Unix seconds, as text.
        bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        new DeviceMonitorDao(context).insertDeviceData(bean);
    }
}
