/*
 * Builds the form for each backend call and posts it asynchronously. Most calls start from
 * session(), which holds the static uid and token, and add game() fields or login() credentials.
 * post passes the URL through replaceHost and queues send on a three-thread pool, while role
 * events share one thread. send sorts each outcome into success (an HTTP 200 body), error (any
 * other status or an I/O failure) or timeout. It reports the outcome only when a callback was
 * given.
 */
package com.lanvadex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.HostChecker;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's requests to its backend: each is a form POST to a service group's URL (built on
 * OutilString.BASE_DOMAIN and moved by HostChecker.replaceHost), sent off the main thread; the
 * callback, when there is one, runs on the main thread.
 */
public class RequestManager {
    /** Connect and read time limit of every request. */
    static int timeoutMillis = 10000;

    /**
     * Runs up to three requests at once and queues further ones. The threads are daemons, so they
     * do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "RequestManager");
        t.setDaemon(true);
        return t;
    });
    /** Role events go one after another: the backend reads them in the order the game sends them. */
    private static final ExecutorService IN_ORDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RequestManager-role");
        t.setDaemon(true);
        return t;
    });

    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Hex MD5 of the string's UTF-8 bytes, 32 lower-case digits. Every Java platform must provide
     * MD5, so the checked exception is rethrown unchecked.
     */
    public static String getMd5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tries one host per call. A negative retryIndex posts to checkUrl unchanged. An index from 0
     * to domains.length - 1 swaps BASE_DOMAIN for that domain, so with domains {a, b} index 1 uses
     * b. Any higher index sends nothing and calls nothing back. send is called directly, so
     * replaceHost is not applied.
     */
    public void checkHost(String checkUrl, String[] domains, int retryIndex, RequestCallBack callBack) {
        if (retryIndex >= domains.length) return;
        send(retryIndex < 0 ? checkUrl : checkUrl.replace(OutilString.BASE_DOMAIN, domains[retryIndex]),
                new RequestParams(), callBack);
    }

    /**
     * With no callback, the response is dropped once the request finishes.
     */
    public void sendConversionData(String uid, String time, int event) {
        RequestParams p = session();
        p.put("uid", uid);
        p.put("time", time);
        p.put("event", event);
        post(OutilString.API_API + "conversion", p, null);
    }

    /**
     * Register request: the login() fields, plus the agreement sent as "code".
     */
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, String agreement, RequestCallBack callBack, boolean show) {
        RequestParams p = login(init, info);
        p.put("code", agreement);
        post(OutilString.API_USER + "register", p, callBack);
    }

    /**
     * Same register endpoint, without a "code" field.
     */
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, RequestCallBack callBack, boolean show, boolean isPop) {
        post(OutilString.API_USER + "register", login(init, info), callBack);
    }

    /**
     * The login type, tk sent as "code", and token sent as "loginToken" are added to the login()
     * fields.
     */
    public void loginRequest(InitBeanmayi init, LoginInfomayi info, int type, String tk, String token, RequestCallBack callBack, boolean show) {
        RequestParams p = login(init, info);
        p.put("type", type);
        p.put("code", tk);
        p.put("loginToken", token);
        post(OutilString.API_USER + "login", p, callBack);
    }

    public void phoneAuthLogin(LoginInfomayi info, InitBeanmayi init, String token, RequestCallBack callBack) {
        RequestParams p = login(init, info);
        p.put("authToken", token);
        post(OutilString.API_USER + "phoneAuthLogin", p, callBack);
    }

    /**
     * Login statistics go on top of the session and game fields. The login time is turned into
     * text first.
     */
    public void statisticsLoginInfo(InitBeanmayi init, Context context, String pdata) {
        RequestParams p = game(session(), init);
        p.put("pdata", pdata);
        p.put("logintime", String.valueOf(init.getLogintime2()));
        p.put("memory", init.getLoginmemory2());
        p.put("status", init.getStatus());
        post(OutilString.API_USER + "loginInfo", p, null);
    }

    public void statisticsLoginPower(InitBeanmayi init, Context context, String pdata) {
        RequestParams p = game(session(), init);
        p.put("pdata", pdata);
        p.put("status", init.getStatus());
        p.put("oufo", init.getOufo());
        post(OutilString.API_USER + "loginPower", p, null);
    }

    public void getUserAge(Context context, String uid) {
        RequestParams p = session();
        p.put("uid", uid);
        post(OutilString.API_USER + "userAge", p, null);
    }

    public void bindAccountWithDevice(Activity activity, String uid, String token) {
        RequestParams p = device(activity);
        p.put("uid", uid);
        p.put("token", token);
        post(OutilString.API_USER + "bindDevice", p, null);
    }

    public void getAccountByDevice(Activity activity, RequestCallBack callBack) {
        post(OutilString.API_USER + "deviceAccounts", device(activity), callBack);
    }

    public void Smcode(String account, String phone, String deviceId, String type, RequestCallBack callBack, boolean show) {
        RequestParams p = session();
        p.put("account", account);
        p.put("phone", phone);
        p.put("deviceId", deviceId);
        p.put("type", type);
        post(OutilString.API_USER + "sendCode", p, callBack);
    }

    public void Smbangding(String code, String account, String phone, String deviceId, RequestCallBack callBack, boolean show) {
        RequestParams p = session();
        p.put("code", code);
        p.put("account", account);
        p.put("phone", phone);
        p.put("deviceId", deviceId);
        post(OutilString.API_USER + "bindPhone", p, callBack);
    }

    public void findPwd(Context context, String phone, String pwd, String code, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("phone", phone);
        p.put("pwd", pwd);
        p.put("code", code);
        post(OutilString.API_USER + "findPwd", p, callBack);
    }

    public void changePwd(String type, String oldPwd, String newPwd, boolean show, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("type", type);
        p.put("oldPwd", oldPwd);
        p.put("newPwd", newPwd);
        post(OutilString.API_USER + "changePwd", p, callBack);
    }

    public void realname(String name, String idCard, boolean show, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("name", name);
        p.put("idCard", idCard);
        post(OutilString.API_USER + "realname", p, callBack);
    }

    /**
     * Built without session(), so only the account, uid and token given here identify the user.
     */
    public void getOneUserInfo(String account, String uid, String token, String extra, RequestCallBack callBack, boolean show) {
        RequestParams p = new RequestParams();
        p.put("account", account);
        p.put("uid", uid);
        p.put("token", token);
        post(OutilString.API_USER + "userInfo", p, callBack);
    }

    public void ignoreUserLoginDays(InitBeanmayi init) {
        post(OutilString.API_USER + "ignoreLoginDays", game(session(), init), null);
    }

    public void getRegisterPictureInfo(String gameId, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("gid", gameId);
        post(OutilString.API_API + "registerPicture", p, callBack);
    }

    public void getMarqueeMessage(RequestCallBack callBack, boolean show) {
        post(OutilString.API_MESSAGE + "marquee", session(), callBack);
    }

    public void checkComplainReply(RequestCallBack callBack) {
        post(OutilString.API_MESSAGE + "complainReply", session(), callBack);
    }

    public void getRedPacketBenefitsInfo(RequestCallBack callBack) {
        post(OutilString.API_API + "benefitInfo", session(), callBack);
    }

    public void joinBenefit(int activityId, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("activityId", activityId);
        post(OutilString.API_API + "joinBenefit", p, callBack);
    }

    public void getAlipayAccount(RequestCallBack callBack) {
        post(OutilString.API_API + "alipayAccount", session(), callBack);
    }

    public void bindAlipayAccount(String account, String name, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("alipayAccount", account);
        p.put("nickname", name);
        post(OutilString.API_API + "bindAlipay", p, callBack);
    }

    public void getCashOutConfig(int id, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("activityId", id);
        post(OutilString.API_API + "cashOutConfig", p, callBack);
    }

    public void submitCashOut(int id, int amount, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("typeId", id);
        p.put("moneyId", amount);
        post(OutilString.API_API + "cashOut", p, callBack);
    }

    /**
     * Every map entry is added after the session's uid and token.
     */
    public void payRegist(HashMap<String, String> map, RequestCallBack callBack, boolean show) {
        RequestParams p = session();
        for (Map.Entry<String, String> e : map.entrySet()) p.put(e.getKey(), e.getValue());
        post(OutilString.API_PAY + "payRegist", p, callBack);
    }

    /**
     * The order is identified by gameOrder and gid, on top of the session fields.
     */
    public void checkPayStatus(String uid, String gameOrder, String gameId, RequestCallBack callBack) {
        RequestParams p = session();
        p.put("gameOrder", gameOrder);
        p.put("gid", gameId);
        post(OutilString.API_PAY + "payStatus", p, callBack);
    }

    public void sendShareSuccess(boolean success) {
        RequestParams p = session();
        // Sent as the text "1" or "0".
        p.put("success", success ? "1" : "0");
        post(OutilString.API_API + "share", p, null);
    }

    /** The game's role event (createRoleInfo, enterGameView, loginServer, postRoleLevel ...). */
    public void sendRoleInfo(String type, HashMap<String, String> role) {
        // Game fields come from the static ZsPlatform.init, not from an argument. Then the type
        // and every role entry are added.
        RequestParams p = game(session(), ZsPlatform.init);
        p.put("type", type);
        for (Map.Entry<String, String> e : role.entrySet()) p.put(e.getKey(), e.getValue());
        // Uses IN_ORDER instead of the pool, so one role event's request finishes before the next
        // begins.
        send(IN_ORDER, HostChecker.INSTANCE.replaceHost(OutilString.API_API + "roleInfo"), p, null);
    }

    public void uploadTestLogDataTrack(RequestParams params) {
        post(OutilString.API_API + "testLog", params, null);
    }

    /** The logged-in session's uid and token, which the backend needs to know the player. */
    private static RequestParams session() {
        // Read when each request is built, so the values are whatever LoginInfomayi holds at that
        // moment.
        RequestParams p = new RequestParams();
        p.put("uid", LoginInfomayi.zhognshangUid);
        p.put("token", LoginInfomayi.zhognshangToken);
        return p;
    }

    /**
     * Adds the game's identifiers to p and returns the same object, so calls nest as
     * game(session(), init).
     */
    private static RequestParams game(RequestParams p, InitBeanmayi init) {
        p.put("gid", init.getGameid());
        p.put("pkid", init.getPkid());
        p.put("appid", init.getAppid());
        p.put("pid", init.getplatform());
        p.put("cid", init.getchannel());
        p.put("pcid", init.getPcid());
        p.put("aid", init.getAdid());
        p.put("version", init.getversion());
        p.put("imei", init.getImei());
        return p;
    }

    /**
     * Starts without session(), so no uid or token is sent with login and register requests.
     */
    private static RequestParams login(InitBeanmayi init, LoginInfomayi info) {
        RequestParams p = game(new RequestParams(), init);
        p.put("userName", info.getUserName());
        p.put("pwd", info.getPwWord());
        p.put("ip", info.getThisIp());
        p.put("areaid", info.getAreaId());
        p.put("pdata", info.getPdata());
        return p;
    }

    /**
     * Adds the Settings.Secure ANDROID_ID, which identifies the device; since Android 8 it differs
     * per signing key and user.
     */
    private static RequestParams device(Activity activity) {
        RequestParams p = session();
        p.put("deviceId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        return p;
    }

    /**
     * Applies replaceHost before queuing. checkHost skips this step, and sendRoleInfo applies it
     * itself.
     */
    private static void post(String url, RequestParams params, RequestCallBack callBack) {
        send(HostChecker.INSTANCE.replaceHost(url), params, callBack);
    }

    /** Sends the form on a worker thread and hands the outcome to the callback on the main thread. */
    private static void send(final String url, final RequestParams params, final RequestCallBack callBack) {
        send(EXECUTOR, url, params, callBack);
    }

    private static void send(ExecutorService executor, final String url, final RequestParams params, final RequestCallBack callBack) {
        executor.execute(() -> {
            // 0 means success, 1 error and 2 timeout; this picks the callback method at the end.
            int kind;
            String result;
            HttpURLConnection conn = null;
            try {
                // Entries are joined with '&', with keys and values URL-encoded in UTF-8, so a
                // space becomes '+'. A null value is sent as empty, as in "name=a+b&uid=".
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeoutMillis);
                conn.setReadTimeout(timeoutMillis);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is written and its stream closed before getResponseCode, which then
                // sends the request.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Only 200 counts as success. Any other status reports "HTTP " plus the code to
                // onRequestError, without reading the body.
                if (code == HttpURLConnection.HTTP_OK) {
                    kind = 0;
                    result = read(conn.getInputStream());
                } else {
                    kind = 1;
                    result = "HTTP " + code;
                }
            } catch (SocketTimeoutException e) {
                kind = 2;
                result = String.valueOf(e.getMessage());
            } catch (IOException e) {
                kind = 1;
                result = e.toString();
            } finally {
                if (conn != null) conn.disconnect();
            }
            // Without a callback the outcome is dropped here, still on the worker thread.
            if (callBack == null) return;
            final int k = kind;
            final String r = result;
            // Hands the outcome to the main looper, so callbacks may touch views.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (k == 0) callBack.onRequestSuccess(r);
                else if (k == 1) callBack.onRequestError(r);
                else callBack.onRequestTimeout(r);
            });
        });
    }

    /**
     * Reads to the end of the stream and decodes as UTF-8, whatever charset the response declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
