/*
 * Shows a login and registration dialog with two tabs: phone number plus SMS code, and account
 * plus password. initView looks up its widgets by resource name. initViewListener wires the clicks
 * and prefills fields from saved phones and accounts, and show() rebuilds the dropdown pickers
 * from the same saved lists. Submissions are checked locally and passed to RyLoginPresenter, which
 * answers through registOnsuccess, loginOnsuccess or setOnfailture; a success saves the
 * credentials, removes the password and hands the bundle to the real-name listener before
 * dismissing. The listeners and submit methods share the mode state in accountLoginType,
 * isPwdAutoFillIn, showPwdCleartext and isContractChecked.
 */
package com.bravaRa.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.KeyboardUtils;
import com.mobile.auth.gatewayauth.AliAuthLoginUtil;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyPhoneWindow;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.security.SecureRandom;
import java.sql.Date;
import java.util.List;
import java.util.Random;

/**
 * 转化页的登录弹出窗
 */
public class RyConversionLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    /**
     * Created anew on each accepted SMS request in getSmsCode, and drives the resend button's
     * countdown.
     */
    private CountDownTimer countDownTimer;
    private Button tabPhoneLogin;
    private Button tabAccountLogin;
    private LinearLayout llInputPhoneLogin;
    private LinearLayout llInputAccountLogin;
    private EditText etPhone;
    private EditText etSmsCode;
    private TextView tvSwitchLoginType;
    private Button btnGetSmsCode;
    private Button btnPhoneLogin;


    private EditText etAccount;
    private EditText etPassword;
    private TextView tvSwitchAccountLoginType;
    private Button btnAccountLogin;
    private ImageView ivSelectPhone;
    private ImageView ivSelectAccount;

    private LinearLayout llPhoneEdit;
    private LinearLayout llAccountEdit;

    private ImageView ivShowPwdCleartext;
    private ImageView ivCustomerService;

    private ImageView ivContractCheckBox;
    private TextView tvContract;

    /**
     * True while the SMS countdown is ticking, and set back to false in onFinish.
     */
    private boolean isTimerCounting = false;
    /**
     * Whether etPassword currently shows plain text; switchPwdShowingState flips it, and the tab
     * and mode switches reset it to false.
     */
    private boolean showPwdCleartext = false;
    /**
     * Set when etPassword was filled from a saved account, so the account field's focus listener
     * knows to clear that stored password once the user starts editing the account.
     */
    private boolean isPwdAutoFillIn = false;

    /**
     * The unselected tab background is fully transparent, and the selected tab gets the gold color
     * below.
     */
    final int TAB_UNSELECTED_COLOR = Color.parseColor("#00000000");
    final int TAB_SELECTED_COLOR = Color.parseColor("#EFD499");

    //注册/登录枚举参数
    final int ACCOUNT_LOGIN = 111;
    /**
     * Mode codes for btnAccountLogin: accountSubmit calls loginAccount under ACCOUNT_LOGIN and
     * registerAccount under ACCOUNT_REGISTER.
     */
    final int ACCOUNT_REGISTER = 112;
    /**
     * Starts in register mode, and initViewListener switches to login mode when a saved account
     * exists.
     */
    int accountLoginType = ACCOUNT_REGISTER;

    private ZsPlatform zsPlatform;


    /**
     * Saved phone entries, loaded once in initViewListener for the prefill and again in show() for
     * the dropdown; the click listeners read whichever list was assigned last.
     */
    private List<UserInfoBean> phoneList;
    private List<UserInfoBean> accountList;

    /**
     * Dropdown pickers built in show(), after onCreate has run, and opened only by the
     * ivSelectPhone and ivSelectAccount clicks.
     */
    private RyPhoneWindow phonePopWindow;
    private RyAccountWindow accountPopWindow;

    /**
     * A primitive copy of the global agreement flag, taken when the dialog object is built;
     * toggling the checkbox changes only this copy.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked;

    private Context context;
    private TgPlatFormListener loginListener;

    private InitBeanmayi init;
    private RequestManager rManager;
    private boolean allowPhoneAuthLogin;
    private RealNameSingleListener realNameSingleListener;

    /**
     * Shared message dialog for validation and failure text, created lazily by whichever method
     * first needs it.
     */
    private RyShowActionDialog actionDialog;

    /**
     * Stores the collaborators used by the submit, customer-service and one-click paths. loginType
     * goes into a static field on RyBaseDialog, so it is shared by every dialog of that base type
     * and the last constructor called wins.
     */
    public RyConversionLoginDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener listener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameSingleListener = listener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        RyBaseDialog.loginType = loginType;
    }

    /**
     * The theme is set before the layout is inflated, and initView must run before
     * initViewListener because the listeners use the views it finds. The layout and ids are looked
     * up by name in the host package, so these resource names must exist there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_landport_login2_conversion_dialog", "layout", context.getPackageName(), context), null));
        initView();
        initViewListener();
    }

    /**
     * Assigns the inherited presenter field as well as returning it; getSmsCode, phoneLogin and
     * accountSubmit all call through that field.
     */
    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    /**
     * Accepts the callback and does nothing with it.
     */
    @Override
    public void findTempAccountSuccess(Bundle arg) {

    }

    /**
     * A blank password means a phone registration, saved as phone plus token; otherwise the
     * account and password go to the saved-user list. The password is removed from the bundle only
     * after it is stored, so the listener never receives it. loginType 1 maps to callback code 1,
     * and any other value maps to 2.
     */
    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "注册成功");
        String pwd = bundle.getString("password");
        if (TextUtils.isEmpty(pwd)) {
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        } else {
            SPUtils.putUserToList(context, bundle.getString("account"), pwd, false);//记录下用户密码
        }
        bundle.remove("password");//移除密码

        //按登录类型选择回调类型
        if (loginType == 1){
            realNameSingleListener.onCallback_success(1, bundle);
        }else{
            realNameSingleListener.onCallback_success(2, bundle);
        }

        dismiss();
    }

    /**
     * Follows the same storage and callback rules as registOnsuccess, after sending a success log
     * through BaseZHwanCore.
     */
    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "登录成功");
        BaseZHwanCore.sendLog("登录成功");
        String pwd = bundle.getString("password");
        if (TextUtils.isEmpty(pwd)) {//手机登录
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        } else {//账号登录
            SPUtils.putUserToList(context, bundle.getString("account"), pwd, false);//记录下用户密码
        }
        bundle.remove("password");//移除密码
        //按登录类型选择回调类型
        if (loginType == 1){
            realNameSingleListener.onCallback_success(1, bundle);
        }else{
            realNameSingleListener.onCallback_success(2, bundle);
        }

        dismiss();
    }

    /**
     * Handles only the presenter's login_fail and register_fail codes, and both the same way: it
     * shows the message in a non-cancelable dialog unless one is already up, then empties the
     * shared token and sets the stored age to -1. Any other status is ignored.
     */
    @Override
    public void setOnfailture(int status, String msg) {
        if (RyLoginPresenter.login_fail == status) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        } else if (RyLoginPresenter.register_fail == status) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    /**
     * Each id is resolved by name at runtime, so renaming an id in the layout breaks the lookup
     * here without a compile error.
     */
    private void initView() {
        tabPhoneLogin = findViewById(OutilTool.getIdByName("tab_phone_login", "id", context.getPackageName(), context));
        tabAccountLogin = findViewById(OutilTool.getIdByName("tab_account_login", "id", context.getPackageName(), context));
        llInputPhoneLogin = findViewById(OutilTool.getIdByName("ll_input_phone_login", "id", context.getPackageName(), context));
        llInputAccountLogin = findViewById(OutilTool.getIdByName("ll_input_account_login", "id", context.getPackageName(), context));
        etPhone = findViewById(OutilTool.getIdByName("et_phone", "id", context.getPackageName(), context));
        etSmsCode = findViewById(OutilTool.getIdByName("et_sms_code", "id", context.getPackageName(), context));
        etAccount = findViewById(OutilTool.getIdByName("et_account", "id", context.getPackageName(), context));
        etPassword = findViewById(OutilTool.getIdByName("et_password", "id", context.getPackageName(), context));
        tvSwitchLoginType = findViewById(OutilTool.getIdByName("tv_switch_login_type", "id", context.getPackageName(), context));
        btnGetSmsCode = findViewById(OutilTool.getIdByName("btn_get_sms_code", "id", context.getPackageName(), context));
        btnPhoneLogin = findViewById(OutilTool.getIdByName("btn_phone_login", "id", context.getPackageName(), context));
        btnAccountLogin = findViewById(OutilTool.getIdByName("btn_account_login", "id", context.getPackageName(), context));
        tvSwitchAccountLoginType = findViewById(OutilTool.getIdByName("tv_switch_account_login_type", "id", context.getPackageName(), context));
        ivSelectPhone = findViewById(OutilTool.getIdByName("iv_select_phone", "id", context.getPackageName(), context));
        ivSelectAccount = findViewById(OutilTool.getIdByName("iv_select_account", "id", context.getPackageName(), context));
        llPhoneEdit = findViewById(OutilTool.getIdByName("ll_phone_edit", "id", context.getPackageName(), context));
        llAccountEdit = findViewById(OutilTool.getIdByName("ll_account_edit", "id", context.getPackageName(), context));
        ivShowPwdCleartext = findViewById(OutilTool.getIdByName("iv_show_pwd_cleartext", "id", context.getPackageName(), context));
        ivCustomerService = findViewById(OutilTool.getIdByName("iv_customer_service", "id", context.getPackageName(), context));
        ivContractCheckBox = findViewById(OutilTool.getIdByName("iv_contract_check_box", "id", context.getPackageName(), context));
        tvContract = findViewById(OutilTool.getIdByName("tv_contract", "id", context.getPackageName(), context));


        //切换键盘弹出模式
        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etSmsCode);
        KeyboardUtils.setKeyboardOpen(etAccount);
        KeyboardUtils.setKeyboardOpen(etPassword);
    }

    /**
     * Runs from onCreate, which Dialog.show() triggers on first display, so the popup windows
     * built later in show() do not exist yet. The click listeners below reach them only when
     * tapped.
     */
    void initViewListener() {
        // Records event 1002 once per dialog creation; the tab and mode listeners below record
        // 1003, 1004 and 1005.
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1002);
        //手机登录tab切换点击事件
        tabPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tabPhoneLogin.setBackgroundColor(TAB_SELECTED_COLOR);
                tabAccountLogin.setBackgroundColor(TAB_UNSELECTED_COLOR);

                // Re-enables the account tab, which disables itself while it is selected; the
                // phone tab itself is never made unclickable.
                tabAccountLogin.setClickable(true);

                llInputPhoneLogin.setVisibility(View.VISIBLE);
                llInputAccountLogin.setVisibility(View.GONE);
                // Records 1005 on every tap, including taps while the phone tab is already
                // selected.
                ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1005);
            }
        });

        // Loaded here so the account tab click can prefill the first entry; show() reloads this
        // field afterwards.
        accountList = SPUtils.getUserToList(context);
        //账号登录tab切换点击事件
        tabAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tabPhoneLogin.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountLogin.setBackgroundColor(TAB_SELECTED_COLOR);

                // Keeps a second tap on the already selected account tab from overwriting what the
                // user typed.
                tabAccountLogin.setClickable(false);

                llInputPhoneLogin.setVisibility(View.GONE);
                llInputAccountLogin.setVisibility(View.VISIBLE);

                // The first saved entry becomes the prefill. Either way the tab always lands in
                // login mode with the password masked and the closed-eye icon.
                if (null != accountList && accountList.size() > 0) {
                    UserInfoBean bean = accountList.get(0);
                    etAccount.setText(bean.getAccount());
                    etPassword.setText(bean.getUpwd());
                    isPwdAutoFillIn = true;
                    Log.e("zss", bean.toString());
                } else {
                    etAccount.setText("");
                    etPassword.setText("");
                    isPwdAutoFillIn = false;
                }

                accountLoginType = ACCOUNT_LOGIN;
                tvSwitchAccountLoginType.setText("账号注册 ▶");
                btnAccountLogin.setText("登录");
                ivSelectAccount.setVisibility(View.VISIBLE);

                showPwdCleartext = false;
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ivShowPwdCleartext.setImageResource(OutilTool.getIdByName("ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
                ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1004);
            }
        });

        //如果不支持手机号登录方式，则隐藏切换登录方式
        if (!allowPhoneAuthLogin) {
            // A hidden view cannot be clicked, so the one-click path below is reachable only when
            // allowPhoneAuthLogin is true.
            tvSwitchLoginType.setVisibility(View.GONE);
        }
        tvSwitchLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then hands the same init, listener, request manager, static
                // loginType and platform to AliAuthLoginUtil, so that flow reports its results
                // without going through this dialog.
                dismiss();
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
            }
        });

        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Fires only when the account field gains focus while it still holds an autofilled
                // password. Clearing the password keeps a saved password from being sent with a
                // different account, and clearing the flag makes this happen once.
                if (isPwdAutoFillIn && b) {
                    isPwdAutoFillIn = false;
                    etPassword.setText("");
                }
            }
        });

        //获取验证码
        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getSmsCode();
            }
        });

        //手机登录按钮
        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phoneLogin();
            }
        });

        // Sets the initial mode. With a saved account the dialog opens in login mode, prefilled
        // with the first entry; otherwise it proposes a fresh random account in register mode.
        if (accountList != null && accountList.size() > 0) {
            UserInfoBean bean = accountList.get(0);
            etAccount.setText(bean.getAccount());
            etPassword.setText(bean.getUpwd());
            isPwdAutoFillIn = true;
            accountLoginType = ACCOUNT_LOGIN;
            tvSwitchAccountLoginType.setText("账号注册 ▶");
            btnAccountLogin.setText("登录");
            ivSelectAccount.setVisibility(View.VISIBLE);
        } else {
            // Lengths 15 and 6 both fall inside the 6 to 16 range that accountSubmit enforces, and
            // a 15-character name can never meet the 11-digit numeric rejection.
            etAccount.setText(randomAlphanumeric(15));
            etPassword.setText(randomAlphanumeric(6));
            accountLoginType = ACCOUNT_REGISTER;
            tvSwitchAccountLoginType.setText("◀ 账号登录");
            btnAccountLogin.setText("注册");
            ivSelectAccount.setVisibility(View.INVISIBLE);
        }

        //切换账号注册的逻辑，用于页面显示
        tvSwitchAccountLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two modes. Either way both fields are cleared and the
                // password is masked again, so a random or saved value never carries over into the
                // other mode.
                if (accountLoginType == ACCOUNT_LOGIN) {
                    accountLoginType = ACCOUNT_REGISTER;
                    tvSwitchAccountLoginType.setText("◀ 账号登录");
                    btnAccountLogin.setText("注册");
                    ivSelectAccount.setVisibility(View.INVISIBLE);
                    ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1003);
                } else if (accountLoginType == ACCOUNT_REGISTER) {
                    accountLoginType = ACCOUNT_LOGIN;
                    tvSwitchAccountLoginType.setText("账号注册 ▶");
                    btnAccountLogin.setText("登录");
                    ivSelectAccount.setVisibility(View.VISIBLE);
                    ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1004);
                }
                etAccount.setText("");
                etPassword.setText("");
                showPwdCleartext = false;
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ivShowPwdCleartext.setImageResource(OutilTool.getIdByName("ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
            }
        });

        // Prefills the phone field with the first saved number. isPwdAutoFillIn is set to false in
        // both branches here, after the account prefill above may have set it to true.
        phoneList = SPUtils.getPhoneFromList(context);

        if (phoneList != null && phoneList.size() > 0) {
            UserInfoBean bean = phoneList.get(0);
            etPhone.setText(bean.getPhone());
            isPwdAutoFillIn = false;
            Log.e("zss", bean.toString());
        } else {
            etPhone.setText("");
            isPwdAutoFillIn = false;
        }


        ivSelectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when there are no saved phones. Otherwise it hides the keyboard,
                // sizes the popup to the phone row and drops it 30 pixels upward so it overlaps
                // the row's bottom edge.
                if (null != phoneList && phoneList.size() > 0) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                    phonePopWindow.clickOutSideClose(true);
                    phonePopWindow.setWidth(llPhoneEdit.getWidth());
                    phonePopWindow.showAsDropDown(llPhoneEdit, 0, -30);
                }
            }
        });

        ivSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same way as the phone picker, using the saved accounts and the account
                // row.
                if (null != accountList && accountList.size() > 0) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
                    accountPopWindow.clickOutSideClose(true);
                    accountPopWindow.setWidth(llAccountEdit.getWidth());
                    accountPopWindow.showAsDropDown(llAccountEdit, 0, -30);
                }
            }
        });

        //账号注册/登录提交
        btnAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                accountSubmit();
            }
        });

        //密文明文切换
        ivShowPwdCleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switchPwdShowingState();
            }
        });

        //客服中心
        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The customer-service address is the base H5 URL followed by the values of init's
                // id, platform, channel and version getters, the message API address and a fixed
                // osid=1.
                String url = OutilString.MANUAL_SERVICE_H5
                        + "?gid=" + init.getGameid()
                        + "&pkid=" + init.getPkid()
                        + "&pid=" + init.getplatform()
                        + "&appid=" + init.getAppid()
                        + "&cid=" + init.getchannel()
                        + "&pcid=" + init.getPcid()
                        + "&sdkver=" + init.getversion()
                        + "&messageApi=" + OutilString.MESSAGE_API
                        + "&osid=1";
                RyHalfScreenWebDialog webDialog = new RyHalfScreenWebDialog(context, url, rManager);
                webDialog.show();
            }
        });

        // Draws the checkbox from the copied flag before any click; each click then flips the flag
        // and redraws the box.
        setContractCheckBox(isContractChecked);
        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetContractCheckBox();
            }
        });

        //<用户协议>和<隐私政策>处理
        SpannableStringBuilder sp = new SpannableStringBuilder("点击登录/注册代表您已同意《用户协议》和《隐私政策》。");
        // The offsets index characters of the sentence: 14 to 18 covers 用户协议 inside the first
        // brackets and 21 to 25 covers 隐私政策, with the end excluded. Any edit to the sentence means
        // recounting these numbers.
        sp.setSpan(userAgreementSpan, 14, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(privacyPolicySpan, 21, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick methods.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(sp);
    }

    /**
     * Opens the agreement address with ACTION_VIEW through the dialog's context; the privacy span
     * below does the same with its own address.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            Uri uri = Uri.parse(OutilString.USER_AGREEMENT);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    };

    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            Uri uri = Uri.parse(OutilString.PRIVACY_POLICY);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    };

    /**
     * Keeps the eye icon and the input type in step: the visible-password variation shows the text
     * and the password variation masks it, with TYPE_CLASS_TEXT kept in both.
     */
    private void switchPwdShowingState() {
        showPwdCleartext = !showPwdCleartext;

        ivShowPwdCleartext.setImageResource(OutilTool.getIdByName(showPwdCleartext ? "ry_ry_ic_eye_open" : "ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
        if (showPwdCleartext) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Requires a non-empty phone of exactly 11 characters, then starts a 60-second countdown that
     * ticks every second and asks the presenter for a code under the "phone_login" scene.
     */
    private void getSmsCode() {
        String phone = etPhone.getText().toString().trim();
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        if (TextUtils.isEmpty(phone)) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入手机号");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (phone.length() != 11) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("输入手机号码有误");
                actionDialog.setCancelable(false);
                return;
            }
        }
        // The first tick arrives right after start and disables the button. The label shows whole
        // seconds by integer division, so 59500 ms left reads 59. onFinish re-enables the button
        // with a plain resend label.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetSmsCode.setClickable(false);
                btnGetSmsCode.setEnabled(false);
                isTimerCounting = true;
                btnGetSmsCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnGetSmsCode.setEnabled(true);
                btnGetSmsCode.setClickable(true);
                btnGetSmsCode.setText("重新获取");
                isTimerCounting = false;
            }
        }.start();
        // Sent right after the timer starts, so the button is locked for the full countdown
        // whatever the request's outcome.
        presenter.getSmsCode("phone_login", rManager, phone, context);//获取验证码
    }

    /**
     * Checks, in this order, that the phone and code are present, that the phone has 11 characters
     * and that the agreement is ticked; a wrong-length phone is also cleared. It then calls
     * loginAccount with type 2 and an empty password, where accountSubmit passes type 1.
     */
    private void phoneLogin() {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        String phone = etPhone.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入手机号");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (TextUtils.isEmpty(smsCode)) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入验证码");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (phone.length() != 11) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("输入手机号码有误");
                actionDialog.setCancelable(false);
                etPhone.setText("");
                return;
            }
        }
        // This return sits outside the showing test, so no request goes out while the agreement is
        // unticked, even when a message is already on screen.
        if (!isContractChecked) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        presenter.loginAccount(context, rManager, phone, "", 2, smsCode, "", init, loginListener);
    }

    /**
     * Both fields must be non-empty and 6 to 16 characters long after trimming, and the agreement
     * must be ticked. For example, "abc12" (5 characters) is rejected and "abc123" (6) passes. The
     * mode then picks loginAccount with type 1 or registerAccount.
     */
    private void accountSubmit() {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入账号");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入密码");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (account.length() < 6 || account.length() > 16) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("账号需在 6 位到 16 位之间！");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (password.length() < 6 || password.length() > 16) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("密码长度为 6 到 16 位之间");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (!isContractChecked) {
            if (null != actionDialog && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        if (accountLoginType == ACCOUNT_LOGIN) {
            presenter.loginAccount(context, rManager, account, password, 1, "", "", init, loginListener);
        } else if (accountLoginType == ACCOUNT_REGISTER) {
            // Registration refuses only names of exactly 11 digits: "13800138000" is rejected and
            // cleared, while "123456" or a 12-digit number passes.
            if (account.length() == 11 && account.matches("[0-9]+")) {
                if (null != actionDialog && !actionDialog.isShowing()) {
                    actionDialog.show();
                    actionDialog.setActionText("账号不能为纯数字");
                    actionDialog.setCancelable(false);
                    etAccount.setText("");
                    return;
                }
            }
            presenter.registerAccount(context, rManager, loginListener, account, password, false, init);
            // Records the registration start time on init, once as a long and once as a string,
            // along with the current memory reading from OutilTool; java.sql.Date here only wraps
            // the millisecond value.
            Date now = new Date(System.currentTimeMillis());
            init.setLogintime1(now.getTime());
            init.setLogintime3(now.getTime() + "");
            init.setLoginmemory1(OutilTool.getMemory(context));
        }
    }

    /**
     * super.show() runs onCreate on first display, so the views exist before the popups below are
     * built. The saved lists are reloaded and the pickers rebuilt on every show, so entries saved
     * since the last show appear.
     */
    @Override
    public void show() {
        super.show();

        phoneList = SPUtils.getPhoneFromList(context);
        phonePopWindow = new RyPhoneWindow(context, phoneList);
        phonePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //弹窗关闭后，恢复沉浸式状态栏
                if ("0".equals(OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"))) {
                    // Reapplied only when the config property isFullscreen is "0", or when it is
                    // absent, because "0" is also the default.
                    getWindow().getDecorView().setSystemUiVisibility(3846);
                }
            }
        });
        phonePopWindow.setOnPopListener(new RyPhoneWindow.OnPopListener() {
            @Override
            public void onSuccess(String phone, String token, boolean isSuccess) {
                Log.e("Zss", "onSuccess");
                // Only the phone is used; the token passed along with it is ignored here.
                etPhone.setText(phone);
            }

            @Override
            public void onFailure() {
                Log.e("zss", "onFailure");
                etPhone.setText("");
            }
        });

        accountList = SPUtils.getUserToList(context);
        accountPopWindow = new RyAccountWindow(context, accountList);
        accountPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //弹窗关闭后，恢复沉浸式状态栏
                if ("0".equals(OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"))) {
                    getWindow().getDecorView().setSystemUiVisibility(3846);
                }
            }
        });
        accountPopWindow.setOnChangeListListener(new RyAccountWindow.onPopListener() {
            @Override
            public void onSuccess(String account, String password, boolean isSuccess) {
                // Marks the password as autofilled. Setting showPwdCleartext to true before
                // switchPwdShowingState makes the call flip it to false, so the picked password
                // ends up masked with the closed-eye icon.
                etAccount.setText(account);
                etPassword.setText(password);
                isPwdAutoFillIn = true;

                showPwdCleartext = true;
                switchPwdShowingState();
            }

            @Override
            public void onFailed() {
                etAccount.setText("");
                etPassword.setText("");
                isPwdAutoFillIn = false;
            }
        });
    }

    /**
     * Flips only this dialog's copy of the flag and redraws the box.
     */
    private void resetContractCheckBox() {
        isContractChecked = !isContractChecked;
        setContractCheckBox(isContractChecked);
    }

    private void setContractCheckBox(boolean status) {
        // Uses the getIdByName overload that takes no package name, unlike the other lookups in
        // this dialog.
        ivContractCheckBox.setImageResource(OutilTool.getIdByName(status ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
    }


    //随机生成由大小写字母和数字组成的字符串
    private String randomAlphanumeric(int len) {

        // For each character it picks one of three kinds with equal chance. Letters come from
        // rounding a value in 0..25 plus 65 or 97, which gives 'A'..'Z' or 'a'..'z'; for example
        // 0.5 × 25 + 65 = 77.5, which rounds to 78, 'N'. A digit is appended as the text of an int
        // from 0 to 9, so the result is always len characters long.
        Random random = new SecureRandom();
        StringBuilder sBuff = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int type = random.nextInt(3);
            switch (type) {
                case 0:
                    sBuff.append((char) Math.round(random.nextDouble() * 25 + 65));
                    break;
                case 1:
                    sBuff.append((char) Math.round(random.nextDouble() * 25 + 97));
                    break;
                case 2:
                    sBuff.append(random.nextInt(10));
                    break;
            }
        }
        return sBuff.toString();
    }

    /**
     * Accepts the callback and does nothing with it.
     */
    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle data, String account, String pwd) {

    }
}
