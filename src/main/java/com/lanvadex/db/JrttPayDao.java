/*
 * Saves pay records to tb_jrtt_pay, lists the newest of them, and deletes them by order id. Saving
 * stamps createTime with the current time. Listing returns at most 20 rows, newest first by that
 * time. Deleting removes every row whose orderId matches.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

import java.util.ArrayList;
import java.util.List;

public class JrttPayDao {
    private DBHelper dbHelper = null;
    private String tableName = "tb_jrtt_pay";

    public JrttPayDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    public List<JrttPayBean> getJrttPayDatas() {
        List<JrttPayBean> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest 20 by createTime; for example, with 25 rows the 5 oldest are not returned.
        String sql = "select * from " + tableName + " order by createTime desc limit 20";
        Cursor cursor = db.rawQuery(sql, null);
        // Columns are read by position, which follows the CREATE TABLE order: _id, orderId,
        // goodDes, goodName, goodId, goodNum, payType, money, createTime. Reordering the table
        // breaks this mapping.
        while (cursor.moveToNext()) {
            JrttPayBean bean = new JrttPayBean();
            bean.set_id(cursor.getInt(0));
            bean.setOrderId(cursor.getString(1));
            bean.setGoodDes(cursor.getString(2));
            bean.setGoodName(cursor.getString(3));
            bean.setGoodId(cursor.getString(4));
            bean.setGoodNum(cursor.getInt(5));
            bean.setPayType(cursor.getString(6));
            bean.setMoney(cursor.getInt(7));
            bean.setCreateTime(cursor.getLong(8));
            BaseZHwanCore.sendLog("------------------------>" + bean.getCreateTime());
            list.add(bean);
        }
        BaseZHwanCore.sendLog(list.toString());
        cursor.close();
        return list;
    }

    public void saveJrttPayData(JrttPayBean bean) {
        BaseZHwanCore.sendLog(bean.toString());
        // Any exception while opening or writing is caught and only logged, so callers cannot tell
        // whether the row was saved.
        try {
            BaseZHwanCore.sendLog("保存上报数据开始...");
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("orderId", bean.getOrderId());
            values.put("goodDes", bean.getGoodDes());
            values.put("goodName", bean.getGoodName());
            values.put("goodId", bean.getGoodId());
            values.put("goodNum", bean.getGoodNum());
            values.put("payType", bean.getPayType());
            values.put("money", bean.getMoney());
            // Taken from the clock at save time, not from the bean; this is the value
            // getJrttPayDatas sorts on.
            values.put("createTime", System.currentTimeMillis());
            db.insert(tableName, null, values);
            values.clear();
            db.close();
            BaseZHwanCore.sendLog("保存上报数据完成");
        } catch (Exception e) {
            BaseZHwanCore.sendLog("保存上报数据发生异常...");
        }
    }

    public void deleteJrttPayData(String orderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = "delete from " + tableName + " where orderId = ?";
            // The order id is bound as a parameter, and every row with a matching orderId is
            // deleted.
            db.execSQL(sql, new Object[]{orderId});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
