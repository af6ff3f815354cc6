/*
 * Runs a modal real-name check that takes a name and an ID number, sends them through
 * RequestManager.realname and acts on the JSON reply. onCreate builds the view tree, then initView
 * binds widgets and fills the account label, and initEvent attaches the click handlers.
 * setNeedCallback sets isNeedCallback, loginType and openType, and has to be called before show
 * for them to govern button visibility and listener calls. On a successful reply the age result is
 * written to a SharedPreferences file for the user id, the listener is told, and the dialog closes
 * two seconds later.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.utils.KeyboardUtils;
import com.bravaRa.view.RyWebViewDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RyUserInfoRealNameDialog extends RyComDialog {
    private View rootView;
    private ImageView ivBack, ivClose;
    private TextView tvInterimMeasuresForOnlineGames, tvAccount;
    private EditText etUserName, etIDCard;
    private Button btnSubmit;
    private Context mContext;
    private RequestManager requestManager;
    /**
     * When true, the listener gets onCallback_success after a successful check, and also when the
     * close icon is pressed.
     */
    private boolean isNeedCallback = false;
    private RealNameSingleListener realNameSingleListener;
    private String account = "";
    private RyShowActionDialog tgShowActionDialog;
    /**
     * Read in setOptionVisibility and by the back icon: 1 hides the back icon, 2 shows it and
     * makes it also call zhuxiao, and any other value just shows it.
     */
    private int openType = 0;
    /**
     * Passed unchanged as the first argument of every onCallback_success call.
     */
    private int loginType = 1;
    private RyUserTypeWindow userTypeWindow;
    private LinearLayout llType;

    public RyUserInfoRealNameDialog(Context context, RequestManager requestManager, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
        // With a null listener the field stays null, and every call site checks for null before
        // using it.
        if (null != realNameSingleListener) {
            this.realNameSingleListener = realNameSingleListener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, styles and ids are looked up by name at runtime through OutilTool.getIdByName
        // rather than through generated resource constants.
        getContext()
                .setTheme(OutilTool.getIdByName("ry_style_dialog",
                        "style",
                        mContext.getPackageName(),
                        mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_info_realname_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // Together with onKeyDown this means the dialog closes only through its icons or after a
        // successful submit.
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {

        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvInterimMeasuresForOnlineGames = rootView.findViewById(OutilTool.getIdByName("tv_interim_measures_for_online_games", "id", mContext.getPackageName(), mContext));
        tvInterimMeasuresForOnlineGames.setText(Html.fromHtml("按照国家新闻出版署发布的<u>《关于防止未成年人沉迷网络游戏的通知》</u>实行网络游戏账号实名注册制度，请使用有效身份证进行实名认证再进入游戏。" +
                "<br/><br/>*您的身份信息仅用于实名认证，我们不会将此信息用于其他任何场景"));
        etUserName = rootView.findViewById(OutilTool.getIdByName("et_user_name", "id", mContext));
        etIDCard = rootView.findViewById(OutilTool.getIdByName("et_user_id_card", "id", mContext));
        btnSubmit = rootView.findViewById(OutilTool.getIdByName("btn_submit", "id", mContext));
        tvAccount = rootView.findViewById(OutilTool.getIdByName("tv_user_account", "id", mContext));
        llType = rootView.findViewById(OutilTool.getIdByName("ll_user_type", "id", mContext));
        // The static logged-in account wins; if it is empty, the stored UserInfo account is used;
        // if both are empty, the label shows an empty account.
        if (TextUtils.isEmpty(LoginInfomayi.zhognshangAccount)) {
            UserInfo userInfo = OutilTool.getUserInfo(mContext);
            if (!TextUtils.isEmpty(userInfo.getAccount())) {
                account = userInfo.getAccount();
            }
        } else {
            account = LoginInfomayi.zhognshangAccount;
        }
        tvAccount.setText(String.format("当前认证账号：%s", account));
        KeyboardUtils.setKeyboardOpen(etIDCard);
        KeyboardUtils.setKeyboardOpen(etUserName);
        // The list has one entry, so the popup offers a single document type, and choosing it or
        // onFailed only dismisses the popup.
        List<String> strs = new ArrayList<>();
        strs.add("身份证");
        // The top activity is passed because RyUserTypeWindow casts its context to Activity to
        // read the display width.
        userTypeWindow = new RyUserTypeWindow(OutilTool.getTopActivityInstance(), strs);
        userTypeWindow.clickOutSideClose(true);
        userTypeWindow.setOnChangeListListener(new RyUserTypeWindow.onPopListener() {
            @Override
            public void onSuccess(View v, int position, String txt) {
                userTypeWindow.dismiss();
            }

            @Override
            public void onFailed() {
                userTypeWindow.dismiss();
            }
        });

        // After the popup closes, the immersive flags are set again on this dialog's window when
        // isFullscreen is "0", which is also the value used when the key is missing.
        userTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Properties properties = OutilTool.readProperties(mContext, OutilString.CONFIG_FILE);
                String isFullscreen = properties.getProperty("isFullscreen", "0");
                if ("0".equals(isFullscreen)) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        });
    }

    private void initEvent() {
        // The back icon dismisses the dialog; with openType 2 it also calls zhuxiao on the
        // ZSwanCore singleton.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (openType == 2) {
                    ZSwanCore.getInstance().zhuxiao(mContext);
                }
            }
        });

        // setOptionVisibility hides this icon on every show; its handler closes the dialog and, if
        // isNeedCallback is set, reports success with an empty Bundle that has no is_adult key.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (isNeedCallback) {
                    if (realNameSingleListener != null) {
                        realNameSingleListener.onCallback_success(loginType, new Bundle());
                    }
                }
            }
        });

        tvInterimMeasuresForOnlineGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog ryWebViewDialog = new RyWebViewDialog(mContext);
                OutilInfo outilInfo = new OutilInfo();
                String zsandroidid = outilInfo.getZsandroidid(mContext);
                // The query is built from the current session fields and the device id, logged
                // through sendLog, and then loaded in a new web dialog.
                String url = OutilString.WebViewUrl +
                        "?uid=" + LoginInfomayi.zhognshangUid +
                        "&token=" + LoginInfomayi.zhognshangToken +
                        "&aid=" + LoginInfomayi.getAid() +
                        "&cid=" + LoginInfomayi.channel +
                        "&pid=" + LoginInfomayi.plamId +
                        "&pkid=" + LoginInfomayi.getPkid() +
                        "&did=" + zsandroidid +
                        "&gid=" + LoginInfomayi.gameId +
                        "&osid=1" +
                        "&ac=WalnMethod";
                BaseZHwanCore.sendLog(url);
                ryWebViewDialog.setWebUrl(url, "网络游戏管理暂行办法");
                ryWebViewDialog.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realName();
            }
        });
    }

    /**
     * Only emptiness is checked, so a name of only spaces passes; an empty name or ID shows a
     * message and returns before any request is made.
     */
    private void realName() {
        String userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showTost("请输入真实名字");
            return;
        }
        String idCard = etIDCard.getText().toString();
        if (TextUtils.isEmpty(idCard)) {
            showTost("请输入证件号码");
            return;
        }
        changeForNet(userName, idCard);
    }

    /**
     * openType is applied only when show runs, so a call made after show changes callbacks but not
     * which icons are visible.
     */
    public void setNeedCallback(boolean isNeedCallback, int loginType, int openType) {
        this.isNeedCallback = isNeedCallback;
        this.loginType = loginType;
        this.openType = openType;
    }

    private void changeForNet(String userName, String idCard) {
        try {
            requestManager.realname(userName, idCard, false, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // "info" holds a JSON string that is parsed a second time; if it is
                        // missing, optString gives "" and the JSONObject constructor throws, which
                        // ends in the generic error message below.
                        if (jsonObject.optBoolean("status")) {
                            JSONObject infoObject = new JSONObject(jsonObject.optString("info"));
                            String message = "";
                            // A non-empty server message is put in front of the local text,
                            // followed by two spaces.
                            if (!TextUtils.isEmpty(infoObject.optString("message"))) {
                                message = infoObject.optString("message") + "  ";
                            }
                            // Only is_adult equal to 1 counts as adult; a missing key or any other
                            // value takes the minor path.
                            boolean adult = infoObject.optInt("is_adult") == 1;
                            // One file per user, so uid 123 writes to "game_time_data_123".
                            SharedPreferences gameTimeDataSP = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = gameTimeDataSP.edit();
                            if (adult) {
                                // age_certification is stored as 2 for an adult and 1 for a minor.
                                editor.putInt("age_certification", 2);
                                showTost(message + "你已认证为成年玩家");
                            } else {
                                // child_msg is another nested JSON string; its msg1 becomes the
                                // stored limit alert text, and today_login_time is stored as
                                // game_limit_time.
                                JSONObject childMsg = new JSONObject(infoObject.optString("child_msg"));
                                String msg1 = childMsg.optString("msg1");
                                int allowTime = childMsg.optInt("today_login_time");
                                editor.putString("game_time_limit_alert_message", msg1);
                                editor.putInt("game_limit_time", allowTime);
                                editor.putInt("age_certification", 1);
                                // The limit values are applied before
                                // GameTimeStatisticUtil.updateOnlineTime runs on the same user id.
                                editor.apply();
                                GameTimeStatisticUtil.updateOnlineTime(mContext, LoginInfomayi.zhognshangUid, requestManager);
                                showTost(message + "你已认证为未成年玩家");
                            }
                            editor.apply();

                            // Unlike the close icon, this callback carries the is_adult result in
                            // its Bundle.
                            if (isNeedCallback) {
                                if (realNameSingleListener != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("is_adult", adult);
                                    realNameSingleListener.onCallback_success(loginType, bundle);
                                }
                            }
                            // Closing is delayed by 2 seconds so the result message stays visible.
                            // The Timer thread is created for this single task only and ends with it.
                            final Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    close();
                                    timer.cancel();
                                }
                            };
                            timer.schedule(task, 2 * 1000);  // 延时2000ms后关闭
                            // The red dot is refreshed only while the floating menu is on screen.
                            FloatViewManager instance = FloatViewManager.getFloatManager(mContext);
                            if (instance.isShowing()) {
                                FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, mContext);
                            }
                            // After a successful check the user's age is requested again from the
                            // server.
                            requestManager.getUserAge(mContext, LoginInfomayi.zhognshangUid);
                        } else {
                            // When status is false, "info" is shown as plain text, or an empty
                            // message if it is missing.
                            String msg = "";
                            if (!TextUtils.isEmpty(jsonObject.optString("info"))) {
                                msg = jsonObject.optString("info");
                            }
                            showTost(msg);
                        }
                    } catch (Exception e) {
                        // Any failure while parsing or handling the success reply ends here.
                        showTost("返回错误");
                    }
                }

                @Override
                public void onRequestError(String result) {
                    showTost("网络错误");
                }

                @Override
                public void onRequestTimeout(String result) {
                    showTost("网络超时");
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while the request is being made, not those in
            // the callbacks.
            showTost("系统出错");
            e.printStackTrace();
        }
    }

    /**
     * Both fields are cleared on each show, so a reused instance never shows earlier input.
     */
    @Override
    public void show() {
        super.show();
        etIDCard.setText("");
        etUserName.setText("");
        setOptionVisibility();
    }

    private void setOptionVisibility() {
        if (openType == 1) {
            ivBack.setVisibility(View.GONE);
        } else if (openType == 2) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }
        // The close icon is hidden whatever openType is.
        ivClose.setVisibility(View.GONE);
    }

    /**
     * One RyShowActionDialog is created lazily and reused; while it is visible a new message is
     * dropped, so a second error straight after a first shows nothing new.
     */
    public void showTost(String msg) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(msg);
            tgShowActionDialog.setCancelable(false);
        }
    }

    /**
     * 屏蔽 手机的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 对监听到的事件进行处理
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Only the first back event is consumed; auto-repeat events go on to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
