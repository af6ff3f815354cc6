/*
 * Keeps a local SQLite table of flags, one set per pack type, that record which lifecycle and
 * event hooks have fired, and turns those flags into upload parameters. The helper creates the
 * single TEST_LOG table the first time the file is opened. queryTestLogParams opens its own read
 * connection, reads the rows for one pack type and closes everything. It then adds device and app
 * identifiers to the result. Writers use their own helper instances on the same TEST_LOG.db file.
 */
package com.soldano.report.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;

public class TestLogDatabaseHelper extends SQLiteOpenHelper {
    private static final String CREATE_TABLE_TEST_LOG = "CREATE TABLE TEST_LOG ("
            + "PACK_TYPE INTEGER DEFAULT 0, "
            + "ON_INIT INTEGER DEFAULT 0, "
            + "ON_CREATE INTEGER DEFAULT 0, "
            + "ON_START INTEGER DEFAULT 0, "
            + "ON_RESUME INTEGER DEFAULT 0, "
            + "ON_REGISTER INTEGER DEFAULT 0, "
            + "ON_PAY INTERGER DEFAULT 0, "
            + "ON_THIRD_LOGIN INTERGER DEFAULT 0"
            + ")";
    /**
     * Public and not final, so it can be reassigned at runtime; JrttReport compares the configured
     * pack type against it to choose between clearing the rows and uploading them.
     */
    public static int PACK_TYPE_RELEASE = -1;
    /**
     * Left at the int default of 0.
     */
    public static int PACK_TYPE_CP;

    public TestLogDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TEST_LOG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Each loop pass overwrites the locals, so with duplicate rows the last row the cursor returns
     * wins; with no matching row every flag is sent as 0. For example, rows with ON_RESUME 1 then
     * 0 yield onResume 0.
     */
    public static RequestParams queryTestLogParams(Context context, int PACKTYPE, String gid, String pkid) {
        TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.query("TEST_LOG", null, "PACK_TYPE = ?",
                new String[]{String.valueOf(PACKTYPE)}, null, null, null);

        int ON_INIT = 0;
        int ON_CREATE = 0;
        int ON_START = 0;
        int ON_RESUME = 0;
        int ON_REGISTER = 0;
        int ON_PAY = 0;
        int ON_THIRD_LOGIN = 0;

        if (cursor.moveToFirst()) {
            do {
                ON_INIT = cursor.getInt(cursor.getColumnIndex("ON_INIT"));
                ON_CREATE = cursor.getInt(cursor.getColumnIndex("ON_CREATE"));
                ON_START = cursor.getInt(cursor.getColumnIndex("ON_START"));
                ON_RESUME = cursor.getInt(cursor.getColumnIndex("ON_RESUME"));
                ON_REGISTER = cursor.getInt(cursor.getColumnIndex("ON_REGISTER"));
                ON_PAY = cursor.getInt(cursor.getColumnIndex("ON_PAY"));
                ON_THIRD_LOGIN = cursor.getInt(cursor.getColumnIndex("ON_THIRD_LOGIN"));
            } while (cursor.moveToNext());
        }

        // Both are closed before the parameters are built, so nothing below touches the database.
        cursor.close();
        sqLiteDatabase.close();

        RequestParams params = new RequestParams();
        params.put("packType", PACKTYPE);
        params.put("onInit", ON_INIT);
        params.put("onCreate", ON_CREATE);
        params.put("onStart", ON_START);
        params.put("onResume", ON_RESUME);
        params.put("onThirdLogin", ON_THIRD_LOGIN);
        params.put("onRegister", ON_REGISTER);
        params.put("onPay", ON_PAY);
        params.put("gid", gid);
        params.put("pkid", pkid);
        // The device identifiers are read at call time from the Android secure settings and the
        // platform init object, not from the table.
        params.put("did", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("idfa", ZsPlatform.init.getImei());
        params.put("appName", OutilTool.getAppName(context));
        params.put("targetSdkVersion", context.getApplicationInfo().targetSdkVersion);

        // The whole parameter set, device identifiers included, goes to logcat at info level.
        Log.i("===zss===", params.toString());

        return params;
    }

}
