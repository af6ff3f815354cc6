package com.lanvadex.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import java.util.HashMap;
import java.util.Properties;

/**
 * The SDK's core: started by the game's activity, it reads the config, fills ZsPlatform.init,
 * opens the SDK's dialogs and hands their results to the game's TgPlatFormListener.
 */
public class ZSwanCore extends BaseZHwanCore {
    private static ZSwanCore instance;

    private Activity activity;
    private TgPlatFormListener listener;
    private RequestManager requestManager;
    private final ZsPlatform zsPlatform = new ZsPlatform();

    public static synchronized ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void init(Activity activity, String gameId, TgPlatFormListener listener) {
        this.activity = activity;
        this.listener = listener;
        Properties config = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
        InitBeanmayi init = new InitBeanmayi();
        init.setGameid(config.getProperty("gameid", gameId));
        init.setPkid(config.getProperty("pkid", ""));
        init.setAppid(config.getProperty("appid", ""));
        init.setAdid(config.getProperty("adid", ""));
        init.setchannel(config.getProperty("channel", ""));
        init.setplatform(config.getProperty("platform", ""));
        init.setPcid(config.getProperty("pcid", ""));
        init.setarea(config.getProperty("area", ""));
        init.setversion(config.getProperty("version", ""));
        init.setTest(Integer.parseInt(config.getProperty("test", "0")));
        ZsPlatform.init = init;
        ZsConfig.pkid = init.getPkid();
        ZsConfig.packType = Integer.parseInt(config.getProperty("packType", "-1"));
        DomainConfig.INSTANCE.setDomains(config.getProperty("domains"));
        requestManager = new RequestManager(activity);
        sendLog("init: gameid=" + init.getGameid() + " pkid=" + init.getPkid() + " &appid=" + init.getAppid());
        sendLog("InitCallback(1)");
        listener.InitCallback(1, new Bundle());
    }

    public void login(Activity activity) {
    }

    public void changeAccount(Activity activity) {
    }

    public void pay(Activity activity, HashMap<String, String> map) {
    }

    public void exitGame(Activity activity) {
    }

    public void zhuxiao(Context context) {
    }

    public void sendInfoAboutGame(String type, HashMap<String, String> map) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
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
    }
}
