/*
 * A started service that polls the local conversion-event store every five seconds and sends the
 * newest event through RequestManager. Polling runs only while the config properties hold a
 * "conversion_time" in seconds that is not yet past. Each event is sent once, unless it matches
 * the last sent one, which is remembered in the "conversion_log" preferences. For its whole
 * lifetime it also observes DownloadManager and copies progress and state into matching entries of
 * the static apkInfoList. onCreate registers the observer, onStartCommand starts or restarts the
 * timer, and onDestroy cancels it and unregisters.
 */
package com.lanvadex.means;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.msdk.api.downloader.ApkInfo;
import com.evsalia.downloadlibrary.download.DownloadInfo;
import com.evsalia.downloadlibrary.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatService extends Service implements DownloadManager.DownloadObserver {
    /**
     * Static, so other classes add the APKs to track and read their progress; entries are matched
     * on both download URL and package name.
     */
    public static List<ApkInfo> apkInfoList = new ArrayList<>();

    public HeartbeatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //注册观察者
        DownloadManager.getInstance(this).registerObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RequestManager requestManager = new RequestManager(this);
        Properties properties = OutilTool.readProperties(this, OutilString.CONFIG_FILE);
        // A missing value skips polling; a value below the current Unix time in seconds, for
        // example now minus 1, counts as expired; a non-numeric value makes Long.parseLong throw.
        String conversionTime = properties.getProperty("conversion_time");
        if (TextUtils.isEmpty(conversionTime)) {
            Log.d("zss", "没有注入时间戳");
            return super.onStartCommand(intent, flags, startId);
        } else {
            if (Long.parseLong(conversionTime) < System.currentTimeMillis() / 1000) {
                Log.d("zss", "测试已过期");
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // Cancelling the previous timer keeps repeated start commands from stacking several
        // polling tasks.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.d("zss", "进入任务。。。");
                //发送最近一条未上报的转化事件
                ConversionEventDao conversionEventDao = new ConversionEventDao(HeartbeatService.this);
                ConversionEventBean lastEvent = conversionEventDao.queryLastEvent();
                if (lastEvent == null) {
                    return;
                }
                // Returns when the newest event equals the one already sent, so one event is
                // reported once however many ticks see it.
                if (matchLastEvent(lastEvent)) {
                    return;
                }
                Log.d("zss", "发送转化日志");
                requestManager.sendConversionData(lastEvent.getUid(), lastEvent.getTime(), lastEvent.getEvent());
            }
        };
        // First run after one second, then every five seconds on the timer's own background
        // thread, so the database query and request stay off the main thread.
        timer.schedule(task, 1000, 5 * 1000);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }

        //注销观察者
        DownloadManager.getInstance(this).unregisterObserver(this);
    }

    Timer timer;

    /**
     * Builds the last sent event from preferences, with empty strings and 0 when nothing is saved,
     * and compares it with isSameEvent. If it differs, the new event is stored before returning
     * false, so it counts as sent even before the request is made.
     */
    private boolean matchLastEvent(ConversionEventBean event) {
        SharedPreferences sp = getSharedPreferences("conversion_log", Context.MODE_PRIVATE);
        ConversionEventBean sourceEventBean = new ConversionEventBean();
        sourceEventBean.setUid(sp.getString("uid", ""));
        sourceEventBean.setTime(sp.getString("time", ""));
        sourceEventBean.setEvent(sp.getInt("event", 0));

        if (sourceEventBean.isSameEvent(event)) {
            return true;
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uid", event.getUid());
            editor.putString("time", event.getTime());
            editor.putInt("event", event.getEvent());
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // next tick already sees the new event.
            editor.apply();
            return false;
        }
    }

    //下载进度颁布
    @Override
    public void onDownloadStateChanged(DownloadInfo info) {
        // Only the first entry matching both URL and package name is updated, because of the break
        // at the end of the loop body.
        for (ApkInfo apkInfo: apkInfoList) {
            if (!info.getDownloadUrl().equals(apkInfo.getDownloadUrl()))
                continue;
            if (!info.getPackageName().equals(apkInfo.getPackageName()))
                continue;
            int percent = 0;
            switch (info.getCurrentState()) {
                case DownloadManager.STATE_NONE:
                    percent = 0;
                    apkInfo.setProgress(percent);
                    apkInfo.setCurrentState(info.getCurrentState());
                    break;
                case DownloadManager.STATE_WAITING:
                case DownloadManager.STATE_PAUSED:
                case DownloadManager.STATE_ERROR:
                    // Progress is scaled by 100 and truncated, so 0.375 becomes 37.
                    percent = (int) (info.getProgress() * 100);
                    apkInfo.setProgress(percent);
                    apkInfo.setCurrentState(info.getCurrentState());
                    break;
                case DownloadManager.STATE_DOWNLOADING:
                    percent = (int) (info.getProgress() * 100);
                    // While downloading, progress only moves forward: a report of 40 after 45 is
                    // dropped, and the state is not updated either.
                    if (percent > apkInfo.getProgress()) {
                        apkInfo.setProgress(percent);
                        apkInfo.setCurrentState(info.getCurrentState());
                        Log.d("zss", "更新进度：" + info.getPackageName() + " " + info.getProgress() + " " + info.getCurrentState());
                    }
                    break;
                case DownloadManager.STATE_DOWNLOADED:
                    Log.e("zss", "STATE Success: " + info.getProgress());
                    // A finished download is set to 100 whatever fraction was reported.
                    apkInfo.setProgress(100);
                    apkInfo.setCurrentState(info.getCurrentState());
                    break;
            }
            break;
        }
    }
}
