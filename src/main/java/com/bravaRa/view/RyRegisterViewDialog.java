/*
 * A registration dialog for creating an account with a typed or pre-generated name and password.
 * The dialog can also switch to phone registration, account login or a QQ/WeChat login handed to
 * the real-name listener. show() fills in generated credentials, and on a device's first use it
 * may register automatically after 30 seconds of no input. register() validates the fields and
 * passes them to RyLoginPresenter, which reports back through registOnsuccess or setOnfailture.
 * After a successful registration with a generated account, setSHInfo fetches service contacts
 * from the server and renders an account card with a QR code, which it saves as an image.
 */
package com.bravaRa.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.BitmapUtil;
import com.lanvadex.utils.KeyboardUtils;
import com.lanvadex.utils.QRCodeUtil.QRCodeUtil;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.sql.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyRegisterViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    /**
     * Context used for resource lookups by name, preferences and every child dialog created here.
     */
    private Context context;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private RealNameSingleListener realNameListener;
    /**
     * Only dismissed here if already set, in registOnsuccess; nothing in this class assigns it.
     */
    private RyLoginWelcomeDialog sdkDialog;//登录完成界面
    /**
     * Set only in createPresenter, so userRegister depends on that having run before any
     * registration.
     */
    private RyLoginPresenter presenter;//登录
    private RyRegisterPhoneViewDialog registerPhoneView;
    private RyRegisterAgreementViewDialog registerAgreementView;
    private RyShowActionDialog tgShowActionDialog;
    /**
     * Separate instance from loginView below: this one is used only by the back key in onKeyDown,
     * while loginView is used by the account, account-min and back-arrow buttons.
     */
    private RyAccountLoginViewDialog loginViewDialog;
    private RyAccountLoginViewDialog loginView;
    /**
     * Set back to true when the agreement dialog is dismissed; nothing in this class reads it.
     */
    public boolean tg_is_show = true;
    private EditText etAccount, etPwd;
    /**
     * isSystemAccount starts true because initAccount may fill in generated credentials. It
     * becomes false once the user focuses the account field, and the presenter receives it to tell
     * the two cases apart. isChangePwd makes sure the password is cleared on focus at most once.
     */
    private boolean isCheckedProtocol = true, isSystemAccount = true, isChangePwd = false;
    /**
     * Holds the 30-second auto-register timer started in show().
     */
    private CountDownTimer countDownTimer;//自动注册倒计时
    /**
     * Written by initAccount, register() and registOnsuccess. They are read later by the
     * auto-register timer, setSHInfo's card and the saved file name, so they can differ from what
     * the fields currently show.
     */
    private String account, pwd;
    private TextView tvProtocol, tvAccount, tvPWD, tvQQ, tvQQGroup, tvWX, tvRandomAccount, tvSubmit;
    private LinearLayout llRegister;
    private RelativeLayout ryPhone, ryPhoneMin, ryAccount, ryAccountMin, rlQQLoginBtn, rlWXLoginBtn;
    private RelativeLayout rl, rlTitle;
    private View rootView;
    private ImageView ivLogo, ivChecked, ivClose, ivQr, ivBack;
    private Bitmap bitmap = null;
    /**
     * Defaults shown on the account card when the server sends no value for a contact; setSHInfo
     * overwrites them per entry.
     */
    private String qq = "100000001", qqGroup = "100000002", wxPublic = "sample_public";
    private long mLastClickTime = 0;// 上次点击的时间
    /**
     * Worked example: a click at 10,000 ms is accepted; one at 11,500 differs by 1,500, not more
     * than 2,000, so it is rejected. The last-click time stays at 10,000, so a click at 12,100
     * (difference 2,100) is accepted.
     */
    private final long TIME_INTERVAL = 2000L;// 设定的被判定为连续操作的时间间隔(单位:ms)

    public RyRegisterViewDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, RealNameSingleListener realNameListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameListener = realNameListener;
        // On a device's first use, the flag is written as false before being read. In that case
        // the log below always shows false; otherwise it shows the stored value, defaulting to
        // true.
        if (BaseZHwanCore.isFirstUserApp) {
            SPUtils.put(context, "isFristRyUser", false);
        }
        boolean isFirstUser = (boolean) SPUtils.get(context, "isFristRyUser", true);
        BaseZHwanCore.sendLog("RyRegisterViewDialog：RyRegisterViewDialog()" + isFirstUser);
    }

    /**
     * 获取服务器配置的游戏信息
     */
    private void setSHInfo() {
        // Makes a fresh RequestManager here instead of the one passed into the constructor.
        final RequestManager requestManager = new RequestManager(context);
        requestManager.getRegisterPictureInfo(ZsPlatform.init.getGameid(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // If status is false, the loop is skipped but the card below is still drawn
                    // with the default contacts.
                    boolean status = json.optBoolean("status");
                    if (status) {
                        JSONObject dataJson = json.optJSONObject("info");
                        JSONArray array = dataJson.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry has a sort code and a number. Sort 1 sets the service QQ,
                            // 3 the WeChat account and 5 the player group; any other sort is
                            // ignored. An empty number keeps the previous value.
                            int sort = array.optJSONObject(i).optInt("sort");
                            String number = array.optJSONObject(i).optString("number");
                            switch (sort) {
                                case 1:
                                    if (number != null && !number.equals("")) {
                                        qq = number;
                                        BaseZHwanCore.sendLog("客服QQ：" + qq);
                                    }
                                    break;
                                case 3:
                                    if (number != null && !number.equals("")) {
                                        wxPublic = number;
                                        BaseZHwanCore.sendLog("官方微信公众号：" + wxPublic);
                                    }
                                    break;
                                case 5:
                                    tvQQGroup.setText("官方玩家QQ群：" + number);
                                    if (number != null && !number.equals("")) {
                                        qqGroup = number;
                                        BaseZHwanCore.sendLog("官方玩家QQ群：" + qqGroup);
                                    }
                                    break;
                            }
                        }
                    }
                    // The QR image is 400 pixels and encodes the page address with this game's gid
                    // and pkid as query parameters.
                    Bitmap qrInfoBitmap = QRCodeUtil.createQRCodeBitmap(OutilString.ApiGetPage + "?gid=" + ZsPlatform.init.getGameid() + "&pkid=" + ZsPlatform.init.getPkid(), 400);
                    ivQr.setImageBitmap(qrInfoBitmap);
                    tvAccount.setText(account);
                    tvPWD.setText(pwd);
                    tvQQ.setText("客服QQ：" + qq);
                    tvQQGroup.setText("官方玩家QQ群：" + qqGroup);
                    Properties properties = OutilTool.readProperties(context, OutilString.CONFIG_FILE);
                    // The registerType property defaults to "2", so the WeChat promotion text is
                    // shown unless the config file sets some other value.
                    String registerType = properties.getProperty("registerType", "2");
                    if (registerType.equals("2")) {
                        tvWX.setText("官方微信公众号：“" + wxPublic + "”每日更新游戏咨询，开服时间表，还有更多微信礼包回复即送！快来领取吧");
                    } else {
                        tvWX.setText("");
                    }
                    // Captures the rl layout as a bitmap only after all card texts and the QR
                    // image are set, so the saved image contains them.
                    bitmap = BitmapUtil.getBitmap(rl);
                    int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Below Android M the permission is granted at install, so the check only
                    // matters from M on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        //没有存储权限
                        Bundle bundle = new Bundle();
                        // Without storage permission, nothing is saved here. Instead the intended
                        // camera-folder path and this dialog go to the real-name listener with
                        // code 999; saveImg is public so the image can be saved later.
                        bundle.putString("path", Environment.getExternalStorageDirectory() + "/DCIM/Camera/ry_" + account + ".png");
                        realNameListener.onCallbackThirdLogin(999, bundle, RyRegisterViewDialog.this);
                    } else {
                        //保存接口
                        BitmapUtil.saveImageToAlbum(context, account + ".png", bitmap);
                        BaseZHwanCore.sendLog("保存账号截图……");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request errors and timeouts are ignored, so no account card is drawn or saved in
            // those cases.
            @Override
            public void onRequestError(String errorMessage) {

            }

            @Override
            public void onRequestTimeout(String msg) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme, layout and every view below are found by resource name through OutilTool, not
        // through generated R constants.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context));
        rootView = View.inflate(context, OutilTool.getIdByName("ry_landport_register_dialog", "layout", context), null);
        setContentView(rootView);
        // Must follow setContentView, because initView looks up views inside the inflated layout.
        initView();
        BaseZHwanCore.sendLog("RyRegisterViewDialog：onCreate()");
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    private void initView() {
        ivLogo = (ImageView) findViewById(OutilTool.getIdByName("iv_logo", "id", context));
        ivChecked = (ImageView) findViewById(OutilTool.getIdByName("iv_checked", "id", context));
        ivClose = (ImageView) findViewById(OutilTool.getIdByName("iv_close", "id", context));
        ivBack = (ImageView) findViewById(OutilTool.getIdByName("iv_back", "id", context));
        etAccount = (EditText) findViewById(OutilTool.getIdByName("et_account", "id", context));
        etPwd = (EditText) findViewById(OutilTool.getIdByName("et_pwd", "id", context));
        ryPhone = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_phone", "id", context));
        ryAccount = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_account", "id", context));
        tvRandomAccount = (TextView) findViewById(OutilTool.getIdByName("tv_generate_random_account", "id", context));
        // The random-account button is hidden, and its click listener below does nothing.
        tvRandomAccount.setVisibility(View.INVISIBLE);
        ryPhoneMin = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_phone_min", "id", context));
        ryAccountMin = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login", "id", context));
        tvSubmit = (TextView) findViewById(OutilTool.getIdByName("tv_submit", "id", context));
        tvProtocol = (TextView) findViewById(OutilTool.getIdByName("tv_protocol", "id", context));
        rlQQLoginBtn = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_qq", "id", context));
        rlWXLoginBtn = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_wx", "id", context));
        rl = (RelativeLayout) findViewById(OutilTool.getIdByName("rl", "id", context));
        rlTitle = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_title", "id", context));
        llRegister = (LinearLayout) findViewById(OutilTool.getIdByName("ll_register", "id", context));
        ivQr = (ImageView) findViewById(OutilTool.getIdByName("iv_sacn_qr", "id", context));
        tvAccount = (TextView) findViewById(OutilTool.getIdByName("tvAccount", "id", context));
        tvPWD = (TextView) findViewById(OutilTool.getIdByName("tvPWD", "id", context));
        tvQQ = (TextView) findViewById(OutilTool.getIdByName("tv_client_service_qq", "id", context));
        tvQQGroup = (TextView) findViewById(OutilTool.getIdByName("tv_qq_group", "id", context));
        tvWX = (TextView) findViewById(OutilTool.getIdByName("tv_login_desc", "id", context));

        KeyboardUtils.setKeyboardOpen(etPwd);
        KeyboardUtils.setKeyboardOpen(etAccount);
        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Almost every user action sets the shared isOnClick flag. Once it is set, the
                // auto-register timer in show() neither starts nor registers.
                BaseZHwanCore.isOnClick = true;
                isCheckedProtocol = !isCheckedProtocol;
                ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // A new agreement dialog is built on every tap. Its onSuccess ticks the protocol
                // box, which register() requires.
                registerAgreementView = new RyRegisterAgreementViewDialog(context, new ZSResultListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        isCheckedProtocol = true;
                        ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                }, init);
                registerAgreementView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        tg_is_show = true;
                    }
                });
                if (registerAgreementView != null && !registerAgreementView.isShowing()) {
                    registerAgreementView.show();
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Only a click more than TIME_INTERVAL after the last accepted one registers and
                // moves mLastClickTime; faster clicks show a "too frequent" notice instead.
                if ((currentTime - mLastClickTime) > TIME_INTERVAL) {
                    BaseZHwanCore.isOnClick = true;
                    register();
                    mLastClickTime = currentTime;
                } else {
                    if (tgShowActionDialog == null) {
                        tgShowActionDialog = new RyShowActionDialog(context);
                    }
                    if (!tgShowActionDialog.isShowing()) {
                        tgShowActionDialog.show();
                        tgShowActionDialog.setActionText("操作过于频繁");
                        tgShowActionDialog.setCancelable(false);
                    }
                }
            }
        });
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                BaseZHwanCore.isOnClick = true;
                // First focus on the account field while a generated account is shown clears both
                // fields. From then on registration treats the input as user-chosen
                // (isSystemAccount false), and the password is not cleared again.
                if (isSystemAccount && b) {
                    etAccount.setText("");
                    etPwd.setText("");
                    isChangePwd = true;
                    isSystemAccount = false;
                }
            }
        });
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                BaseZHwanCore.isOnClick = true;
                // Focusing the password first clears only the password, once. The generated
                // account stays and isSystemAccount stays true.
                if (isSystemAccount && b && !isChangePwd) {
                    isChangePwd = true;
                    etPwd.setText("");
                }
            }
        });
        ryPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                if (registerPhoneView == null) {
                    // The phone dialog is created once and reused; this dialog is dismissed before
                    // it is shown.
                    registerPhoneView = new RyRegisterPhoneViewDialog(context, 1, loginListener, init, rManager, realNameListener);
                }
                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }
            }
        });
        ryAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                if (loginView == null) {
                    loginView = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
                }
                if (loginView != null && !loginView.isShowing()) {
                    dismiss();
                    loginView.show();
                }
            }
        });
        ryPhoneMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context, 1, loginListener, init, rManager, realNameListener);
                }
                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }
            }
        });
        ryAccountMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                if (loginView == null) {
                    loginView = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
                }
                if (loginView != null && !loginView.isShowing()) {
                    dismiss();
                    loginView.show();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                if (loginView == null) {
                    loginView = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
                }
                if (loginView != null && !loginView.isShowing()) {
                    dismiss();
                    loginView.show();
                }
            }
        });
        rlQQLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                // The key names the config property holding the app id, and the second argument is
                // the login type passed on ("2" here, "1" for WeChat).
                checkedThirdLogin("qq_app_id", "2");
            }
        });
        rlWXLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                checkedThirdLogin("wx_app_id", "1");
            }
        });

        tvRandomAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Must run after all views are found, since it changes their visibility.
        checkLoginType();
    }

    private void checkLoginType() {
        Properties properties = OutilTool.readProperties(context, OutilString.CONFIG_FILE);
        String isThirdLogin = properties.getProperty("isThirdLogin", "0");
        // Switch mode, an empty value or "0" hides both third-party buttons and the small account
        // and phone entries. "1" shows WeChat only, "2" QQ only and "3" both, each hiding the
        // large account and phone entries. Any other value leaves the layout's own visibility.
        if (BaseZHwanCore.isSwitch || TextUtils.isEmpty(isThirdLogin) || "0".equals(isThirdLogin)) {
            rlQQLoginBtn.setVisibility(View.GONE);
            rlWXLoginBtn.setVisibility(View.GONE);
            ryAccountMin.setVisibility(View.GONE);
            ryPhoneMin.setVisibility(View.GONE);
        } else {
            if (isThirdLogin.equals("2")) {
                rlQQLoginBtn.setVisibility(View.VISIBLE);
                rlWXLoginBtn.setVisibility(View.GONE);
                ryAccount.setVisibility(View.GONE);
                ryPhone.setVisibility(View.GONE);
            } else if (isThirdLogin.equals("1")) {
                rlQQLoginBtn.setVisibility(View.GONE);
                rlWXLoginBtn.setVisibility(View.VISIBLE);
                ryAccount.setVisibility(View.GONE);
                ryPhone.setVisibility(View.GONE);
            } else if (isThirdLogin.equals("3")) {
                rlQQLoginBtn.setVisibility(View.VISIBLE);
                rlWXLoginBtn.setVisibility(View.VISIBLE);
                ryAccount.setVisibility(View.GONE);
                ryPhone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 第三方登录
     */
    private void checkedThirdLogin(String key, String loginType) {
        Properties properties = OutilTool.readProperties(context, OutilString.CONFIG_FILE);
        // A missing key yields "0", which is treated like an empty id and shows the
        // parameter-error notice instead of starting the login.
        String appId = properties.getProperty(key, "0");
        if (!TextUtils.isEmpty(appId) && !"0".equals(appId)) {
            Bundle bundle = new Bundle();
            bundle.putString("appId", appId);
            bundle.putString("loginType", loginType);
            // Code 1 and this dialog go to the real-name listener together with the app id and
            // login type; this dialog then closes.
            realNameListener.onCallbackThirdLogin(1, bundle, RyRegisterViewDialog.this);
            dismiss();
        } else {
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog(context);
            }
            if (!tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("参数错误");
                tgShowActionDialog.setCancelable(false);
            }
        }
    }

    //用户注册
    private void register() {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        // Stores the trimmed input in the fields that registOnsuccess and setSHInfo later read.
        account = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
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
        // Length is checked before the digits rule. For example, "abc12" (5) fails here, while
        // "12345678901" (11) passes and is then caught below.
        if (account.length() < 6 || account.length() > 16) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("账号需在6位到16位之间！");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }
        // Only an all-digit account of exactly 11 characters is rejected and cleared. For example,
        // "1234567890" (10 digits) passes this check.
        if ((account.length() == 11) && account.matches("[0-9]+")) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("账号不能为纯数字");
                tgShowActionDialog.setCancelable(false);
                etAccount.setText("");
                return;
            }
        }
        if (pwd.length() < 6 || pwd.length() > 16) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("密码长度为6到16位之间");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }
        if (!isCheckedProtocol) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("请先阅读并同意用户注册协议");
                tgShowActionDialog.setCancelable(false);
                return;
            }
        }
        // Registration is sent before the timing fields are set, so the timestamps record when the
        // request was made, not when it finished.
        userRegister(account, pwd);
        // java.sql.Date is used only for its millisecond value. Both the number and its string
        // form go to init, and the device memory is also recorded.
        Date date = new Date(System.currentTimeMillis());
        String time = String.valueOf(date.getTime());
        init.setLogintime1(date.getTime());
        init.setLogintime3(time);
        init.setLoginmemory1(OutilTool.getMemory(context));
    }

    /**
     * 初始化账号
     */
    private void initAccount() {
        // Generated credentials are offered only when no user is stored on the device; otherwise
        // both fields start empty.
        if (OutilTool.getUserInfo(context) == null) {
            account = OutilTool.getSystemAccount();
            pwd = OutilTool.getSystemPwd();
        } else {
            account = "";
            pwd = "";
        }
        etAccount.setText(account);
        etPwd.setText(pwd);
    }

    private void userRegister(String account, String pwd) {
        // The presenter gets isSystemAccount to know whether the name was generated. The result
        // comes back through registOnsuccess or setOnfailture.
        presenter.registerAccount(context, rManager, loginListener, account, pwd, isSystemAccount, init);
    }

    //用户注册成功回调
    @Override
    public void registOnsuccess(TgPlatFormListener loginListener, Bundle data) {
        if (sdkDialog != null) {
            sdkDialog.dismiss();
        }
        // For a generated account, the name returned by the server replaces the local one before
        // the card is built. setSHInfo then runs its request asynchronously, finishing after the
        // dismiss below.
        if (isSystemAccount) {
            account = (String) data.get("account");
            etAccount.setText(account);
            etPwd.setText(pwd);
            setSHInfo();
        }
        dismiss();
        // Saves the account to the stored user list and clears the first-user flag, so later shows
        // offer no generated credentials.
        SPUtils.putUserToList(context, account, pwd, false);
        SPUtils.put(context, "isFristRyUser", false);
        // The password is removed from the bundle before it goes to the listener; the local pwd
        // field still holds it.
        data.remove("password");
        // Callback code 1 is used when loginType is 1; every other loginType reports 2.
        if (loginType == 1) {
            realNameListener.onCallback_success(1, data);
        } else {
            realNameListener.onCallback_success(2, data);
        }
    }

    public void saveImg() {
        // Uses whatever bitmap setSHInfo captured; before that has run, bitmap is still null.
        BitmapUtil.saveImageToAlbum(context, account + ".png", bitmap);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so the fields exist. It decides whether generated credentials
        // are offered before the timer below can use them.
        initAccount();
        // Starts the 30-second timer only on a device's first use and before any user interaction.
        // It ticks every second, but only onFinish does anything.
        if (BaseZHwanCore.isFirstUserApp && !BaseZHwanCore.isOnClick) {
            //如果当前手机第一次使用，30秒后自动注册
            countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    boolean isAutoRe = false;
                    // At 30 s it registers only if there is still no stored user, no interaction
                    // and non-empty account and password fields as set by initAccount.
                    if (OutilTool.getUserInfo(context) == null && !BaseZHwanCore.isOnClick && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                        isAutoRe = true;
                    }
                    if (isAutoRe) {
                        userRegister(account, pwd);
                        BaseZHwanCore.sendLog("30秒没有执行任何操作，自动注册开始");
                    }
                }
            }.start();
        }
        // loginType 3 shows the title bar in place of the logo; every other value shows the logo.
        if (loginType == 3) {
            ivLogo.setVisibility(View.INVISIBLE);
            rlTitle.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.GONE);
        }
        BaseZHwanCore.count = 2;
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener loginListener, Bundle data) {

    }

    @Override
    public void findTempAccountSuccess(Bundle data) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener loginListener, Bundle data, String finalAccount, String finalPwd) {

    }

    @Override
    public void setOnfailture(int code, String msg) {
        // Only the presenter's register_fail code is handled. It shows the server message and
        // resets the shared token to empty and age to -1; other codes are ignored.
        if (RyLoginPresenter.register_fail == code) {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press counts as interaction and prevents the pending auto-register.
        BaseZHwanCore.isOnClick = true;
        // A first, non-repeated back press switches to the account login dialog and consumes the
        // event. On a device's first use, back falls through to the default handling instead.
        boolean isBack = keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !BaseZHwanCore.isFirstUserApp;
        if (isBack) {
            dismiss();
            if (loginViewDialog == null) {
                loginViewDialog = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
            }
            if (loginViewDialog != null && !loginViewDialog.isShowing()) {
                loginViewDialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
