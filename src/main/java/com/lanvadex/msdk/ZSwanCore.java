/*
 * Runs the SDK for one game activity through a single shared instance. init must come first: it
 * loads the assets config, publishes the InitBeanmayi in ZsPlatform.init, covers the screen with a
 * welcome page and starts reporting, then checkNetwork, checkPermissions and initDone lead to the
 * game's InitCallback(1). login and changeAccount open a login dialog chosen by loginStyle and
 * pass this object as its RealNameSingleListener, so onCallback_success receives each login and
 * each real-name answer, may hold the login until the real name is given, and hands it on through
 * loginDone.
 */
package com.lanvadex.msdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyBaseDialog;
import com.bravaRa.view.RyConversionLoginDialog;
import com.bravaRa.view.RyConversionPhoneLoginDialog;
import com.bravaRa.view.RyLoginDialog;
import com.bravaRa.view.RyPayWebDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.RyTraditionalLoginDialog;
import com.bravaRa.view.com.RyAlertDialog;
import com.bravaRa.view.com.RyAntiAddictionSystemDialog;
import com.bravaRa.view.com.RyBandingPhoneDialog;
import com.bravaRa.view.com.RyPermissionDialog;
import com.bravaRa.view.com.RyUserCenterDialog;
import com.bravaRa.view.com.Ry_TestView;
import com.bravaRa.view.com.Ry_WelcomePage;
import com.bravaRa.view.com.dialog.RySdkNetworkErrorDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.MiitHelper;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.HostChecker;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RedPacketBenefitsData;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ZsReport;
import com.soldano.report.db.TestLogDatabaseHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * The SDK's core: started by the game's activity, it reads the config, fills ZsPlatform.init,
 * opens the SDK's dialogs and hands their results to the game's TgPlatFormListener.
 */
public class ZSwanCore extends BaseZHwanCore implements RealNameSingleListener {
    /** Request code of the permissions asked for at start. */
    public static final int REQUEST_START_PERMISSIONS = 100;
    /** Request code of the storage permission asked for to save the account's picture. */
    public static final int REQUEST_SAVE_IMAGE = 999;

    private static ZSwanCore instance;

    /**
     * Set by init and replaced on every login or changeAccount call, so dialogs, permission
     * requests and lifecycle forwarding use the most recently passed activity.
     */
    private Activity activity;
    private TgPlatFormListener listener;
    private RequestManager requestManager;
    /**
     * Loaded in init; openLogin reads loginStyle and phone_auth_package from it, so init must run
     * before login or changeAccount.
     */
    private Properties config;
    private final ZsPlatform zsPlatform = new ZsPlatform();
    private Ry_WelcomePage welcomePage;
    private Ry_TestView testView;
    /**
     * The register dialog waiting for the storage permission before saving its picture; cleared
     * once the image is saved.
     */
    private Dialog pendingImageDialog;
    /** A login held back until the required real name is given, and its callback code. */
    private Bundle pendingLogin;
    private int pendingLoginCode;

    public static synchronized ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public void init(Activity activity, String gameId, TgPlatFormListener listener) {
        this.activity = activity;
        this.listener = listener;
        config = OutilTool.readProperties(activity, OutilString.CONFIG_FILE);
        InitBeanmayi init = new InitBeanmayi();
        // A gameid in the config overrides the one the game passes in; a missing config file gives
        // empty Properties, so every lookup falls back to its default.
        init.setGameid(config.getProperty("gameid", gameId));
        init.setPkid(config.getProperty("pkid", ""));
        init.setAppid(config.getProperty("appid", ""));
        init.setAdid(config.getProperty("adid", ""));
        init.setchannel(config.getProperty("channel", ""));
        init.setplatform(config.getProperty("platform", ""));
        init.setPcid(config.getProperty("pcid", ""));
        init.setarea(config.getProperty("area", ""));
        init.setversion(config.getProperty("version", ""));
        // Integer.parseInt throws NumberFormatException on a non-numeric test or packType value,
        // stopping init.
        init.setTest(Integer.parseInt(config.getProperty("test", "0")));
        int ip = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        init.setWifiIp((ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff));
        // Published before anything else reads ZsPlatform.init; the dialogs and pay take it from
        // there.
        ZsPlatform.init = init;
        ZsConfig.pkid = init.getPkid();
        ZsConfig.packType = Integer.parseInt(config.getProperty("packType", "-1"));
        DomainConfig.INSTANCE.setDomains(config.getProperty("domains"));
        // SPUtils.get returns the stored value or the default true, cast to boolean; this flag
        // decides whether loginStyle 5 opens registration or account login.
        isFirstUserApp = (boolean) SPUtils.get(activity, "isFristRyUser", true);
        requestManager = new RequestManager(activity);
        sendLog("init: gameid=" + init.getGameid() + " pkid=" + init.getPkid() + " &appid=" + init.getAppid());

        welcomePage = new Ry_WelcomePage(activity);
        // -1 by -1 is MATCH_PARENT both ways, so the welcome page covers the game until initDone
        // removes it.
        activity.addContentView(welcomePage, new ViewGroup.LayoutParams(-1, -1));
        // Any packType other than the release value shows the test view on top of the welcome
        // page.
        if (ZsConfig.packType != TestLogDatabaseHelper.PACK_TYPE_RELEASE) {
            showTestView();
        }
        ZsReport.getInstance().onCreate(activity);
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                // Arrives through the callback, possibly after init returns, so code reading the
                // imei early may find it unset.
                ZsPlatform.init.setImei(ids);
            }
        }).getDeviceIds(activity);
        activity.startService(new Intent(activity, HeartbeatService.class));
        ConversionMonitor.INSTANCE.recordEvent(activity, "", ConversionEventBean.OPEN);
        // Last step of init: the rest of start-up continues through checkNetwork, checkPermissions
        // and initDone, possibly after user input.
        checkNetwork();
    }

    /** With a network, goes on to the permissions; without, offers a retry. */
    private void checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            // The host check starts before the permission step, so it runs while the player
            // answers the permission prompt; getActiveNetworkInfo gives null, treated as offline,
            // when there is no network.
            HostChecker.INSTANCE.checkHost(requestManager);
            checkPermissions();
            return;
        }
        // A one-element array lets the click listener refer to the dialog, which is only assigned
        // after the listener is created.
        final Dialog[] errorDialog = new Dialog[1];
        errorDialog[0] = new RySdkNetworkErrorDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog[0].dismiss();
                // Each retry runs the full check again, opening a new non-cancelable error dialog
                // while still offline; there is no retry limit.
                checkNetwork();
            }
        });
        errorDialog[0].setCancelable(false);
        errorDialog[0].show();
    }

    private void checkPermissions() {
        final ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // Collects only the permissions not yet granted; the list is final so the dialog's
            // listener can read it.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            initDone();
            return;
        }
        new RyPermissionDialog(activity, "为了保存您的账号信息和保障账号安全，游戏需要获取设备信息和存储权限。",
                new RyPermissionDialog.RyPermissionListener() {
                    @Override
                    public void onClick(View view) {
                        // The answer comes back through onRequestPermissionsResult with
                        // REQUEST_START_PERMISSIONS, which finishes init whether or not the
                        // permissions were granted.
                        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_START_PERMISSIONS);
                    }
                }).show();
    }

    private void initDone() {
        // The page may already be detached, so it is removed only when it still has a parent;
        // nulling it keeps a second initDone from touching it.
        if (welcomePage != null && welcomePage.getParent() != null) {
            ((ViewGroup) welcomePage.getParent()).removeView(welcomePage);
        }
        welcomePage = null;
        sendLog("InitCallback(1)");
        listener.InitCallback(1, new Bundle());
    }

    private void showTestView() {
        testView = new Ry_TestView(activity, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (testView != null && testView.getParent() != null) {
                    ((ViewGroup) testView.getParent()).removeView(testView);
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        activity.addContentView(testView, new ViewGroup.LayoutParams(-1, -1));
    }

    public void login(Activity activity) {
        openLogin(activity, 1);
    }

    public void changeAccount(Activity activity) {
        openLogin(activity, 2);
    }

    /** Opens the entry login dialog of the config's loginStyle. */
    private void openLogin(Activity activity, int loginType) {
        this.activity = activity;
        InitBeanmayi init = ZsPlatform.init;
        // Phone-auth login is offered only when the config names a phone_auth_package.
        boolean allowPhoneAuthLogin = !TextUtils.isEmpty(config.getProperty("phone_auth_package"));
        RyBaseDialog<?, ?> dialog;
        // Style 1, a missing key and any unlisted value fall to RyLoginDialog; 2 to 4 pick other
        // dialogs with the same arguments.
        switch (config.getProperty("loginStyle", "1")) {
            case "2":
                dialog = new RyTraditionalLoginDialog(activity, listener, init, requestManager, loginType, zsPlatform, allowPhoneAuthLogin, this);
                break;
            case "3":
                dialog = new RyConversionLoginDialog(activity, listener, init, requestManager, loginType, zsPlatform, allowPhoneAuthLogin, this);
                break;
            case "4":
                dialog = new RyConversionPhoneLoginDialog(activity, listener, init, requestManager, loginType, zsPlatform, allowPhoneAuthLogin, this);
                break;
            case "5":
                // Style 5 shows registration on a first use and account login otherwise; these
                // constructors take no loginType, which setLoginType supplies below.
                dialog = isFirstUserApp ? new RyRegisterViewDialog(activity, listener, init, requestManager, this)
                        : new RyAccountLoginViewDialog(activity, listener, init, requestManager, this);
                break;
            default:
                dialog = new RyLoginDialog(activity, listener, init, requestManager, loginType, zsPlatform, allowPhoneAuthLogin, this);
        }
        dialog.setLoginType(loginType);
        dialog.show();
    }

    @Override
    public void onCallback_success(int code, Bundle bundle) {
        // A bundle with no uid is a real-name answer rather than a login.
        if (bundle == null || !bundle.containsKey("uid")) {
            sendLog("实名认证回调：" + code);
            // The real-name answer that a login waited for: the game now gets that login.
            if (pendingLogin != null) {
                Bundle login = pendingLogin;
                pendingLogin = null;
                // The real-name bundle's keys are merged into the held login, replacing any of the
                // same name, before it goes to the game.
                if (bundle != null) login.putAll(bundle);
                loginDone(pendingLoginCode, login);
            }
            return;
        }
        String uid = bundle.getString("uid");
        ConversionMonitor.INSTANCE.recordEvent(activity, uid, ConversionEventBean.LOGIN_SUCCESS);
        // The one-tap login hands its realnamelimit3 on in the bundle instead of recording it.
        if (!TextUtils.isEmpty(bundle.getString("realNameLimitData"))) {
            try {
                // A malformed JSON string is only logged; the login goes on without the limit
                // record.
                GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject(bundle.getString("realNameLimitData")), uid, activity, requestManager);
            } catch (JSONException e) {
                sendLog("realnamelimit3: " + e);
            }
        }
        if (ZsPlatform.realNameLimit != 0) {
            // 1 asks for the real name and lets the player put it off; any other value requires it:
            // the game gets the login once the real-name dialog has answered, closing logs out.
            boolean cancelable = ZsPlatform.realNameLimit == 1;
            new RyAntiAddictionSystemDialog(activity, requestManager, this, cancelable, uid).show();
            if (!cancelable) {
                // Holding the bundle returns without calling the game; zhuxiao drops it if the
                // player logs out instead.
                pendingLogin = bundle;
                pendingLoginCode = code;
                return;
            }
        }
        loginDone(code, bundle);
    }

    private void loginDone(int code, Bundle bundle) {
        sendLog((code == 1 ? "LoginCallback" : "ChangeAccountCallback") + "(1) uid=" + bundle.getString("uid"));
        // Posted: the login dialog saves the session and the real-name state, which the ball's dot
        // and the bind prompt read, after this callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showFloatView();
                promptBindPhone();
            }
        });
        // Its answer, whenever it arrives, only sets the red-packet entrance flag and can come
        // after the game's callback.
        checkBenefitEntrance();
        // Code 1 comes from login and 2 from changeAccount via openLogin.
        if (code == 1) {
            listener.LoginCallback(1, bundle);
        } else {
            listener.ChangeAccountCallback(1, bundle);
        }
    }

    @Override
    public void onCallbackThirdLogin(int code, Bundle bundle, Dialog dialog) {
        if (code == 1) {
            // Code 1 starts a third-party login with the app id and login kind from the bundle.
            thirdLogin(bundle.getString("appId"), bundle.getString("loginType"));
        } else if (code == REQUEST_SAVE_IMAGE) {
            // The dialog passed with REQUEST_SAVE_IMAGE must be a RyRegisterViewDialog, as it is
            // cast to one here and after the permission result.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ((RyRegisterViewDialog) dialog).saveImg();
            } else {
                pendingImageDialog = dialog;
                // Without the permission the dialog is kept until onRequestPermissionsResult; a
                // denial leaves it held and saves nothing.
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SAVE_IMAGE);
            }
        }
    }

    /** Hands the login to the app it names: "1" WeChat, "2" QQ. */
    private void thirdLogin(String appId, String loginType) {
        if ("1".equals(loginType)) {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
            if (!api.isWXAppInstalled()) {
                OutilTool.showTost_zs(activity, "请先安装微信");
                return;
            }
            api.registerApp(appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat echoes state back in its authorization response, so the reply can be matched
            // to this request.
            req.state = "zs_login";
            api.sendReq(req);
        } else {
            // Any loginType other than 1 only shows the install-QQ toast; no QQ login is started
            // here.
            OutilTool.showTost_zs(activity, "请先安装QQ");
        }
    }

    /** The red-packet tab of the user centre opens when the backend has a benefit activity for the player. */
    private void checkBenefitEntrance() {
        requestManager.getRedPacketBenefitsInfo(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String message) {
                try {
                    // optBoolean gives false when status is missing or not boolean-like; errors
                    // and timeouts leave the flag as it was.
                    RedPacketBenefitsData.getInstance().setIsEntranceOpen(new JSONObject(message).optBoolean("status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {
            }

            @Override
            public void onRequestTimeout(String message) {
            }
        });
    }

    /** An account with no phone is asked, once a day, to bind one (the dialog's low-security form). */
    private void promptBindPhone() {
        String phone = LoginInfomayi.zhognshangPhone;
        // && binds tighter than ||: returns when the phone is non-empty and not the literal text
        // null, or when SPUtils says this account was already prompted; a phone of null still gets
        // the prompt.
        if (!TextUtils.isEmpty(phone) && !"null".equals(phone) || SPUtils.isCheckBanding(activity, LoginInfomayi.zhognshangAccount)) {
            return;
        }
        RyBandingPhoneDialog bandingDialog = new RyBandingPhoneDialog(activity);
        bandingDialog.setOpenType(1);
        bandingDialog.show();
        // The prompt is recorded after showing, so the next check skips this account whether or
        // not a phone was bound.
        SPUtils.saveCheckBanding(activity, LoginInfomayi.zhognshangAccount);
    }

    private void showFloatView() {
        FloatViewManager floatManager = FloatViewManager.getFloatManager(activity);
        // The listener is set again on each login; only ONCLICK_FLOATVIEW opens the user centre,
        // other flags are ignored.
        floatManager.setOnFloatClickListener(new FloatViewManager.OnFloatClickListener() {
            @Override
            public void onClick(int flag) {
                if (flag == FloatViewManager.ONCLICK_FLOATVIEW) {
                    new RyUserCenterDialog(activity, requestManager, listener, ZsPlatform.init, ZSwanCore.this).show();
                }
            }
        });
        floatManager.showFloatView();
    }

    public void pay(Activity activity, HashMap<String, String> map) {
        InitBeanmayi init = ZsPlatform.init;
        // Writes into the caller's map, replacing any of these keys the game set itself.
        map.put("game", init.getGameid());
        map.put("pdata", OutilTool.addcommantinfo(activity, init.getWifiIp(), init.getversion()));
        map.put("lid", init.getAdid());
        map.put("pid", init.getplatform());
        map.put("areaid", init.getarea());
        map.put("atype", "1");
        map.put("userIP", init.getWifiIp());
        map.put("payName", LoginInfomayi.zhognshangAccount);
        map.put("pkid", init.getPkid());
        map.put("pcid", init.getPcid());
        map.put("account", LoginInfomayi.zhognshangAccount);
        map.put("aid", init.getAdid());
        map.put("cid", init.getchannel());
        // The mac field carries the Android ID, not a hardware address.
        map.put("mac", new OutilInfo().getZsandroidid(activity));
        for (String key : new String[]{"rolename", "goodName"}) {
            // rolename and goodName are made present as empty strings when absent or null; other
            // game keys pass through as given.
            if (map.get(key) == null) map.put(key, "");
        }
        new RyPayWebDialog(activity, requestManager, map, listener).show();
    }

    public void exitGame(Activity activity) {
        final RyAlertDialog dialog = new RyAlertDialog(activity);
        dialog.setMessage("确定要退出游戏吗？");
        dialog.setPositiveButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The game's ExitCallback fires only on confirmation; the cancel button sends no
                // callback.
                listener.ExitCallback(1, new Bundle());
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /** Logs out: forgets the session, closes the SDK's dialogs and the ball, and tells the game. */
    public void zhuxiao(Context context) {
        LoginInfomayi.clear();
        // Dropping the held login means a later real-name answer reaches no game callback; the
        // empty strings below make OutilTool.getUserInfo return null.
        pendingLogin = null;
        OutilTool.setLoginInfo(context, "", "", "", "");
        // Iterates over a copy so the loop is unaffected if dismissing changes ZsPlatform.dialogs.
        for (Dialog dialog : new ArrayList<>(ZsPlatform.dialogs)) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        ZsPlatform.dialogs.clear();
        FloatViewManager.getFloatManager(activity).hideFloatView();
        // Posted: callers close the SDK's dialogs right after this (zhuxiao, then close()), which
        // would also close the login dialog that the game opens again on this callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendLog("LoginOutCallback(1)");
                listener.LoginOutCallback(1, new Bundle());
            }
        });
    }

    public void sendInfoAboutGame(String type, HashMap<String, String> map) {
        // Server and role ids are stored on ZsPlatform.init before the report, so later requests
        // carry them; a missing key stores null.
        ZsPlatform.init.setServer(map.get("serverId"));
        ZsPlatform.init.setRoleid(map.get("roleid"));
        requestManager.sendRoleInfo(type, map);
    }

    public void onStart() {
        // Each lifecycle hook forwards to ZsReport with the stored activity, so init must have run
        // first; onDestroy also releases the float ball.
        ZsReport.getInstance().onStart(activity);
    }

    public void onResume() {
        ZsReport.getInstance().onResume(activity);
    }

    public void onStop() {
        ZsReport.getInstance().onStop(activity);
    }

    public void onDestroy() {
        ZsReport.getInstance().onDestroy(activity);
        FloatViewManager.getFloatManager(activity).releaseFloatView();
    }

    public void onRestart() {
        ZsReport.getInstance().onRestart(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_START_PERMISSIONS) {
            // Start-up finishes whatever the user granted or denied.
            initDone();
        } else if (requestCode == REQUEST_SAVE_IMAGE && pendingImageDialog != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((RyRegisterViewDialog) pendingImageDialog).saveImg();
            // Cleared only after a granted save; a denial leaves the dialog held for the next
            // result.
            pendingImageDialog = null;
        }
    }
}
