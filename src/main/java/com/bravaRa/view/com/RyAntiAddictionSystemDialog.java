/*
 * Real-name prompt with a close icon, an introduction link and an authentication button; neither
 * the back key nor an outside touch can close it. What the close icon does depends on the
 * cancelable flag. When the flag is set, the icon dismisses the dialog and checks the stored play
 * time for this uid, showing a RyGameTimeLimitDialog once the limit is reached. When it is not
 * set, the icon dismisses the dialog and calls ZSwanCore.getInstance().zhuxiao. The link opens a
 * RyWebViewDialog whose URL carries the current login values, and the button shows the reused
 * RyUserInfoRealNameDialog that reports through the given RealNameSingleListener.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.bravaRa.view.RyWebViewDialog;

public class RyAntiAddictionSystemDialog extends RyComDialog {
    private Context mContext;
    private View rootView;
    private ImageView ivClose;
    private TextView tvRealNameSystemIntroduction;
    private Button btnShowRealNameDialog;
    private RequestManager mRequestManager;

    private boolean mCancelable;
    private int mLimitMinute;

    private RyGameTimeLimitDialog mRyGameTimeLimitDialog;

    private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;
    private RealNameSingleListener mRealNameSingleListener;

    /**
     * Selects the per-user preference file and is passed on to the time-limit dialog.
     */
    private String mUid;

    public RyAntiAddictionSystemDialog(Context context, RequestManager requestManager, RealNameSingleListener realNameSingleListener,boolean cancelable, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        mCancelable = cancelable;
        mUid = uid;
        // A null listener leaves the field null, and the field is passed unchanged to the
        // real-name dialog.
        if (realNameSingleListener != null) {
            mRealNameSingleListener = realNameSingleListener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_anti_addiction_system_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);

        // With both settings off, only the close icon or the authentication flow leads away from
        // this dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initEvent();
    }

    private void initView() {
        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvRealNameSystemIntroduction = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_real_name_system_introduction", "id", mContext.getPackageName(), mContext));
        btnShowRealNameDialog = (Button) rootView.findViewById(OutilTool.getIdByName("btn_real_name_authentication", "id", mContext.getPackageName(), mContext));

        tvRealNameSystemIntroduction.setText(Html.fromHtml("<u>了解实名认证系统</u>"));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancelable) {
                    // Play-time data is stored per user under "game_time_data_" plus the uid. With
                    // no stored values, the defaults are limit 1 and time 0, so no limit dialog is
                    // shown.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);
                    int limitTime = sharedPreferences.getInt("game_limit_time", 1);
                    int gameTime = sharedPreferences.getInt("game_time", 0);
                    // The dialog closes before the check, so at most the limit dialog is left on
                    // screen. Example: a limit of 60 with a time of 75 shows it, while a time of
                    // 30 shows nothing.
                    dismiss();
                    if (gameTime >= limitTime) {
                        mRyGameTimeLimitDialog = new RyGameTimeLimitDialog(mContext, mRequestManager, false, mUid);
                        mRyGameTimeLimitDialog.show();
                    }
                }else {
                    dismiss();
                    // Without the cancelable flag, closing also passes the context to the core's
                    // zhuxiao call.
                    ZSwanCore.getInstance().zhuxiao(mContext);
                }
            }
        });

        tvRealNameSystemIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new web dialog.
                RyWebViewDialog ryWebViewDialog = new RyWebViewDialog(mContext);
                // The query joins the static login values from LoginInfomayi, the device id from
                // OutilInfo, the fixed osid=1 and ac=Indulgence; the values are appended as they
                // are, without URL encoding.
                String webViewUrl = OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken + "&aid=" + LoginInfomayi.getAid() + "&cid=" + LoginInfomayi.channel + "&pid=" + LoginInfomayi.plamId + "&pkid=" + LoginInfomayi.getPkid() + "&did=" + new OutilInfo().getZsandroidid(mContext) + "&gid=" + LoginInfomayi.gameId + "&osid=1&ac=Indulgence";
                // the token is masked before logging
                BaseZHwanCore.sendLog(webViewUrl.replace("&token=" + LoginInfomayi.zhognshangToken + "&", "&token=***&"));
                // The second argument is the title shown with the page.
                ryWebViewDialog.setWebUrl(webViewUrl, "防沉迷系统");
                ryWebViewDialog.show();
            }
        });

        btnShowRealNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The real-name dialog is created once and reused, so isShowing() stops a second
                // show on a quick second click.
                if (mRyUserInfoRealNameDialog == null) {
                    mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext, mRequestManager, mRealNameSingleListener);
                }
                // The answer goes to the listener (the core), which hands on the login it waits for
                // under that login's own callback code.
                mRyUserInfoRealNameDialog.setNeedCallback(true, 1, 0);
                if (!mRyUserInfoRealNameDialog.isShowing()) {
                    mRyUserInfoRealNameDialog.show();
                }
            }
        });
    }


}
