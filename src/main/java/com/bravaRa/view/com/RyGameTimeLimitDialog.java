/*
 * Shows a non-cancelable playtime-limit notice whose text depends on an age-certification flag
 * stored for each uid, then either calls zhuxiao or opens a half-screen web dialog on a page built
 * from OutilString.REAL_NAME_CERTIFICATION_H5. The constructors decide whether the logout path is
 * taken and how many minutes remain, and onCreate runs initView before initEvent. The confirm
 * button leads to the follow-up action, and when no minutes remain a ten-second timer leads to it
 * too.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RyGameTimeLimitDialog extends RyComDialog{
    private View rootView;
    private TextView tvLimitContent;
    private Button btnLimitConfirm;
    private Context mContext;

    private RyHalfScreenWebDialog mRyHalfScreenWebDialog;
    private RyAntiAddictionSystemDialog mRyAntiAddictionSystemDialog;
    private RequestManager mRequestManager;
    /**
     * Zero selects the no-time-left message and turns on the automatic ten-second step in
     * initEvent; the second constructor always leaves it at zero.
     */
    private int mRemainingMinutes = 0;

    /**
     * When true, both the timer and the button call zhuxiao instead of opening the web dialog;
     * only the second constructor can set it.
     */
    private boolean mShouldLogout;
    /**
     * Names the SharedPreferences file read in initView and is sent as the uid query parameter.
     */
    private String mUid;

    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, int remainingMinutes, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        mShouldLogout = false;
        mRemainingMinutes = remainingMinutes;
        mUid = uid;
    }

    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, boolean shouldLogout, String uid){
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        mShouldLogout = shouldLogout;
        mUid = uid;
        mRemainingMinutes = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource ids here and in initView are looked up by name in the host package at run time
        // rather than through generated R constants.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));

        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_game_time_limit_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // The back key and outside taps cannot close it, so it leaves the screen only through the
        // button or the timer.
        setCancelable(false);

        // initView must run first because initEvent attaches its listener to btnLimitConfirm,
        // which initView looks up.
        initView();
        initEvent();
    }

    private void initView() {
        tvLimitContent = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_limit_content", "id", mContext.getPackageName(), mContext));
        btnLimitConfirm = (Button) rootView.findViewById(OutilTool.getIdByName("btn_limit_confirm", "id", mContext.getPackageName(), mContext));

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);

        // A missing key defaults to 2, which matches neither branch, so the layout's own text
        // stays.
        int authCert = sharedPreferences.getInt("age_certification", 2);
        if (authCert == 1){
            String content = sharedPreferences.getString("game_time_limit_alert_message", "游戏时长已超过限制，请合理安排时间。");
            tvLimitContent.setText(content);
            BaseZHwanCore.sendLog("未成年游戏时长限制提示：" + content);
        }else if(authCert == 0){
            String content = "";
            // For example, with 15 minutes left the message states 15 minutes and the button is
            // relabelled; with 0 the stored unauthorized message or its default is used and the
            // button keeps its layout text.
            if (mRemainingMinutes == 0) {
                content = sharedPreferences.getString("game_time_limit_unauthorized_message", "未实名认证前游戏时长将受到控制，请尽快补全实名信息。");
            }else {
                content = "按照国家新闻出版局实行的网络游戏账号实名注册制度，邀请您进行实名认证，实名认证后将不再受游戏时长限制！\n\n温馨提示：今日剩余游戏时间还有 " + mRemainingMinutes + " 分钟。";
                btnLimitConfirm.setText("前往认证");
            }
            tvLimitContent.setText(content);
            BaseZHwanCore.sendLog("未认证游戏时长限制提示：" + content);
        }
    }

    private void initEvent() {
        // Built once per dialog and shared by the timer task and the click listener, so it carries
        // the token, device id and platform values read at this moment.
        final String url = OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + mUid + "&token=" + LoginInfomayi.zhognshangToken + "&gid="
                + ZsPlatform.init.getGameid() + "&pkid=" + ZsPlatform.init.getPkid() + "&pid=" + ZsPlatform.init.getplatform() + "&appid="
                + ZsPlatform.init.getAppid() + "&cid=" + ZsPlatform.init.getchannel() + "&pcid=" + ZsPlatform.init.getPcid() + "&sdkver="
                + ZsPlatform.init.getversion() + "&did=" + new OutilInfo().getZsandroidid(mContext) + "&server=" + ZsPlatform.init.getServer()
                + "&roleid=" + ZsPlatform.init.getRoleid() + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1&isFirstPage=1";

        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so the follow-up UI work is posted
                // to the top activity's UI thread. The task runs once, so the thread ends here.
                timer.cancel();
                dismiss();

                if (mShouldLogout){
                    // Objects.requireNonNull throws NullPointerException if no top activity is
                    // available, instead of posting the work.
                    Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZSwanCore.getInstance().zhuxiao(mContext);
                        }
                    });
                }else {
                    Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The web dialog is created once and reused; show is skipped while it
                            // is already visible.
                            if (mRyHalfScreenWebDialog == null) {
                                // The last argument is false here because this task is only
                                // scheduled when mRemainingMinutes is zero.
                                mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext, url, mRequestManager, false);
                            }
                            if (!mRyHalfScreenWebDialog.isShowing()) {
                                mRyHalfScreenWebDialog.show();
                            }
                        }
                    });
                }
            }
        };
        // With no playtime left, proceed automatically after ten seconds
        if (mRemainingMinutes == 0){
            // The delay is in milliseconds; with minutes left nothing is scheduled and only the
            // button moves on.
            timer.schedule(timerTask, 10000);
        }

        btnLimitConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops a pending ten-second task from repeating the same action
                // after a manual confirm, and it also ends the timer's thread.
                timer.cancel();
                dismiss();

                if (mShouldLogout){
                    ZSwanCore.getInstance().zhuxiao(mContext);
                }else {
                    if (mRyHalfScreenWebDialog == null) {
                        // Passes true only when minutes remain, unlike the timer path; a dialog
                        // already built keeps the flag it was created with.
                        mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext, url, mRequestManager, mRemainingMinutes != 0);
                    }
                    if (!mRyHalfScreenWebDialog.isShowing()) {
                        mRyHalfScreenWebDialog.show();
                    }
                }
            }
        });
    }
}
