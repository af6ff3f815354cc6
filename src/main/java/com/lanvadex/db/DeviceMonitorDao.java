/*
 * Stores device snapshots in the device_monitor table and reads them back. Each insert leaves flag
 * at its default 0 and md5 at the table default; resetAllFlag later marks every row still at 0 as
 * 1. queryLastDeviceData builds on queryAllDeviceData, so it loads every row to return one. Each
 * method opens the database and closes it before returning.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

import java.util.ArrayList;
import java.util.List;

public class DeviceMonitorDao {

    private final String table = "device_monitor";
    private final DBHelper dbHelper;

    /**
     * 通过构造器，实例创建一个DBHelper对象
     */
    public DeviceMonitorDao(Context context) {
        // 先新建一个DBHelper对象
        dbHelper = new DBHelper(context);
    }

    /**
     * flag and md5 are not written, so a new row gets flag 0 and the shared md5 default from
     * DBHelper; null bean fields are stored as SQL NULL.
     */
    public void insertDeviceData(DeviceMonitorBean userData) {
        BaseZHwanCore.sendLog("DEVICE_INSERT: " + userData.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", userData.getUid());
        values.put("device", userData.getDevice());
        values.put("screen", userData.getScreen());
        values.put("android_id", userData.getAndroidId());
        values.put("idfa", userData.getIdfa());
        values.put("os_version", userData.getOsVersion());
        values.put("ip", userData.getIp());
        values.put("mno", userData.getMno());
        values.put("time", userData.getTime());
        db.insert(table, null, values);
        values.clear();
        db.close();
    }

    /**
     * Returns rows in cursor order with no ORDER BY, and an empty list, not null, when the table
     * has no rows. Unlike insert, this also reads flag and md5.
     */
    public List<DeviceMonitorBean> queryAllDeviceData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, null,
                null,
                null,
                null, null, null);
        List<DeviceMonitorBean> resultData = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                DeviceMonitorBean bean = new DeviceMonitorBean();
                bean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bean.setDevice(cursor.getString(cursor.getColumnIndex("device")));
                bean.setScreen(cursor.getString(cursor.getColumnIndex("screen")));
                bean.setAndroidId(cursor.getString(cursor.getColumnIndex("android_id")));
                bean.setIdfa(cursor.getString(cursor.getColumnIndex("idfa")));
                bean.setOsVersion(cursor.getString(cursor.getColumnIndex("os_version")));
                bean.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                bean.setMno(cursor.getString(cursor.getColumnIndex("mno")));
                bean.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                bean.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                resultData.add(bean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultData;
    }

    public DeviceMonitorBean queryLastDeviceData() {
        DeviceMonitorBean result = null;
        List<DeviceMonitorBean> deviceMonitorBeans = queryAllDeviceData();
        // Takes the final element, for example the third of three returned rows; the result stays
        // null for an empty table.
        if (deviceMonitorBeans != null && !deviceMonitorBeans.isEmpty()) {
            result = deviceMonitorBeans.get(deviceMonitorBeans.size() - 1);
        }
        return result;
    }

    public void resetAllFlag() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("flag", 1);
        // Only rows with flag 0 change; for example, rows with flags 0, 1, 0 become 1, 1, 1.
        db.update(table, values, "flag = ?", new String[]{"0"});
        db.close();
    }
}
