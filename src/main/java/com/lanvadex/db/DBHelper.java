/*
 * Opens the SDK's SQLite database at version 1 and, on first open, creates its three tables: pay
 * records, device snapshots and conversion events.
 */
package com.lanvadex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvadex.means.OutilTool;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "db_ry_sdk", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_jrtt_pay (_id integer primary key ,orderId,goodDes,goodName,goodId,goodNum,payType,money,createTime)");
        // The md5 default is a literal fixed when this statement runs, the hash of the current
        // time, so every row inserted without an md5 gets that same value.
        db.execSQL("create table if not exists device_monitor (id integer primary key autoincrement, uid text, device text, screen text, android_id text, idfa text, os_version text, ip text, mno text, time text, flag integer default 0, md5 text default '" + OutilTool.encryptionMD5(String.valueOf(System.currentTimeMillis())) + "')");
        db.execSQL("create table if not exists conversion_event (id integer primary key autoincrement, uid text, event integer, time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
