/*
 * Writes conversion events into the conversion_event table and reads back the last one, opening
 * the database for each call and closing it before returning.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

public class ConversionEventDao {

    private final String table = "conversion_event";
    private final DBHelper dbHelper;

    /**
     * 通过构造器，实例创建一个DBHelper对象
     */
    public ConversionEventDao(Context context) {
        // 先新建一个DBHelper对象
        dbHelper = new DBHelper(context);
    }

    /**
     * Supplies only uid, event and time; SQLite assigns the id column through autoincrement.
     */
    public void insertEventData(ConversionEventBean userData) {
        BaseZHwanCore.sendLog("EVENT_INSERT: " + userData.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", userData.getUid());
        values.put("event", userData.getEvent());
        values.put("time", userData.getTime());
        db.insert(table, null, values);
        values.clear();
        db.close();
    }

    /**
     * Reads the whole table with no ordering and returns the row the cursor reaches last, or null
     * when the table is empty.
     */
    public ConversionEventBean queryLastEvent() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, null,
                null,
                null,
                null, null, null);
        ConversionEventBean bean = null;
        if (cursor.moveToLast()) {
            bean = new ConversionEventBean();
            bean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            bean.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
            bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
        }
        cursor.close();
        db.close();
        return bean;
    }

}
