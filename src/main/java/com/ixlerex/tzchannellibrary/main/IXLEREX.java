/*
 * A process-wide singleton connects the game to the ZSwanCore SDK. onCreate must run first: it
 * initializes the SDK and registers the single TgPlatFormListener that receives init, login, pay,
 * account-switch, exit and logout results. A successful init starts login automatically. Login and
 * account-change results cache the uid and token, which SDKPay reads when it builds orders.
 * Results for the game go to the ISDKListener passed to setListener. Pay results travel through
 * the payListener adapter that each pay() call replaces. The lifecycle methods at the end forward
 * to ZSwanCore.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.ixlerex.tzchannellibrary.channelsdk.SDKExit;
import com.ixlerex.tzchannellibrary.channelsdk.SDKLogin;
import com.ixlerex.tzchannellibrary.channelsdk.SDKPay;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IExitListener;
import com.ixlerex.tzchannellibrary.channelsdk.listener.ILoginListener;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IPayListener;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IXLEREX {
    /**
     * Created on the first getInstance call and reused for the rest of the process, so every
     * activity shares one cached user and one listener.
     */
    private static IXLEREX instance;
    /**
     * userId and token are written by the login and account-change callbacks and cleared on
     * logout; SDKPay copies them into every order.
     */
    private String userId;
    private String token;
    private String CP_ID;
    /**
     * Several SDK callbacks call this without a null check, so setListener must run before those
     * results arrive.
     */
    private ISDKListener listener;
    /**
     * Holds the adapter from the most recent pay() call; payCallback forwards to it, so a pay
     * result needs a prior pay() call.
     */
    private IPayListener payListener;

    public static IXLEREX getInstance() {
        if (instance == null) {
            instance = new IXLEREX();
        }
        return instance;
    }

    /**
     * 注册回调
     */
    public void setListener(ISDKListener listener) {
        this.listener = listener;
    }

    /**
     * 获取用户信息
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获取用户信息
     */
    public String getToken() {
        return token;
    }

    /**
     * CPID
     */
    public String getCP_ID() {
        return CP_ID;
    }

    /**
     * 调用登录
     */
    public void Login(final Activity activity) {
        // The login result the game sees comes from LoginCallback in onCreate. If this listener is
        // called, it caches the values the same way before it notifies the game.
        SDKLogin.ucSdkLogin(activity, new ILoginListener() {
            @Override
            public void LoginSuccess(String uid, String token, String passport) {
                userId = uid;
                // The qualified name is needed because the parameter token hides the field of the
                // same name.
                IXLEREX.this.token = token;
                if (listener != null) {
                    listener.LoginSuccess(uid, IXLEREX.this.token, passport);
                }
            }

            @Override
            public void LoginFail(String jsonString, int status) {
                if (listener != null) {
                    listener.LoginFail(jsonString, status);
                }
            }
        });
    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity) {
        // The outcome arrives in ChangeAccountCallback, which caches the new uid and token and
        // reports them as a fresh LoginSuccess.
        ZSwanCore.getInstance().changeAccount(activity);
    }

    /**
     * 角色升级
     */
    public void roleUpgrade(Activity activity, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            HashMap<String, String> map = new HashMap<>();
            // Keys are renamed for the SDK: role_nick becomes rolename, level becomes roleLevel
            // and vip_level becomes vip; missing keys become "".
            map.put("serverId", jsonObject.optString("server_id"));
            map.put("serverName", jsonObject.optString("server_name"));
            map.put("roleid", jsonObject.optString("role_id"));
            map.put("rolename", jsonObject.optString("role_nick"));
            map.put("roleLevel", jsonObject.optString("level"));
            map.put("roleCTime", jsonObject.optString("create_role_time"));
            // The modification time is the current Unix time in whole seconds as a string; for
            // example, 12345678 ms divided by 1000 gives "12345".
            map.put("roleLevelMTime", (System.currentTimeMillis() / 1000) + "");
            map.put("vip", jsonObject.optString("vip_level"));
            ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付
     */
    public void pay(Activity activity, String jsonString) {
        // The assignment inside the argument stores the new adapter before SDKPay calls the SDK,
        // so payCallback can reach it; a later pay() replaces it, and only the newest adapter gets
        // results.
        SDKPay.pay(activity, jsonString, payListener = new IPayListener() {
            @Override
            public void PaySuccess(String s) {
                listener.PaySuccess(s);
            }

            @Override
            public void PayFail(String s) {
                // The SDK's message is dropped; the game always receives an empty message and code
                // 1005 for any failure.
                listener.PayFail("", 1005);
            }

            @Override
            public void PayCancel(String s) {
                listener.PayCancel();
            }

            @Override
            public void CallCarrierPay(String s) {
                listener.CallCarrierPay();
            }
        });
    }

    /**
     * 上报用户数据
     */
    public void reportUserData(Context context, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // is_reg picks the report sequence. A value of 1 (new role) sends createRoleInfo, then
            // enterGameView, loginServerBefore and loginServer. A value of 0 sends only the last
            // three. optInt returns 0 when the key is missing, so a missing flag counts as an
            // existing role, and a value such as 2 sends nothing.
            int reportType = jsonObject.optInt("is_reg");
            if (reportType == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("serverId", jsonObject.optString("server_id"));
                map.put("serverName", jsonObject.optString("server_name"));
                map.put("roleid", jsonObject.optString("role_id"));
                map.put("rolename", jsonObject.optString("role_nick"));
                map.put("roleLevel", jsonObject.optString("level"));
                map.put("roleCTime", jsonObject.optString("create_role_time"));
                // For a newly created role, the level-change time is set to the creation time; the
                // existing-role branch uses the current time instead.
                map.put("roleLevelMTime", jsonObject.optString("create_role_time"));
                map.put("vip", jsonObject.optString("vip_level"));
                // The same map instance goes with each of the four events, in this order.
                ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", map);
                ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", map);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", map);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServer", map);
            } else if (reportType == 0) {
                HashMap<String, String> map = new HashMap<>();
                map.put("serverId", jsonObject.optString("server_id"));
                map.put("serverName", jsonObject.optString("server_name"));
                map.put("roleid", jsonObject.optString("role_id"));
                map.put("rolename", jsonObject.optString("role_nick"));
                map.put("roleLevel", jsonObject.optString("level"));
                map.put("roleCTime", jsonObject.optString("create_role_time"));
                // An existing role that enters the game reports the current time in seconds as its
                // level-change time.
                map.put("roleLevelMTime", (System.currentTimeMillis() / 1000) + "");
                map.put("vip", jsonObject.optString("vip_level"));
                ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", map);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", map);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServer", map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void goodMiss(String string) {
    }

    public boolean goodsLssue(String string) {
        // Forwards the argument as the middle value, with a fixed string first and an empty third
        // value, and reports true whatever the listener does.
        listener.goodsLssue("vivo", string, "");
        return true;
    }

    public void onBackPressed(final Activity activity) {
        // The exit dialog's answer is handled by ExitCallback, which kills the process on
        // confirmation.
        SDKExit.sdkExit(activity, new IExitListener() {
            @Override
            public void exitListener() {
                listener.exit();
            }
        });
    }

    public void onCreate(final Activity activity) {
        // The listener registered here is the only path for SDK results, so calling onCreate again
        // registers a new listener that holds the newer activity.
        ZSwanCore.getInstance().init(activity,"151", new TgPlatFormListener() {
            @Override
            public void InitCallback(int i, Bundle bundle) {
                // Only code 1 starts login automatically; any other init code gets no reaction, so
                // the game is not told of it.
                if (i == 1) {
                    Login(activity);
                }
            }

            @Override
            public void payCallback(int i, Bundle bundle) {
                // 1 is paid; otherwise the dialogs' errorMessage tells a cancel from a failure.
                String msg = bundle.getString("errorMessage", "");
                if (i == 1) {
                    payListener.PaySuccess(msg);
                } else if ("支付取消".equals(msg)) {
                    payListener.PayCancel(msg);
                } else {
                    payListener.PayFail(msg);
                }
            }

            @Override
            public void LoginCallback(int code, Bundle bundle) {
                if (code == 1) {
                    // A success overwrites any previously cached user and reports passport as "".
                    // Any other code is reported as LoginFail with a fixed message and the SDK's
                    // code.
                    userId = bundle.getString("uid");
                    token = bundle.getString("token");
                    listener.LoginSuccess(userId, token, "");
                } else {
                    listener.LoginFail("登录失败", code);
                }
            }

            @Override
            public void ChangeAccountCallback(int code, Bundle bundle) {
                // Codes other than 1 are ignored, so the previously cached uid and token stay in
                // place.
                if (code == 1) {
                    userId = bundle.getString("uid");
                    token = bundle.getString("token");
                    listener.LoginSuccess(userId, token, "");
                }
            }

            @Override
            public void ExitCallback(int code, Bundle bundle) {
                if (code == 1) {
                    // On confirmation the whole process ends at once through System.exit(0),
                    // without finishing activities; other codes leave the game running.
                    System.exit(0);
                }
            }

            @Override
            public void LoginOutCallback(int code, Bundle bundle) {
                // On logout the cached uid and token are dropped and the game is told it is no
                // longer logged in, then login restarts.
                userId = null;
                token = null;
                listener.LoginFail("已退出登录", code);
                // Login is restarted with the activity captured when onCreate ran.
                Login(activity);
            }
        });
    }

    public void sdkInit(Application application) {
    }

    /**
     * The lifecycle hooks from here on forward to ZSwanCore without passing the activity; onPause
     * forwards nothing.
     */
    public void onStart(Activity activity) {
        ZSwanCore.getInstance().onStart();
    }

    public void onPause(Activity activity) {

    }

    public void onResume(Activity activity) {
        ZSwanCore.getInstance().onResume();
    }

    public void onStop(Activity activity) {
        ZSwanCore.getInstance().onStop();
    }

    public void onDestroy(Activity activity) {
        ZSwanCore.getInstance().onDestroy();
    }

    public void onRestart(Activity activity) {
        ZSwanCore.getInstance().onRestart();
    }

    /**
     * These are protected, so SDKBaseActivity can reach them because it is in the same package.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    protected void onNewIntent(Intent intent) {
        ZSwanCore.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ZSwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * This overload ignores the activity and behaves exactly like the single-argument version.
     */
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
