/*
 * Shows a login dialog that takes an account and password and sends them to a presenter, which
 * reports back through loginOnsuccess or setOnfailture. onCreate inflates the layout and initView
 * wires the buttons. Each show() reloads the saved accounts, pre-fills the newest one and builds
 * the account drop-down. Submitting runs login(), which checks both fields and then calls
 * userLogin() on the presenter. The register, forgot-password, back key and third-party buttons
 * dismiss this dialog and hand off to other dialogs or to the real-name listener. The shared
 * static loginType from the base class sets the header layout, the success callback code and the
 * back-key behaviour.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.utils.KeyboardUtils;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyClientServiceDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.util.List;

/**
 * Describe: RyAccountLoginViewDialog 账号登录弹窗
 */
public class RyAccountLoginViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    private RyClientServiceDialog mRyClientServiceDialog;
    private TgPlatFormListener loginlistener;
    private TextView tvSubmit;
    private Context context;
    private EditText etAccount, etPwd;
    private ImageView ivBack, ivClose, ivLogo, ivOpenEyes, ivQA;
    private RyRegisterPhoneViewDialog registerPhoneView;
    private ImageView ivSelectAccount;
    private com.lanvadex.msdk.api.InitBeanmayi init;
    /**
     * Saved accounts, reloaded from SPUtils on every show(). It is static and public, so all
     * instances of this class and any other code read the same list.
     */
    public static List<UserInfoBean> accountList;
    private RyAccountWindow loginPopWindow;
    /**
     * setPwd() flips this flag before it applies it, so the starting value true means the first
     * call from initView hides the password.
     */
    private boolean isShowPwd = true;
    private RelativeLayout ryRegister, ryForgetPwd;
    private RelativeLayout rlQQLoginBtn, rlWXLoginBtn;//QQ登录等
    private String account;
    private String pwd;
    private boolean isChangePwd;
    /**
     * Set when the fields were filled from a saved account rather than typed, either in show() or
     * when an entry is picked from the drop-down.
     */
    private boolean isAutoInput = false;
    private RequestManager rManager;
    private RyRegisterViewDialog registAccountView;
    private LinearLayout llPwd;
    /**
     * This field hides the base class's presenter field; createPresenter() assigns this one and
     * returns the same object, which the base class then stores and attaches.
     */
    private RyLoginPresenter presenter;
    private com.lanvadex.msdk.api.listener.RealNameSingleListener realNameSingleListener;
    private RelativeLayout rlTitle;
    private View rootView;
    private RyShowActionDialog tgShowActionDialog;

    public RyAccountLoginViewDialog(Context context, TgPlatFormListener loginlistener, InitBeanmayi init
            , RequestManager rManager, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context =context;
        this.loginlistener = loginlistener;
        this.init = init;
        this.rManager = rManager;
        this.realNameSingleListener = realNameSingleListener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource ids for the theme, layout, views and icons are looked up by name at run time
        // through OutilTool.getIdByName, not through compiled R constants.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style",context.getPackageName(),context));
        rootView = View.inflate(context, OutilTool.getIdByName("ry_landport_login_dialog", "layout",context.getPackageName(),context),null);
        setContentView(rootView);
        initView();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    private void initView() {
        ivLogo = (ImageView) findViewById(OutilTool.getIdByName("iv_logo", "id",context.getPackageName(),context));
        ivClose = (ImageView) findViewById(OutilTool.getIdByName("iv_close", "id",context.getPackageName(),context));
        ivBack = (ImageView) findViewById(OutilTool.getIdByName("iv_back", "id",context.getPackageName(),context));
        ivQA = (ImageView) findViewById(OutilTool.getIdByName("iv_client_service_copy_email_qa", "id",context.getPackageName(),context));
        ivSelectAccount = (ImageView) findViewById(OutilTool.getIdByName("iv_select_account", "id",context.getPackageName(),context));
        ivOpenEyes = (ImageView) findViewById(OutilTool.getIdByName("iv_eyes_open", "id",context.getPackageName(),context));
        etAccount = (EditText) findViewById(OutilTool.getIdByName("et_account", "id",context.getPackageName(),context));
        etPwd = (EditText) findViewById(OutilTool.getIdByName("et_pwd", "id",context.getPackageName(),context));
        ryRegister = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_register", "id",context.getPackageName(),context));
        rlQQLoginBtn = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_qq", "id",context.getPackageName(),context));
        rlWXLoginBtn = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_wx", "id",context.getPackageName(),context));
        ryForgetPwd = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_forget_pwd", "id",context.getPackageName(),context));
        llPwd = (LinearLayout) findViewById(OutilTool.getIdByName("ll_pwd", "id",context.getPackageName(),context));
        tvSubmit = (TextView) findViewById(OutilTool.getIdByName("tv_submit", "id",context.getPackageName(),context));

        rlTitle=(RelativeLayout) findViewById(OutilTool.getIdByName("rl_title", "id",context));
        KeyboardUtils.setKeyboardOpen(etAccount);
        KeyboardUtils.setKeyboardOpen(etPwd);

        // Runs once before any click so the password starts masked and the eye icon matches:
        // isShowPwd goes from true to false.
        setPwd();
        ivOpenEyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPwd();
            }
        });
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The first time the account field gains focus after an auto-fill, the saved
                // password is cleared and the flag is reset, so later focus changes leave typed
                // text alone.
                if (isAutoInput && b) {
                    isAutoInput = false;
                    etPwd.setText("");
                }
            }
        });
        ivSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loginPopWindow is created in show(), so this handler depends on show() having
                // run first; with no saved accounts the click does nothing.
                if (accountList != null && accountList.size() > 0) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
                    loginPopWindow.clickOutSideClose(true);
                    // The popup is sized to the password row's width and anchored under it,
                    // shifted up by 30 pixels so it overlaps that row.
                    loginPopWindow.setWidth(llPwd.getWidth());
                    loginPopWindow.showAsDropDown(llPwd, 0, -30);
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });


        ryForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily and reused on later clicks; the 2 and the shared listeners are
                // handed straight to the phone dialog.
                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context, 2, loginlistener, init, rManager,
                            realNameSingleListener);
                }
                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    // This dialog is dismissed before the next one is shown, so only one
                    // login-flow dialog is visible at a time.
                    RyAccountLoginViewDialog.this.dismiss();
                    registerPhoneView.show();
                }
            }
        });
        ryRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same lazily created register dialog is reused by the back-key handler in
                // onKeyDown.
                if (registAccountView == null) {
                    registAccountView = new RyRegisterViewDialog(context, loginlistener,
                            init, rManager, realNameSingleListener);
                }
                if (registAccountView != null && !registAccountView.isShowing()) {
                    RyAccountLoginViewDialog.this.dismiss();
                    registAccountView.show();
                }
            }
        });
        ivQA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRyClientServiceDialog == null) {
                    mRyClientServiceDialog = new RyClientServiceDialog(context, rManager);
                }
                if (mRyClientServiceDialog != null && !mRyClientServiceDialog.isShowing()) {
                    mRyClientServiceDialog.show();
                }
            }
        });

        rlQQLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedThirdLogin("qq_app_id", "2");
            }
        });
        rlWXLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedThirdLogin("wx_app_id", "1");
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyAccountLoginViewDialog.this.dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyAccountLoginViewDialog.this.close();
            }
        });

        checkLoginType();
    }

    private void checkedThirdLogin(String key,String loginType){
        // The app id comes from the channel config file and defaults to "0" when the key is
        // missing, so a missing or empty id or an explicit "0" falls to the "参数错误" message.
        String appId = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty(key, "0");
        if (!TextUtils.isEmpty(appId) && !"0".equals(appId)) {
            Bundle bundle = new Bundle();
            bundle.putString("appId", appId);
            bundle.putString("loginType", loginType);
            // The real-name listener gets code 1, a bundle holding appId and loginType ("2" for
            // the QQ button, "1" for the WeChat button) and this dialog; the login dialog then
            // closes.
            realNameSingleListener.onCallbackThirdLogin(1, bundle,RyAccountLoginViewDialog.this);
            dismiss();
        }else {
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog(context);
            }
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("参数错误");
                tgShowActionDialog.setCancelable(false);
            }
        }
    }
    /**
     * 根据渠道配置文件的三方登录字段显示按钮
     */
    private void checkLoginType() {
        String isThirdLogin = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isThirdLogin", "0");
        // When BaseZHwanCore.isSwitch is set, both buttons are hidden whatever the config says.
        // Otherwise "2" shows only QQ, "1" only WeChat and "3" both. Any other non-zero value
        // leaves the buttons as the layout declares them.
        if (BaseZHwanCore.isSwitch || TextUtils.isEmpty(isThirdLogin) || "0".equals(isThirdLogin)) {
            rlQQLoginBtn.setVisibility(View.GONE);
            rlWXLoginBtn.setVisibility(View.GONE);
        } else {
            if (isThirdLogin.equals("2")) {//qq
                rlQQLoginBtn.setVisibility(View.VISIBLE);
                rlWXLoginBtn.setVisibility(View.GONE);
            } else if (isThirdLogin.equals("1")) {//wx
                rlQQLoginBtn.setVisibility(View.GONE);
                rlWXLoginBtn.setVisibility(View.VISIBLE);
            } else if (isThirdLogin.equals("3")) {
                rlQQLoginBtn.setVisibility(View.VISIBLE);
                rlWXLoginBtn.setVisibility(View.VISIBLE);
            }
        }


    }

    private void login() {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        // Both values are trimmed and kept in fields because loginOnsuccess later saves these same
        // fields to the account list.
        account = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            // Each empty-field check shows a non-cancelable message and returns before the request
            // is sent.
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("请输入账号");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }
        if (TextUtils.isEmpty(pwd)) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("请输入密码");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }
        /**
         * 登录接口
         */

        userLogin();
    }

    /**
     * 登录
     */
    public void userLogin() {
        // Sends whatever account and pwd currently hold, set either by login() or by choosing an
        // account from the drop-down.
        presenter.loginAccount(context, rManager, account, pwd, 1, null, null,
                init, loginlistener);
    }

    @Override
    public void show() {
        super.show();
        // Index 0 of the reloaded list is pre-filled. With an empty or null list both fields are
        // cleared and the auto-fill flag is reset.
        accountList = SPUtils.getUserToList(context);
        if (accountList != null && accountList.size() > 0) {
            UserInfoBean userInfoBean = accountList.get(0);
            etAccount.setText(userInfoBean.getAccount());
            etPwd.setText(userInfoBean.getUpwd());
            isAutoInput = true;

        } else {
            etAccount.setText("");
            etPwd.setText("");
            isAutoInput = false;
        }
        // A new popup is built on every show() so it lists the accounts just loaded, and its
        // listeners are attached again each time.
        loginPopWindow = new RyAccountWindow(context, accountList);
        loginPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the popup can bring back the system bars, so the same immersive flags
                // the base show() sets are set again when isFullscreen is "0".
                String isFull = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
                if ("0".equals(isFull)) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        loginPopWindow.setOnChangeListListener(new RyAccountWindow.onPopListener() {
            @Override
            public void onSuccess(String account1, String pwd1, boolean autoLogin) {
                account = account1;
                pwd = pwd1;
                etAccount.setText(account);
                etPwd.setText(pwd1);
                isAutoInput = true;
                // Forcing the flag to true makes setPwd() flip it to false, so a picked saved
                // password is always shown masked, whatever the eye state was before.
                isShowPwd = true;
                setPwd();
            }

            @Override
            public void onFailed() {
                // When the popup reports failure, the fields and the account and pwd values are
                // all cleared together so they stay in step.
                account = "";
                pwd = "";
                etAccount.setText("");
                etPwd.setText("");
                isAutoInput = false;
            }


        });
        // For loginType 3 the logo is made INVISIBLE, keeping its space, and the title bar is
        // shown; every other type shows the logo and removes the title bar.
        if (loginType==3){
            ivLogo.setVisibility(View.INVISIBLE);
            rlTitle.setVisibility(View.VISIBLE);
        }else {
            ivLogo.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.GONE);
        }


        BaseZHwanCore.count = 2;
    }


    private boolean isAutoLogin() {
        boolean isLast = false;
        UserInfo mUserInfo = OutilTool.getUserInfo(context);
        if (mUserInfo == null || mUserInfo.getLoginType().equals("1001")) {
            isLast = true;
        }
        if (isLast && BaseZHwanCore.count == 0&&loginType==1) {
            //判断本地账号是否有数据
            return accountList != null && accountList.size() > 0;
        }
        return false;
    }


    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        BaseZHwanCore.sendLog("登录成功");
        // The account is saved before the callback runs, using the account, pwd and isChangePwd
        // values held by this dialog.
        SPUtils.putUserToList(context, account, pwd, isChangePwd);
        // The password is removed from the bundle before it is passed on, so the success callback
        // never receives it.
        bundle.remove("password");
        // The callback code follows the shared loginType: 1 for type 1, and 2 for any other type.
        if (loginType==1){
            realNameSingleListener.onCallback_success(1, bundle);
        }else {
            realNameSingleListener.onCallback_success(2, bundle);
        }
        RyAccountLoginViewDialog.this.dismiss();

    }


    @Override
    public void setOnfailture(int type, String msg) {
        // Only the presenter's login_fail type is handled: its message is shown and the static
        // login token and age are reset to "" and -1. Other failure types are ignored here.
        if (RyLoginPresenter.login_fail == type) {//提示错误并重置本地token
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog(context);
            }
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText(msg);
                tgShowActionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
    }
    @Override
    public void findTempAccountSuccess(Bundle bundle) {
    }

    /**
     * 设置密码是否可见
     */
    private void setPwd() {
        isShowPwd = !isShowPwd;

        // The flag chooses the icon resource name and the input type together, so the eye icon
        // always matches whether the password is visible.
        String urlShow = isShowPwd ? "ry_ry_ic_eye_open" : "ry_ry_ic_eye_colse";
        ivOpenEyes.setImageResource(OutilTool.getIdByName(urlShow, "drawable",context.getPackageName(),context));
        if (isShowPwd) {
            //设置EditText的显示和隐藏；
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            //隐藏密码
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*返回键：关闭登录页，账号登录时打开注册页*/
        if (event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            RyAccountLoginViewDialog.this.dismiss();
            if (loginType==1){
                if (registAccountView == null) {
                    registAccountView = new RyRegisterViewDialog(context, loginlistener,
                            init, rManager,  realNameSingleListener);
                }
                if (registAccountView != null && !registAccountView.isShowing()) {
                    registAccountView.show();
                }
            }
            return true;
        }
        // Other keys go to RyBaseDialog.onKeyDown, which returns false.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String account, String pwd) {

    }

}
