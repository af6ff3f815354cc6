/*
 * Static helpers shared by the SDK: resource lookup by name, assets properties, the pdata device
 * JSON, RSA and MD5 encoding, random credentials and the saved session. setLoginInfo and
 * getUserInfo share one private SharedPreferences file, where an empty uid reads back as no
 * session. Several helpers return a fallback instead of throwing: empty Properties, an empty
 * string from either encoder, or the JSON fields added before an error. randomAlphanumeric draws
 * from one SecureRandom shared by every caller.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import javax.crypto.Cipher;

public class OutilTool {
    /** The backend's RSA public key; passwords are sent encrypted with it. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6VSdBowSLg1zVX96RwTDqKvwcPhR63tsJN+FNYbnHXAqMFvaMIRpJuHkgIadbsmwEQrqrheR8zIjkqdCSaaAHxuaqjGFa0gPBY0PoEQZ3Dt94wLGFn5CmsGq0WBLMmKXg/zkqM1kHVkXFiwPdZomAiNdHNmx+4E2BJ7Wt0EuZKQIDAQAB";
    private static final String USER_INFO = "zs_user_info";
    private static final Random RANDOM = new SecureRandom();

    /**
     * Returns 0 when no resource of that name and type exists in the given package, so callers
     * must treat 0 as not found.
     */
    public static int getIdByName(String name, String type, String packageName, Context context) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getIdByName(String name, String type, Context context) {
        return getIdByName(name, type, context.getPackageName(), context);
    }

    /** Reads an assets properties file; a missing file gives empty properties. */
    public static Properties readProperties(Context context, String file) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream even when loading fails; a missing file
        // throws from open and is caught below.
        try (InputStream in = context.getAssets().open(file)) {
            // Reading through a UTF-8 reader keeps non-Latin values intact, where Properties.load
            // on a bare InputStream would decode as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /** The device figures sent with a login as "pdata". */
    public static String addcommantinfo(Context context, String wifiIp, String version) {
        JSONObject jo = new JSONObject();
        // A JSONException keeps the keys put so far, so the result may lack later fields but is
        // still a JSON object string.
        try {
            jo.put("ip", wifiIp);
            jo.put("sdkver", version);
            jo.put("model", Build.MODEL);
            jo.put("osver", Build.VERSION.RELEASE);
            jo.put("did", new OutilInfo().getZsandroidid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public static String encryptByPublic(String content) {
        try {
            // Decodes the Base64 X.509 key on every call; PKCS#1 v1.5 padding limits the plaintext
            // to the key's modulus size minus 11 bytes, and longer input throws.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptionMD5(String content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff widens the signed byte to 0..255 so %02x gives exactly two lowercase
                // hex digits, e.g. byte -1 becomes ff; the 16 digest bytes yield 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Memory available, in MB. */
    public static String getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes; integer division by 1048576 floors, e.g. 1,610,612,735 bytes gives
        // 1535.
        return String.valueOf(info.availMem / (1024 * 1024));
    }

    /** A new account name for a first-use registration. */
    public static String getSystemAccount() {
        return randomAlphanumeric(10);
    }

    /** A new password for a first-use registration. */
    public static String getSystemPwd() {
        return randomAlphanumeric(8);
    }

    public static Activity getTopActivityInstance() {
        return ZSwanCore.getInstance().getActivity();
    }

    /** The session saved by setLoginInfo, or null when none is saved. */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        // An empty uid, including one cleared by setLoginInfo with empty strings, means no
        // session; the other missing fields read back as empty strings.
        if (TextUtils.isEmpty(uid)) return null;
        return new UserInfo(sp.getString("type", ""), uid, sp.getString("token", ""), sp.getString("account", ""));
    }

    public static void setLoginInfo(Context context, String type, String uid, String token, String account) {
        context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit()
                .putString("type", type).putString("uid", uid).putString("token", token)
                .putString("account", account).apply();
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String mapToJson(HashMap<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /** Four lowercase letters, then digits. */
    public static String randomAlphanumeric(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Positions 0 to 3 are letters and the rest digits, so length 10 gives four letters
            // plus six digits (e.g. kqzb483920), length 3 gives only letters, and 0 gives an empty
            // string.
            sb.append(i < 4 ? (char) ('a' + RANDOM.nextInt(26)) : (char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    public static void showTost_zs(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
