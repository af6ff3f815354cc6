package com.lanvadex.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravaRa.view.com.RyGameTimeLimitDialog;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Anti-addiction play time, kept per account in the preferences "game_time_data_" + uid:
 * age_certification (0 not certified, 1 minor, 2 adult), game_limit_time and game_time (minutes
 * allowed and played today) and the messages the limit and welcome dialogs show.
 */
public class GameTimeStatisticUtil {
    /**
     * Sent with a payment as tourist_pay_type; 1, 3 and 4 ask a not yet certified player to
     * certify after paying (ReportData), 0 after certification.
     */
    public static int antiAddictionPayType = 0;

    private static final String[] INT_KEYS = {"age_certification", "game_limit_time", "game_time"};
    private static final String[] TEXT_KEYS = {"game_time_limit_alert_message",
            "game_time_limit_unauthorized_message", "tourist_toast_message"};
    /**
     * One timer is shared by all accounts, so only the latest account passed to updateOnlineTime
     * is counted.
     */
    private static Timer timer;

    /**
     * Stores the login reply's realnamelimit3 object: each key above that it holds, and its
     * tourist_pay_type; then counts play time unless the account is an adult's.
     */
    public static void recordGameLimitInfo(JSONObject realNameLimit, String uid, Context context, RequestManager requestManager) {
        SharedPreferences.Editor editor = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE).edit();
        for (String key : INT_KEYS) {
            // Only keys the reply contains are written, so a missing key keeps its stored value
            // instead of becoming 0.
            if (realNameLimit.has(key)) editor.putInt(key, realNameLimit.optInt(key));
        }
        for (String key : TEXT_KEYS) {
            if (realNameLimit.has(key)) editor.putString(key, realNameLimit.optString(key));
        }
        editor.apply();
        // This becomes 0 when the reply lacks tourist_pay_type.
        antiAddictionPayType = realNameLimit.optInt("tourist_pay_type");
        BaseZHwanCore.sendLog("防沉迷信息：" + realNameLimit);
        updateOnlineTime(context, uid, requestManager);
    }

    /**
     * (Re)starts the count of this account's play time: one minute is added to game_time each
     * minute it stays logged in; a not certified player is reminded with 30 and with 5 minutes
     * left, and once game_time reaches game_limit_time the time-limit dialog opens, which logs a
     * minor out and sends a not certified player to certification. Adults are not counted.
     */
    public static synchronized void updateOnlineTime(final Context context, final String uid, final RequestManager requestManager) {
        // The previous count is cancelled first, so that two timers never both add minutes. The
        // method is synchronized because this field is shared.
        if (timer != null) {
            timer.cancel();
        }
        // This is a daemon timer, so it does not keep the process alive.
        final Timer counter = new Timer(true);
        timer = counter;
        counter.schedule(new TimerTask() {
            private boolean first = true;

            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
                // A stored value is missing reads as 2, so an account with nothing stored is
                // treated as an adult and never counted.
                final int age = sp.getInt("age_certification", 2);
                // Counting stops once another account logs in or the session's uid is cleared.
                if (age == 2 || !uid.equals(LoginInfomayi.zhognshangUid)) {
                    counter.cancel();
                    return;
                }
                // The first run, at time 0, only reads the count; each later run a minute apart
                // adds one. For example, 58 stored at login gives 58, then 59, then 60.
                int gameTime = sp.getInt("game_time", 0) + (first ? 0 : 1);
                first = false;
                sp.edit().putInt("game_time", gameTime).apply();
                final int left = sp.getInt("game_limit_time", 1) - gameTime;
                // Take a limit of 60 and 30 played: left is 30, so a not certified player (age 0)
                // is reminded. A minor (age 1) sees nothing until left reaches 0.
                if (left > 0 && (age != 0 || (left != 30 && left != 5))) {
                    return;
                }
                // The count stops at the limit, so the limit dialog comes from one run only.
                if (left <= 0) {
                    counter.cancel();
                }
                final Activity activity = OutilTool.getTopActivityInstance();
                // With no activity on top, this run shows nothing. At the limit the timer is
                // already cancelled, so no later run shows it either.
                if (activity == null) {
                    return;
                }
                // The timer runs on its own thread, so the dialog is created and shown on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (left > 0 ? new RyGameTimeLimitDialog(activity, requestManager, left, uid)
                                : new RyGameTimeLimitDialog(activity, requestManager, age == 1, uid)).show();
                    }
                });
            }
        }, 0, 60 * 1000);
    }
}
