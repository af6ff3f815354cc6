/*
 * Persists SDK data in Android SharedPreferences. The "share_data" file holds generic typed
 * key/value pairs, Java-serialized objects stored as Base64 text, three login history sets and a
 * per-account daily check record; holiday sign-in entries go to a second file and one pending
 * error report to a third. Each history writer reads a string set of JSON objects under a fixed
 * key, drops the entry matching the incoming account, phone or uid, adds a fresh entry and writes
 * the whole set back, and the matching getter parses that set into UserInfoBean objects. Generic
 * put, remove and clear go through the nested helper's asynchronous apply, while the other writers
 * call commit directly. Every method is static and opens its preferences file anew on each call,
 * so the class holds no state besides the helper's cached reflection lookup.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户sdk用户数据
 */
public class SPUtils {
    /**
     * Main preferences file, shared by the generic accessors, the serialized-object methods, the
     * three login history sets and the daily check record.
     */
    public static final String FILE_NAME = "share_data";
    /**
     * Used only by putHolidayUid and getHolidayUid, so clear() on the main file leaves holiday
     * entries in place.
     */
    public static final String FILE_NAME_HOLI = "share_data_holi";

    /**
     * The runtime class of object picks the typed setter. A null object throws
     * NullPointerException at toString. The write is queued through SharedPreferencesCompat.apply
     * rather than committed synchronously.
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type loses its type here: a Double 2.5 is stored as the string "2.5", so
            // it can only be read back with a String default.
            editor.putString(key, object.toString());
        }

        // apply updates the in-memory map at once, so a following get in the same process sees the
        // value even before it reaches disk.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存的数据
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // The default's runtime type selects the getter, so it must match the type used in put;
        // reading a key stored as int with a String default makes SharedPreferences throw
        // ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Reached when defaultObject is null or of any other type, e.g. get(ctx, "k", 2.5d)
        // returns null even after put(ctx, "k", 2.5d) stored "2.5".
        return null;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // Uses the same apply path as put, so the removal is visible in memory immediately.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Wipes everything in the main file, including the login history sets and the check
        // record; the holiday and "sdk_error" files are untouched.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // History sets appear in the map as Set<String> values and serialized objects as Base64
        // strings.
        return sp.getAll();
    }

    /***
     * 保存对象,把序列化后的一个对象以字符串的形式保存到xml，
     *
     * @param context
     * @param key 、
     * @param obj
     * @param <T>
     */
    public static <T> void setPreferences(Context context, String key, T obj) {
        // obj and its fields must be Serializable, otherwise ObjectOutputStream throws
        // NotSerializableException, which the IOException catch below swallows, so nothing is
        // stored.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (obj == null) {
            // Putting a null string deletes the key, so getPreferences then finds the empty
            // default and returns null.
            editor.putString(key, null);
            editor.commit();
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Base64.DEFAULT inserts line breaks; getPreferences decodes with the same flag, which
            // accepts them.
            String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(key, objectStr);
            // commit writes synchronously, unlike put, which uses apply.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or empty, or when decoding fails with IOException or
     * ClassNotFoundException. The cast to T is unchecked, so a type mismatch surfaces as
     * ClassCastException at the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        T obj = null;
        try {
            String objectBase64 = sp.getString(key, "");
            if (TextUtils.isEmpty(objectBase64)) {
                return obj;
            }
            byte[] buffer = Base64.decode(objectBase64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new ObjectInputStream(bais);
            obj = (T) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Resolves Editor.apply by reflection once, when the class is first used, and falls back to
     * commit.
     */
    private static class SharedPreferencesCompat {

        /**
         * Null means the lookup failed, and every call then commits synchronously.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply schedules the disk write asynchronously and returns at once.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached when the lookup failed or invoke threw.
            editor.commit();
        }
    }

    /**
     * 保存最近登录的账号密码
     *
     * @param context
     * @param account
     * @param upwd
     * @param istemp
     */
    public static void putUserToList(Context context, String account, String upwd, boolean istemp) {
        // The bean only carries the values until they are flattened to JSON below; loginTime is
        // the current epoch milliseconds as a decimal string.
        UserInfoBean user = new UserInfoBean();
        user.setAccount(account);
        user.setUpwd(upwd);
        user.setLoginTime("" + new Date().getTime());
        user.setIstemp(istemp);

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> userSet;
        // A missing key and an empty set both start a fresh set.
        if ((userSet = sp.getStringSet("userSet", null)) != null) {
            if (userSet.size() < 1) {
                userSet = new HashSet<String>();
            } else {
                // Edits a copy because Android requires that the set returned by getStringSet not
                // be modified.
                userSet = new HashSet<String>(sp.getStringSet("userSet", new HashSet<String>()));
                Iterator<String> iterator = userSet.iterator();
                while (iterator.hasNext()) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(iterator.next());
                        // Matching by account keeps one entry per account, so saving "a" twice
                        // leaves a single "a" entry with the newer loginTime. An entry that fails
                        // to parse is kept, because the exception is caught per entry.
                        if (user.getAccount().equals(jsonObject.getString("account"))) {
                            iterator.remove();//移除已经存在的旧账号
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            userSet = new HashSet<String>();
        }

        JSONObject jsonObject = new JSONObject();
        try {               // 写入数据
            jsonObject.put("account", user.getAccount());
            jsonObject.put("upwd", user.getUpwd());
            jsonObject.put("loginTime", user.getLoginTime());
            jsonObject.put("istemp", user.getIstemp());
            // The set holds JSON strings, so equality is by exact text; only the removal above
            // stops two entries for one account with different login times.
            userSet.add(jsonObject.toString());//重新加入一个新用户
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editor.putStringSet("userSet", userSet);
        // Replaces the stored set as a whole, synchronously.
        editor.commit();
    }

    /**
     * 获取最近登录的账号密码
     *
     * @param context
     * @return
     */
    public static List<UserInfoBean> getUserToList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns null, not an empty list, when nothing is stored. An entry that cannot be parsed
        // or lacks any of the four fields is skipped.
        Set<String> userSet = new HashSet<String>(sp.getStringSet("userSet", new HashSet<String>()));
        if (userSet.size() < 1) {
            return null;
        }
        Iterator<String> iterator = userSet.iterator();
        List<UserInfoBean> list = new ArrayList<UserInfoBean>();

        while (iterator.hasNext()) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(iterator.next());
                UserInfoBean user = new UserInfoBean();
                user.setAccount(jsonObject.getString("account"));
                user.setUpwd(jsonObject.getString("upwd"));
                user.setLoginTime(jsonObject.getString("loginTime"));
                user.setIstemp(jsonObject.getBoolean("istemp"));
                list.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //进行倒序排列
        Collections.reverse(list);
        // The set's iteration order is arbitrary, and Collections.sort is stable, so the final
        // order comes from UserInfoBean's compareTo; the reverse only decides which of two equal
        // elements comes first.
        Collections.sort(list);
        return list;
    }

    /**
     * 保存手机号和token
     *
     * @param mcontext
     * @param account
     * @param token
     */
    public static void putPhoneToList(Context mcontext, String account, String token) {
        // Only loginTime and istemp are read back from this bean; phone and token go into the JSON
        // straight from the arguments.
        UserInfoBean user = new UserInfoBean();
        user.setPhone(account);
        user.setToken(token);
        user.setLoginTime("" + new Date().getTime());
        user.setIstemp(false);

        SharedPreferences sp = mcontext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        Set<String> phoneSet = sp.getStringSet("phoneSet", null);
        // One try covers the whole update, so an unparseable stored entry throws out of the loop.
        // The new entry is then not added, but the partly filtered copy is still written back
        // below.
        try {
            if (phoneSet != null) {
                if (phoneSet.size() < 1) {
                    phoneSet = new HashSet<String>();
                } else {
                    phoneSet = new HashSet<String>(sp.getStringSet("phoneSet", new HashSet<String>()));
                    Iterator<String> iterator = phoneSet.iterator();
                    while (iterator.hasNext()) {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        // Entries are matched by phone number, and account must be non-null
                        // whenever the set has entries, or equals throws.
                        if (account.equals(jsonObject.getString("phone"))) {
                            iterator.remove();//移除已经存在的旧账号
                        }
                    }
                }
            } else {
                phoneSet = new HashSet<String>();
            }

            JSONObject jsonObject = new JSONObject();
            // 写入数据
            jsonObject.put("phone", account);
            jsonObject.put("token", token);
            jsonObject.put("loginTime", user.getLoginTime());
            jsonObject.put("istemp", user.getIstemp());
            phoneSet.add(jsonObject.toString());//重新加入一个新用户
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Kept under "phoneSet", apart from "userSet", so phone logins and account logins are
        // listed independently.
        editor.putStringSet("phoneSet", phoneSet);
        editor.commit();

    }


    /**
     * 获取手机号和token
     *
     * @param mcontext
     * @return
     */
    public static List<UserInfoBean> getPhoneFromList(Context mcontext) {
        SharedPreferences sp = mcontext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Has the same rules as getUserToList: null when the set is empty, and malformed or
        // incomplete entries skipped.
        Set<String> phoneSet = new HashSet<String>(sp.getStringSet("phoneSet", new HashSet<String>()));
        if (phoneSet.size() < 1) {
            return null;
        }
        List<UserInfoBean> list = new ArrayList<UserInfoBean>();
        Iterator<String> iterator = phoneSet.iterator();
        while (iterator.hasNext()) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(iterator.next());
                UserInfoBean bean = new UserInfoBean();
                bean.setPhone(jsonObject.getString("phone"));
                bean.setToken(jsonObject.getString("token"));
                bean.setLoginTime(jsonObject.getString("loginTime"));
                bean.setIstemp(jsonObject.getBoolean("istemp"));
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //进行倒序排列
        Collections.reverse(list);
        // The order comes from UserInfoBean's compareTo, as in getUserToList.
        Collections.sort(list);
        return list;
    }


    /**
     * 保存最近登录的账号和token
     *
     * @param context
     * @param account
     * @param token
     */
    public static void putAccountTokenToList(Context context, String account, String token) {
        UserInfoBean user = new UserInfoBean();
        user.setAccount(account);
        user.setToken(token);
        user.setLoginTime("" + new Date().getTime());
        user.setIstemp(false);

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores a token rather than a password, under "accountTokenSet", with the same single-try
        // behaviour as putPhoneToList.
        Set<String> userSet = sp.getStringSet("accountTokenSet", null);
        try {
            if (userSet != null) {
                if (userSet.size() < 1) {
                    userSet = new HashSet<String>();
                } else {
                    userSet = new HashSet<String>(sp.getStringSet("accountTokenSet", new HashSet<String>()));
                    Iterator<String> iterator = userSet.iterator();
                    while (iterator.hasNext()) {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        // Keeps one entry per account; account must be non-null when entries
                        // exist.
                        if (account.equals(jsonObject.getString("account"))) {
                            iterator.remove();//移除已经存在的旧账号
                        }
                    }
                }
            } else {
                userSet = new HashSet<String>();
            }

            JSONObject jsonObject = new JSONObject();
            // 写入数据
            jsonObject.put("account", account);
            jsonObject.put("token", token);
            jsonObject.put("loginTime", user.getLoginTime());
            jsonObject.put("istemp", user.getIstemp());
            userSet.add(jsonObject.toString());//重新加入一个新用户
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editor.putStringSet("accountTokenSet", userSet);
        editor.commit();
    }

    /**
     * 获取最近登录的账号和token
     *
     * @param context
     * @return
     */
    public static List<UserInfoBean> getAccountTokenToList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns null when empty and skips malformed entries, like the other history getters.
        Set<String> userSet = new HashSet<String>(sp.getStringSet("accountTokenSet", new HashSet<String>()));
        if (userSet.size() < 1) {
            return null;
        }

        List<UserInfoBean> list = new ArrayList<UserInfoBean>();

        Iterator<String> iterator = userSet.iterator();
        while (iterator.hasNext()) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(iterator.next());
                UserInfoBean user = new UserInfoBean();
                user.setAccount(jsonObject.getString("account"));
                user.setToken(jsonObject.getString("token"));
                user.setLoginTime(jsonObject.getString("loginTime"));
                user.setIstemp(jsonObject.getBoolean("istemp"));
                list.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //进行倒序排列
        Collections.reverse(list);
        // The order comes from UserInfoBean's compareTo.
        Collections.sort(list);
        return list;
    }


    /**
     * Replaces "userSet" with exactly the given list, dropping any stored entry not in it. It
     * writes the same JSON shape as putUserToList, so getUserToList reads the result. An empty
     * list stores an empty set, after which getUserToList returns null.
     */
    public static void putUserList(Context context, List<UserInfoBean> user) {
        Set<String> userSet;
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        userSet = new HashSet<>();
        for (int i = 0; i < user.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {               // 写入数据
                jsonObject.put("account", user.get(i).getAccount());
                jsonObject.put("upwd", user.get(i).getUpwd());
                jsonObject.put("loginTime", user.get(i).getLoginTime());
                jsonObject.put("istemp", user.get(i).getIstemp());
                // Beans with identical fields produce the same string and collapse into a single
                // entry.
                userSet.add(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.putStringSet("userSet", userSet);
        editor.commit();
    }

    /**
     * 保存渠道包签到Uid信息
     *
     * @param mcontext  mcontext
     * @param uidString uid
     * @param key       签到信息
     * @param ischeck   是否已读
     */
    public static void putHolidayUid(Context mcontext, String uidString, String key, boolean
            ischeck) {
        // The holiday entries live in their own file under the key "holiUser".
        SharedPreferences sp = mcontext.getSharedPreferences(FILE_NAME_HOLI, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> uidSet;
        if ((uidSet = sp.getStringSet("holiUser", null)) != null) {
            if (uidSet.size() < 1) {
                uidSet = new HashSet<String>();
            } else {
                uidSet = new HashSet<String>(sp.getStringSet("holiUser", new HashSet<String>()));
                Iterator<String> iterator = uidSet.iterator();
                while (iterator.hasNext()) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(iterator.next());
                        // Keeps one entry per uid; uidString must be non-null when entries exist.
                        if (uidString.equals(jsonObject.getString("uid"))) {
                            iterator.remove();//移除已经存在的旧账号
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            uidSet = new HashSet<String>();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uidString);
            // The key parameter is stored as "holid" and ischeck as "read".
            jsonObject.put("holid", key);
            jsonObject.put("read", ischeck);
            uidSet.add(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putStringSet("holiUser", uidSet);
        editor.commit();
    }


    /**
     * 获取保存的渠道包签到信息
     *
     * @param mcontext mcontext
     * @param uid      uid
     * @return 签到信息的JSON字符串，未找到时为空串
     */
    public static String getHolidayUid(Context mcontext, String uid) {
        String s = "";
        // An empty uid returns "" without opening the file; a null uid throws NullPointerException
        // here.
        if (uid.equals("")) {
            return "";
        }
        SharedPreferences sp = mcontext.getSharedPreferences(FILE_NAME_HOLI, Context
                .MODE_PRIVATE);
        Set<String> uidSet = new HashSet<String>(sp.getStringSet("holiUser",
                new HashSet<String>()));
        if (uidSet.size() < 1) {
            return "";
        }
        Iterator<String> iterator = uidSet.iterator();
        while (iterator.hasNext()) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(iterator.next());
                // There is no break, so if several entries match, the last one in set iteration
                // wins; putHolidayUid normally leaves one per uid.
                if (uid.equals(jsonObject.getString("uid"))) {
                    s = jsonObject.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return s;
    }

    /**
     * 保存登录验证的账号时间粗
     *
     * @param context
     * @param account
     */
    public static void saveCheckBanding(Context context, String account) {
        // A single timestamp serves both the update of old records and the new record.
        long curtimeMillis = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The record is a JSON array string, not a string set.
        String oldStr = sp.getString("account_login_time", "");
        try {
            JSONArray jsonArray = new JSONArray();
            if (oldStr != null && !"".equals(oldStr)) {
                JSONArray sourceArray = new JSONArray(oldStr);
                for (int i = 0; i < sourceArray.length(); i++) {
                    // A non-object element throws ClassCastException, which is caught below, so
                    // nothing is saved.
                    JSONObject jsonObject = (JSONObject) sourceArray.get(i);
                    // Existing records for this account get the new time, and a fresh record is
                    // still appended below, so one more copy is added per call: the first call at
                    // t1 gives [{a,t1}], and a second at t2 gives [{a,t2},{a,t2}]. Records for
                    // other accounts are copied unchanged.
                    if (jsonObject.optString("account").equals(account)) {
                        jsonObject.put("time", curtimeMillis);
                    }
                    jsonArray.put(jsonObject);
                }
            }
            JSONObject json = new JSONObject();
            json.put("account", account);
            json.put("time", curtimeMillis);
            jsonArray.put(json);
            editor.putString("account_login_time", jsonArray.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 是否验证过绑定框
     *
     * @param context
     * @param account
     */
    public static boolean isCheckBanding(Context context, String account) {
        // Only the first record for the account is checked. Because saveCheckBanding rewrites the
        // time of every matching record, that first record holds the latest save. The result is
        // true only if that save fell on the current local calendar day.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String oldStr = sp.getString("account_login_time", "");
        try {
            JSONArray jsonArray = new JSONArray();
            if (oldStr != null && !"".equals(oldStr)) {
                JSONArray sourceArray = new JSONArray(oldStr);
                for (int i = 0; i < sourceArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) sourceArray.get(i);
                    if (jsonObject.optString("account").equals(account)) {
                        // optLong gives 0 for a missing or non-numeric time, which is the 1970
                        // epoch day, so the result is false.
                        return SPUtils.isOneDate(jsonObject.optLong("time"), System
                                .currentTimeMillis());
                    }
                }
            }
        } catch (Exception e) {
            // A malformed stored value gives false, the same as no record.
            return false;
        }
        return false;
    }


    /**
     * 时间戳转日期 yyyyMMdd
     *
     * @param timeStamp
     * @return
     */
    private static String stampToDate(long timeStamp) {
        // Formats in the device's default time zone, so the day boundary is local midnight; a new
        // formatter on each call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(timeStamp);
        return simpleDateFormat.format(date);
    }

    /**
     * 是否是同一天
     *
     * @param date1 date1
     * @param date2 date2
     * @return boolean boolean
     */
    private static boolean isOneDate(long date1, long date2) {
        // Compares calendar dates, not elapsed time: 23:59 and 00:01 on the next day give false,
        // while 00:01 and 23:59 on the same day give true.
        return stampToDate(date1).equals(stampToDate(date2));
    }

    /**
     * 保存sdk error
     *
     * @param sContext
     * @param params
     */
    public static void saveSdkError(Context sContext,
                                    Map<String, String> params) {
        // The "sdk_error" file holds a single pending report, one string per parameter.
        SharedPreferences sdkPreferences = sContext.getSharedPreferences("sdk_error", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sdkPreferences.edit();
        // Merges into the stored keys, so keys absent from params keep their old values; entries
        // with empty or null keys are skipped, and a null value deletes its key.
        for (Map.Entry<String, String> entity : params.entrySet()) {
            if (!TextUtils.isEmpty(entity.getKey())) {
                editor.putString(entity.getKey(), entity.getValue());
            }
        }
        editor.commit();

    }

    /**
     * 获取保存的sdk error
     *
     * @param sContext
     * @return
     */
    public static RequestParams getSdkError(Context sContext) {

        SharedPreferences sdkPreferences = sContext.getSharedPreferences("sdk_error", Context.MODE_PRIVATE);

        String pkid = sdkPreferences.getString("pkid", "");
        String pdata = sdkPreferences.getString("pdata", "");
        String rectime = sdkPreferences.getString("rectime", "");
        String lid = sdkPreferences.getString("lid", "");
        String appid = sdkPreferences.getString("appid", "");
        String sign = sdkPreferences.getString("sign", "");
        String pcid = sdkPreferences.getString("pcid", "");
        String gdata = sdkPreferences.getString("gdata", "");
        String mac = sdkPreferences.getString("mac", "");
        // Returns null only when pkid, pdata and rectime are all empty, which is the state
        // clearSdkError leaves; the other fields alone do not make a report.
        if (TextUtils.isEmpty(pkid) && TextUtils.isEmpty(pdata) &&
                TextUtils.isEmpty(rectime)) {
            return null;
        }

        RequestParams params = new RequestParams();
        params.put("pkid", pkid);
        params.put("pdata", pdata);
        params.put("rectime", rectime);
        params.put("lid", lid);
        params.put("appid", appid);
        params.put("sign", sign);
        params.put("pcid", pcid);
        params.put("gdata", gdata);
        // type is a fixed constant, not read from storage.
        params.put("type", "sdk_error");
        params.put("mac", mac);    //mac地址
        return params;
    }

    /**
     * 清除保存的sdk error
     *
     * @param sContext
     */
    public static void clearSdkError(Context sContext) {
        SharedPreferences sdkPreferences = sContext.getSharedPreferences("sdk_error", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sdkPreferences.edit();
        // Blanking the keys instead of removing them still makes getSdkError return null, through
        // its empty check on pkid, pdata and rectime.
        editor.putString("pkid", "");
        editor.putString("pdata", "");
        editor.putString("rectime", "");
        editor.putString("lid", "");
        editor.putString("appid", "");
        editor.putString("sign", "");
        editor.putString("pcid", "");
        editor.putString("gdata", "");
        // type is blanked here too, though getSdkError never reads it.
        editor.putString("type", "");
        editor.putString("mac", "");
        editor.commit();
    }

}
