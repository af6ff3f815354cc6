/*
 * Shows a login dialog with two panels: phone plus SMS code, and account plus password, where the
 * account panel can also switch into registration. Clicks validate the input and then hand it to
 * the presenter from createPresenter. The presenter answers through loginOnsuccess,
 * registOnsuccess or setOnfailture, which save the credentials and pass the result to
 * realNameSingleListener. Saved phones and accounts from SPUtils prefill the fields and fill two
 * drop-down popups that show() rebuilds each time the dialog opens. No login or register request
 * is sent until the agreement checkbox is checked, and one reused actionDialog shows every prompt.
 */
package com.bravaRa.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import java.sql.Date;
import java.util.List;

public class RyLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    /**
     * Set true on each countdown tick and false when the countdown ends.
     */
    private boolean isTimerCounting = false;
    /**
     * Latest SMS resend countdown; a new one replaces it each time getSmsCode gets past
     * validation.
     */
    private CountDownTimer countDownTimer;

    /**
     * The two tab buttons; whichever is selected gets TAB_SELECTED_COLOR and shows its own input
     * panel.
     */
    private Button tabPhoneLogin, tabAccountLogin;

    /**
     * llPhoneEdit and llAccountEdit are the anchors and width sources for the drop-down popups.
     */
    private LinearLayout llInputPhoneLogin, llInputAccountLogin, llPhoneEdit, llAccountEdit;
    private EditText etPhone, etSmsCode, etAccount, etPassword;
    private TextView tvSwitchLoginType;
    private Button btnGetSmsCode, btnPhoneLogin;
    private ImageView ivSelectPhone;

    private Button btnAccountLogin;
    private TextView tvSwitchAccountLoginType;
    private ImageView ivSelectAccount;

    /**
     * Created in show(), not in onCreate, so the select-icon listeners only work once the dialog
     * has been shown.
     */
    private RyPhoneWindow phonePopWindow;
    private RyAccountWindow accountPopWindow;

    /**
     * Saved entries from SPUtils; entry 0 is the one used to prefill the fields.
     */
    private List<UserInfoBean> phoneList;
    private List<UserInfoBean> accountList;

    /**
     * One shared prompt for every validation and failure message; created lazily and only shown
     * again once it has closed.
     */
    private RyShowActionDialog actionDialog;//提示
    /**
     * Drives both the password field's input type and the eye icon; each panel reset sets it back
     * to false, which masks the password.
     */
    private boolean showPwdCleartext = false;//标记密码是否明文显示
    private ImageView ivShowPwdCleartext;

    /**
     * True only while the password field holds a stored password that the code filled in; focusing
     * the account field then clears that password.
     */
    private boolean isPwdAutoFillIn = false;

    private ImageView ivCustomerService;

    //协议
    private ImageView ivContractCheckBox;
    private TextView tvContract;
    /**
     * Fully transparent, so an unselected tab shows whatever is behind it.
     */
    final int TAB_UNSELECTED_COLOR = Color.parseColor("#00000000");
    final int TAB_SELECTED_COLOR = Color.parseColor("#EFD499");
    /**
     * Mode of the account panel: it decides whether accountSubmit logs in or registers, and which
     * labels are shown.
     */
    final int ACCOUNT_LOGIN = 111;// 登录
    final int ACCOUNT_REGISTER = 112; //注册
    int accountLoginType = ACCOUNT_LOGIN;
    /**
     * Copied once at construction, so later toggles change only this dialog's flag and not the
     * value in BaseZHwanCore.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked;

    private Context context;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private RealNameSingleListener realNameSingleListener;
    private ZsPlatform zsPlatform;
    /**
     * When false, the link that switches to one-tap auth login is hidden.
     */
    private boolean allowPhoneAuthLogin;



    /**
     * Only stores the arguments; no views exist until onCreate inflates the layout.
     */
    public RyLoginDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context=context;
        this.loginListener=loginListener;
        this.init=init;
        this.rManager=rManager;
        this.realNameSingleListener=realNameSingleListener;
        this.zsPlatform=zsPlatform;
        this.allowPhoneAuthLogin=allowPhoneAuthLogin;
        // Assigned through the class name, so this value is shared by every instance and read
        // later when success results are forwarded.
        RyLoginDialog.loginType = loginType;



    }

    /**
     * Layout, style and view ids are looked up by resource name in the host package. The theme is
     * set before inflating so it applies to the layout. initView must run before initViewListener
     * because the listeners use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        View contentView = View.inflate(context, OutilTool.getIdByName("ry_landport_login2_dialog", "layout", context.getPackageName(), context),null);
        setContentView(contentView);
        initView();
        initViewListener();



    }

    /**
     * Stores the presenter in the field that the submit methods call, and also returns it to the
     * base dialog.
     */
    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }



    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    /**
     * Saves the new credentials the same way as loginOnsuccess, then forwards them and closes the
     * dialog.
     */
    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "注册成功");

        // An empty password means the phone flow: the phone and token are saved. Otherwise the
        // account and password go to the saved account list that later prefills the account panel.
        String password = bundle.getString("password");
        if (TextUtils.isEmpty(password)) {
            SPUtils.putPhoneToList(context,bundle.getString("phone"),bundle.getString("token"));
        }else {
            SPUtils.putUserToList(context,bundle.getString("account"),password,false);
        }
        // The password is removed from the bundle so it is not passed on to the listener.
        bundle.remove("password");

        // loginType 1 forwards result code 1; any other value forwards code 2.
        if (loginType == 1) {
            realNameSingleListener.onCallback_success(1,bundle);
        }else {
            realNameSingleListener.onCallback_success(2,bundle);
        }
        dismiss();

    }

    /**
     * Called by the presenter after a successful login with either phone or account. It saves the
     * credentials and forwards the bundle to realNameSingleListener with a code taken from
     * loginType, then dismisses.
     */
    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {

        Log.e("zss", "登录成功");
        BaseZHwanCore.sendLog("登录成功");

        String password = bundle.getString("password");
        if (TextUtils.isEmpty(password)) {
            SPUtils.putPhoneToList(context,bundle.getString("phone"),bundle.getString("token"));
        }else {
            SPUtils.putUserToList(context,bundle.getString("account"),password,false);
        }
        bundle.remove("password");

        if (loginType == 1) {
            realNameSingleListener.onCallback_success(1,bundle);
        }else {
            realNameSingleListener.onCallback_success(2,bundle);
        }
        dismiss();

    }

    /**
     * Handles only the presenter's login_fail and register_fail codes. Both show msg and reset the
     * stored token and age; any other code is ignored.
     */
    @Override
    public void setOnfailture(int code, String msg) {
        if (RyLoginPresenter.login_fail == code) {
            if (actionDialog == null) {
                actionDialog = new RyShowActionDialog(context);
            }

            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(msg);
                actionDialog.setCancelable(false);
            }

            // Clears the cached session so a failed attempt leaves no token, and sets age to -1.
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
        else if (RyLoginPresenter.register_fail == code) {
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
     * Finds every view by resource name. All later methods assume these lookups succeeded.
     */
    private void initView() {
        tabPhoneLogin = (Button) findViewById(OutilTool.getIdByName("tab_phone_login",
                "id", context.getPackageName(), context));
        tabAccountLogin = (Button) findViewById(OutilTool.getIdByName("tab_account_login",
                "id", context.getPackageName(), context));

        llInputPhoneLogin = (LinearLayout) findViewById(OutilTool.getIdByName("ll_input_phone_login",
                "id", context.getPackageName(), context));
        llInputAccountLogin = (LinearLayout) findViewById(OutilTool.getIdByName("ll_input_account_login",
                "id", context.getPackageName(), context));

        etPhone = (EditText) findViewById(OutilTool.getIdByName("et_phone",
                "id", context.getPackageName(), context));
        etSmsCode = (EditText) findViewById(OutilTool.getIdByName("et_sms_code",
                "id", context.getPackageName(), context));

        etAccount = (EditText) findViewById(OutilTool.getIdByName("et_account",
                "id", context.getPackageName(), context));
        etPassword = (EditText) findViewById(OutilTool.getIdByName("et_password",
                "id", context.getPackageName(), context));

        tvSwitchLoginType = (TextView) findViewById(OutilTool.getIdByName("tv_switch_login_type",
                "id", context.getPackageName(), context));

        btnGetSmsCode = (Button) findViewById(OutilTool.getIdByName("btn_get_sms_code",
                "id", context.getPackageName(), context));
        btnPhoneLogin = (Button) findViewById(OutilTool.getIdByName("btn_phone_login",
                "id", context.getPackageName(), context));
        btnAccountLogin = (Button) findViewById(OutilTool.getIdByName("btn_account_login",
                "id", context.getPackageName(), context));

        tvSwitchAccountLoginType = (TextView) findViewById(OutilTool.getIdByName("tv_switch_account_login_type",
                "id", context.getPackageName(), context));

        ivSelectPhone = (ImageView) findViewById(OutilTool.getIdByName("iv_select_phone",
                "id", context.getPackageName(), context));
        ivSelectAccount = (ImageView) findViewById(OutilTool.getIdByName("iv_select_account",
                "id", context.getPackageName(), context));

        llPhoneEdit = (LinearLayout) findViewById(OutilTool.getIdByName("ll_phone_edit",
                "id", context.getPackageName(), context));
        llAccountEdit = (LinearLayout) findViewById(OutilTool.getIdByName("ll_account_edit",
                "id", context.getPackageName(), context));

        ivShowPwdCleartext = (ImageView) findViewById(OutilTool.getIdByName("iv_show_pwd_cleartext",
                "id", context.getPackageName(), context));

        ivCustomerService = (ImageView) findViewById(OutilTool.getIdByName("iv_customer_service",
                "id", context.getPackageName(), context));

        ivContractCheckBox = (ImageView) findViewById(OutilTool.getIdByName("iv_contract_check_box",
                "id", context.getPackageName(), context));
        tvContract = (TextView) findViewById(OutilTool.getIdByName("tv_contract",
                "id", context.getPackageName(), context));

        //打开虚拟键盘
        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etSmsCode);
        KeyboardUtils.setKeyboardOpen(etAccount);
        KeyboardUtils.setKeyboardOpen(etPassword);
    }

    /**
     * Wires every control and fills in the initial state. Prefilling the phone field and setting
     * the checkbox image must happen here, after initView, because both touch views.
     */
    void initViewListener() {
        tabPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone tab stays clickable. Re-clicking it only switches the visible panel
                // back, without resetting any field.
                tabPhoneLogin.setBackgroundColor(TAB_SELECTED_COLOR);

                tabAccountLogin.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountLogin.setClickable(true);

                llInputPhoneLogin.setVisibility(View.VISIBLE);
                llInputAccountLogin.setVisibility(View.GONE);
            }
        });
        tabAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabPhoneLogin.setBackgroundColor(TAB_UNSELECTED_COLOR);

                tabAccountLogin.setBackgroundColor(TAB_SELECTED_COLOR);
                // The account tab is disabled while selected, because clicking it again would
                // reload saved account 0 and overwrite what the user typed.
                tabAccountLogin.setClickable(false);

                llInputPhoneLogin.setVisibility(View.GONE);
                llInputAccountLogin.setVisibility(View.VISIBLE);

                // Rereads the saved accounts on every switch. With at least one entry, entry 0
                // fills both fields and marks the password as autofilled.
                accountList = SPUtils.getUserToList(context);
                if (accountList !=null && accountList.size() > 0) {
                    UserInfoBean infoBean = accountList.get(0);
                    etAccount.setText(infoBean.getAccount());
                    etPassword.setText(infoBean.getUpwd());
                    isPwdAutoFillIn = true;
                    Log.e("zss", infoBean.toString());
                }else {
                    etAccount.setText("");
                    etPassword.setText("");
                    isPwdAutoFillIn =false;
                }

                // Switching tabs always returns the account panel to login mode and a masked
                // password.
                accountLoginType = ACCOUNT_LOGIN;
                tvSwitchAccountLoginType.setText("账号注册 ▶");
                btnAccountLogin.setText("登录");
                ivSelectAccount.setVisibility(View.VISIBLE);


                showPwdCleartext = false;
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ivShowPwdCleartext.setImageResource(OutilTool.getIdByName("ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));

            }
        });
        //判断是否开启授权一键登陆
        if (allowPhoneAuthLogin ==false) {
            tvSwitchLoginType.setVisibility(View.GONE);
        }
        tvSwitchLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog closes first and hands the same init, listener, request manager,
                // loginType and platform to the one-tap auth flow.
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
            }
        });
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Example: saved account 0 fills both fields, and the user then taps the account
                // field to type another name. The password is cleared once, and the flag drops so
                // later focus changes keep what the user types.
                if (isPwdAutoFillIn && hasFocus) {
                    isPwdAutoFillIn = false;
                    etPassword.setText("");
                }
            }
        });
        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });
        tvSwitchAccountLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between login and register. Register mode hides the saved-account
                // picker, since saved entries are only for logging in.
                if (accountLoginType == ACCOUNT_LOGIN) {
                    accountLoginType = ACCOUNT_REGISTER;
                    tvSwitchAccountLoginType.setText("◀ 账号登录");
                    btnAccountLogin.setText("注册");
                    ivSelectAccount.setVisibility(View.INVISIBLE);
                } else if (accountLoginType == ACCOUNT_REGISTER) {
                    accountLoginType = ACCOUNT_LOGIN;
                    tvSwitchAccountLoginType.setText("账号注册 ▶");
                    btnAccountLogin.setText("登录");
                    ivSelectAccount.setVisibility(View.VISIBLE);

                }
                // Both fields and the password visibility are reset whatever the direction of the
                // switch.
                etAccount.setText("");
                etPassword.setText("");

                showPwdCleartext = false;
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ivShowPwdCleartext.setImageResource(OutilTool.getIdByName("ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
            }
        });

        // Prefills the phone field from saved entry 0. The phone panel has no stored password, so
        // the autofill flag stays false on both branches.
        phoneList = SPUtils.getPhoneFromList(context);
        if (phoneList !=null && phoneList.size() > 0) {
            UserInfoBean infoBean = phoneList.get(0);
            etPhone.setText(infoBean.getPhone());
            isPwdAutoFillIn = false;
            Log.e("zss", infoBean.toString());
        }else {
            etPhone.setText("");
            isPwdAutoFillIn =false;
        }

        ivSelectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when no phones are saved. Otherwise it hides the keyboard so the
                // popup is not covered, and matches the popup width to the input row.
                if (phoneList != null && phoneList.size() > 0) {

                    //点击输入框展示的时候隐藏键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                    phonePopWindow.clickOutSideClose(true);
                    phonePopWindow.setWidth(llPhoneEdit.getWidth());
                    // The -30 y offset pulls the popup up so it overlaps the bottom of the row.
                    phonePopWindow.showAsDropDown(llPhoneEdit, 0, -30);
                }
            }

        });
        ivSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as the phone picker, using the saved accounts read most recently.
                if (accountList != null && accountList.size() > 0) {
                    // 点击输入框展示的时候隐藏键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
                    accountPopWindow.clickOutSideClose(true);
                    accountPopWindow.setWidth(llAccountEdit.getWidth());
                    accountPopWindow.showAsDropDown(llAccountEdit, 0, -30);
                }

            }
        });
        btnAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSubmit();
            }
        });
        ivShowPwdCleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPwdShowingState();
            }
        });
        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //客服中心
                String url = OutilString.MANUAL_SERVICE_H5 +
                        "?gid=" + init.getGameid() + "&pkid=" + init.getPkid() +
                        "&pid=" + init.getplatform() + "&appid=" + init.getAppid() +
                        "&cid=" + init.getchannel() + "&pcid=" + init.getPcid() +
                        "&sdkver=" + init.getversion() + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1";
                new RyHalfScreenWebDialog(context, url, rManager).show();
            }
        });
        // Shows the initial agreement state copied from BaseZHwanCore before the user can toggle
        // it.
        setContractCheckBox(isContractChecked);
        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });
        // The span offsets count characters in this exact string: 14 to 18 covers the four
        // characters inside the first pair of book-title marks, and 21 to 25 the four inside the
        // second. Any change to the text needs new offsets.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("点击登录/注册代表您已同意《用户协议》和《隐私政策》。");
        spannableStringBuilder.setSpan(userAgreementSpan, 14, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyPolicySpan, 21, 25, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the spans would not call their onClick.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(spannableStringBuilder);
    }

    /**
     * Checks the phone number, starts a 60 second resend countdown and asks the presenter to send
     * a code for the phone_login scene. The countdown starts before the request result is known.
     */
    private void getSmsCode() {
        String phone = etPhone.getText().toString().trim();
        if (actionDialog == null) {
            actionDialog =new RyShowActionDialog(context);
        }
        if (TextUtils.isEmpty(phone)) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入手机号");
                actionDialog.setCancelable(false);
                return;
            }
        }
        // Only the length is checked: the number must be exactly 11 characters after trimming, and
        // digits are not checked.
        if (phone.length()!=11) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("输入手机号码有误");
                actionDialog.setCancelable(false);
                return;
            }
        }
        //开始计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetSmsCode.setClickable(false);
                btnGetSmsCode.setEnabled(false);
                isTimerCounting = true;
                btnGetSmsCode.setText("重新获取" + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnGetSmsCode.setEnabled(true);
                btnGetSmsCode.setClickable(true);
                btnGetSmsCode.setText("重新获取");
                isTimerCounting = false;
            }
        }.start();
        presenter.getSmsCode("phone_login", rManager, phone, context);
    }

    /**
     * Checks in this order: phone present, code present, phone length 11, agreement checked. A
     * wrong length also clears the phone field.
     */
    private void phoneLogin() {
        if (actionDialog == null) {
            actionDialog =new RyShowActionDialog(context);
        }
        String phone = etPhone.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入手机号");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (TextUtils.isEmpty(smsCode)) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入验证码");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (phone.length()!=11) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("输入手机号码有误");
                actionDialog.setCancelable(false);
                etPhone.setText("");
                return;
            }
        }
        // This return sits outside the inner if, so an unchecked agreement always stops the
        // request, even while a prompt is already open.
        if (!isContractChecked) {
            if (actionDialog !=null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        // Login type 2 sends the phone with the SMS code and an empty password.
        presenter.loginAccount(context,rManager,phone,"",2, smsCode,"", init, loginListener);

    }

    /**
     * Account and password must each be 6 to 16 characters after trimming, and the agreement must
     * be checked. Then accountLoginType chooses between login with type 1 and registration.
     */
    private void accountSubmit() {
        if (actionDialog == null) {
            actionDialog =new RyShowActionDialog(context);
        }
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入账号");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请输入密码");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (account.length()<6||account.length()>16) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("账号需在 6 位到 16 位之间！");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (password.length()<6||password.length()>16) {
            if (actionDialog !=null&& !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("密码长度为 6 到 16 位之间");
                actionDialog.setCancelable(false);
                return;
            }
        }
        if (!isContractChecked) {
            if (actionDialog !=null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        if (accountLoginType == ACCOUNT_LOGIN) {
            presenter.loginAccount(context, rManager, account, password, 1, "", "", init, loginListener);

        } else if (accountLoginType == ACCOUNT_REGISTER) {
            // Registration only refuses accounts that are exactly 11 digits, for example
            // 13800000000; a 7-digit account such as 1234567 still goes through.
            if (account.length()==11&&account.matches("[0-9]+")) {
                if (actionDialog !=null&& !actionDialog.isShowing()) {
                    actionDialog.show();
                    actionDialog.setActionText("账号不能为纯数字");
                    actionDialog.setCancelable(false);
                    etAccount.setText("");
                    return;
                }
            }
            presenter.registerAccount(context,rManager,loginListener,account,password,false,init);

            // Right after the register request is sent, the current time in milliseconds is saved
            // as a number and as a string, along with the device memory reading.
            Date currentDate = new Date(System.currentTimeMillis());
            init.setLogintime1(currentDate.getTime());
            init.setLogintime3(currentDate.getTime() + "");
            String memory = OutilTool.getMemory(context);
            init.setLoginmemory1(memory);
        }
    }

    /**
     * Flips the visibility flag and then sets the matching icon and input type; callers that want
     * a given end state set the flag to the opposite value first.
     */
    private void switchPwdShowingState() {
        /*
        switch images and password showing state
         */
        showPwdCleartext = !showPwdCleartext;
        ivShowPwdCleartext.setImageResource(OutilTool.getIdByName(showPwdCleartext ? "ry_ry_ic_eye_open" : "ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
        if (showPwdCleartext) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Rebuilds both popups from freshly read saved lists on each show, so entries saved by an
     * earlier login appear in them.
     */
    @Override
    public void show() {
        super.show();
        phoneList = SPUtils.getPhoneFromList(context);
        phonePopWindow = new RyPhoneWindow(context, phoneList);
        phonePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A missing isFullscreen key counts as "0". In that case the hidden-navigation
                // immersive flags are applied again after the popup closes.
                String fullScreen = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
                if ("0".equals(fullScreen)) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            }
        });
        phonePopWindow.setOnPopListener(new RyPhoneWindow.OnPopListener() {
            @Override
            public void onSuccess(String phone, String pwd, boolean isAutoLogin) {
                Log.e("Zss", "onSuccess: " +phone );
                etPhone.setText(phone);

            }

            @Override
            public void onFailure() {
                Log.e("zss", "onFailure");
                // The popup's failure callback clears the phone field.
                etPhone.setText("");
            }
        });


        accountList = SPUtils.getUserToList(context);
        accountPopWindow = new RyAccountWindow(context, accountList);
        accountPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String fullScreen = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
                if ("0".equals(fullScreen)) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            }
        });
        accountPopWindow.setOnChangeListListener(new RyAccountWindow.onPopListener() {
            @Override
            public void onSuccess(String account, String pwd, boolean isAutoLogin) {
                // Fills both fields as an autofill. Setting showPwdCleartext to true before the
                // toggle flips it to false, so the password ends up masked with the closed-eye
                // icon.
                etAccount.setText(account);
                etPassword.setText(pwd);
                isPwdAutoFillIn = true;
                showPwdCleartext = true;
                switchPwdShowingState();
            }

            @Override
            public void onFailed() {
                // The account popup's failure callback clears both fields and the autofill flag.
                etAccount.setText("");
                etPassword.setText("");
                isPwdAutoFillIn =false;
            }
        });
    }

    /**
     * Opens the user agreement address in whatever app handles ACTION_VIEW for it.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(OutilString.USER_AGREEMENT);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    };

    /**
     * Opens the privacy policy address the same way as the user agreement link.
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(OutilString.PRIVACY_POLICY);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    };

    /**
     * Changes only this dialog's flag, which phoneLogin and accountSubmit check before sending.
     */
    private void resetContractCheckBox() {
        isContractChecked = !isContractChecked;
        setContractCheckBox(isContractChecked);
    }

    /**
     * Keeps the checkbox image in step with the flag; it is called on setup and on every toggle.
     */
    private void setContractCheckBox(boolean isChecked) {
        ivContractCheckBox.setImageResource(OutilTool.getIdByName(
                isChecked ? "ry_ic_checked" : "ry_ic_unchecked",
                "drawable", context));
    }
}
