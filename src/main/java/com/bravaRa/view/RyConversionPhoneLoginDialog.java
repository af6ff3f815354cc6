/*
 * Phone-number login screen of the conversion flow. The player types a phone number or picks one
 * from earlier phone logins, asks for an SMS code, and logs in through RyLoginPresenter, which
 * answers through the RyLoginView callbacks implemented here. On success the phone or account is
 * saved to the stored lists, the password is stripped, and the bundle goes to the real-name
 * listener before the dialog closes. Login or register failures show a message box and reset the
 * shared login state. The account-login, account-register and one-tap links dismiss this dialog
 * and pass the same constructor arguments on, so the listeners travel along the chain.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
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
import com.lanvadex.means.ResourceUtil;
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
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyPhoneWindow;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.util.List;

/**
 * 转化页的手机号登录: phone number and SMS code, with links to the conversion account login and
 * register dialogs.
 */
public class RyConversionPhoneLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    private Context context;
    private EditText etPhone;
    private EditText etSmsCode;
    private Button btnGetSmsCode;
    private Button btnPhoneLogin;
    private TextView tvAccountLogin;
    private TextView tvAccountRegister;
    private TextView tvAuthLogin;
    private TextView tvContract;
    private ImageView ivCustomerService;
    private ImageView ivContractCheckBox;
    private ImageView ivSelectPhone;
    private LinearLayout llPhoneEdit;
    private RyShowActionDialog actionDialog;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private ZsPlatform zsPlatform;
    private boolean allowPhoneAuthLogin;
    private RealNameSingleListener realNameSingleListener;
    /**
     * Starts from the global agreement state but holds a copy: toggling the box changes only this
     * dialog's flag, not BaseZHwanCore.isContractChecked.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked;
    /**
     * Saved phone logins, read again on every show() so the picker matches what earlier logins
     * stored.
     */
    List<UserInfoBean> phoneList;
    private RyPhoneWindow phonePopWindow;

    /**
     * Keeps every argument so the sibling dialogs can be built with the same ones. loginType goes
     * into a static of RyBaseDialog, so each newly built dialog overwrites the value that
     * loginSuccess later reads.
     */
    public RyConversionPhoneLoginDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameSingleListener = realNameSingleListener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        RyBaseDialog.loginType = loginType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        // The layout must be set before initView looks up its views by name, and initView must run
        // before initViewListener uses those views.
        setContentView(View.inflate(context, ResourceUtil.getLayoutId(context, "ry_conversion_phone_login_dialog"), null));
        initView();
        initViewListener();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // Fills the inherited presenter field as well as returning it; getSmsCode and phoneLogin
        // call the presenter through that field.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "登录成功");
        BaseZHwanCore.sendLog("登录成功");
        loginSuccess(bundle);
    }

    /**
     * A phone login that creates the account comes back here.
     */
    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "注册成功");
        loginSuccess(bundle);
    }

    private void loginSuccess(Bundle bundle) {
        String pwd = bundle.getString("password");
        // A login with no password saves the phone and its token to the phone list that show() and
        // initViewListener read. A login with a password saves the account and password to the
        // account list instead.
        if (TextUtils.isEmpty(pwd)) {
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        } else {
            SPUtils.putUserToList(context, bundle.getString("account"), pwd, false);
        }
        // Removed before the bundle leaves this dialog, so the real-name listener never receives
        // the password.
        bundle.remove("password");

        // A loginType of 1 is reported as 1, and every other value as 2.
        if (loginType == 1) {
            realNameSingleListener.onCallback_success(1, bundle);
        } else {
            realNameSingleListener.onCallback_success(2, bundle);
        }
        dismiss();
    }

    @Override
    public void setOnfailture(int code, String msg) {
        // Only login and register failure codes are handled; any other code leaves the screen
        // unchanged. A handled failure clears the global token and sets age to -1.
        if (RyLoginPresenter.login_fail == code || RyLoginPresenter.register_fail == code) {
            showActionText(msg);
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    /**
     * Does nothing here, and neither does findTempAccountSuccess below.
     */
    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String account, String pwd) {

    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the views exist before the picker below
        // can fill etPhone.
        super.show();
        phoneList = SPUtils.getPhoneFromList(context);
        // A new picker is built on every show from the freshly read list; ivSelectPhone opens
        // whichever picker was built last.
        phonePopWindow = new RyPhoneWindow(context, phoneList);
        phonePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //弹窗关闭后，恢复沉浸式状态栏
                if ("0".equals(OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"))) {
                    // Runs only when isFullscreen in the config file is "0", which is also the
                    // default when the key is missing.
                    getWindow().getDecorView().setSystemUiVisibility(3846);
                }
            }
        });
        phonePopWindow.setOnPopListener(new RyPhoneWindow.OnPopListener() {
            @Override
            public void onSuccess(String phone, String token, boolean isSuccess) {
                // Picking a saved phone fills only the number; the SMS code still has to be
                // requested.
                etPhone.setText(phone);
            }

            @Override
            public void onFailure() {
                // A failed pick empties the phone field rather than keeping the old number.
                etPhone.setText("");
            }
        });
    }

    private void initView() {
        etPhone = (EditText) findViewById(ResourceUtil.getViewId(context, "et_phone"));
        etSmsCode = (EditText) findViewById(ResourceUtil.getViewId(context, "et_sms_code"));
        btnGetSmsCode = (Button) findViewById(ResourceUtil.getViewId(context, "btn_get_sms_code"));
        btnPhoneLogin = (Button) findViewById(ResourceUtil.getViewId(context, "btn_phone_login"));
        tvAccountLogin = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account_login"));
        tvAccountRegister = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account_register"));
        tvAuthLogin = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_auth_login"));
        tvContract = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_contract"));
        ivCustomerService = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_customer_service"));
        ivContractCheckBox = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_contract_check_box"));
        ivSelectPhone = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_select_phone"));
        llPhoneEdit = (LinearLayout) findViewById(ResourceUtil.getViewId(context, "ll_phone_edit"));

        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etSmsCode);
    }

    private void initViewListener() {
        // Records a conversion event once per created dialog, when its views are wired.
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1005);
        phoneList = SPUtils.getPhoneFromList(context);
        // Pre-fills the first saved phone. For example, with stored phones A then B the field
        // shows A; with no stored phones it is left empty.
        if (phoneList != null && phoneList.size() > 0) {
            etPhone.setText(phoneList.get(0).getPhone());
        } else {
            etPhone.setText("");
        }

        setContractCheckBox(isContractChecked);
        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the dialog's own flag and redraws the icon to match; phoneLogin checks
                // this flag before sending.
                isContractChecked = !isContractChecked;
                setContractCheckBox(isContractChecked);
            }
        });

        tvAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen first, then opens the account login with the same arguments
                // so the listeners and settings reach it.
                dismiss();
                new RyConversionAccountLoginDialog(context, loginListener, init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });

        tvAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same hand-over as above, to the account register dialog.
                new RyConversionAccountRegisterDialog(context, loginListener, init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });

        //本机号码一键登录，不支持时隐藏
        if (!allowPhoneAuthLogin) {
            tvAuthLogin.setVisibility(View.GONE);
        }
        tvAuthLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the login over to AliAuthLoginUtil; this dialog is closed and takes no
                // further part.
                dismiss();
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
            }
        });

        //选择手机号列表
        ivSelectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved phones the icon does nothing. Otherwise the keyboard is hidden so
                // it does not cover the list, and the picker opens under the phone row at that
                // row's width, shifted up by 30 pixels.
                if (phoneList != null && phoneList.size() > 0) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                    phonePopWindow.clickOutSideClose(true);
                    phonePopWindow.setWidth(llPhoneEdit.getWidth());
                    phonePopWindow.showAsDropDown(llPhoneEdit, 0, -30);
                }
            }
        });

        //客服
        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the service page URL from the init values as query parameters, adds the
                // message API and osid=1, and opens it in a half-screen web dialog.
                String url = OutilString.MANUAL_SERVICE_H5 + "?gid=" + init.getGameid() + "&pkid=" + init.getPkid() + "&pid=" + init.getplatform() + "&appid=" + init.getAppid() + "&cid=" + init.getchannel() + "&pcid=" + init.getPcid() + "&sdkver=" + init.getversion() +
                        "&messageApi=" + OutilString.MESSAGE_API + "&osid=1";
                new RyHalfScreenWebDialog(context, url, rManager).show();
            }
        });

        //用户协议和隐私政策
        SpannableStringBuilder ssb = new SpannableStringBuilder("我已同意《用户协议》和《隐私政策》");
        // Offsets count one per character. Positions 0-3 are 我已同意 and 4 is 《, so 5 to 9 (end
        // exclusive) covers 用户协议, and 12 to 16 covers 隐私政策. Changing the text means recounting
        // these offsets.
        ssb.setSpan(userAgreementSpan, 5, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyPolicySpan, 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans would draw but never receive clicks.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(ssb);

        //获取验证码
        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        //手机登录
        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });
    }

    private void getSmsCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showActionText("请输入手机号");
            return;
        }
        // Only exactly 11 characters after trimming pass. For example, a 10-digit entry is
        // rejected here, but unlike in phoneLogin the field is kept.
        if (phone.length() != 11) {
            showActionText("输入手机号码有误");
            return;
        }
        // The 60-second lockout starts before the request is sent. Each tick shows the remaining
        // whole seconds, so 42500 ms left shows 重新获取(42), and onFinish re-enables the button.
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetSmsCode.setClickable(false);
                btnGetSmsCode.setEnabled(false);
                btnGetSmsCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnGetSmsCode.setEnabled(true);
                btnGetSmsCode.setClickable(true);
                btnGetSmsCode.setText("重新获取");
            }
        }.start();
        presenter.getSmsCode("phone_login", rManager, phone, context);
    }

    private void phoneLogin() {
        String phone = etPhone.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();
        // Checks run in this order: an empty phone is reported before an empty code, and the
        // agreement is checked last. The first failure shows its message and stops.
        if (TextUtils.isEmpty(phone)) {
            showActionText("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            showActionText("请输入验证码");
            return;
        }
        if (phone.length() != 11) {
            showActionText("输入手机号码有误");
            // A wrong length also clears the field so the player retypes it.
            etPhone.setText("");
            return;
        }
        if (!isContractChecked) {
            showActionText("请阅读并同意用户协议");
            return;
        }
        // Passes the phone and SMS code with an empty password; createPresenter gave the presenter
        // this dialog as its RyLoginView.
        presenter.loginAccount(context, rManager, phone, "", 2, smsCode, "", init, loginListener);
    }

    private void showActionText(String msg) {
        // One message box is kept per dialog. While it is showing, a new message is dropped rather
        // than replacing the shown one.
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        if (!actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText(msg);
            // Not cancelable, so only its own button closes it.
            actionDialog.setCancelable(false);
        }
    }

    private void setContractCheckBox(boolean isChecked) {
        // Picks the checked or unchecked drawable by its resource name.
        ivContractCheckBox.setImageResource(OutilTool.getIdByName(isChecked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
    }

    /**
     * Initialised with the instance, before the constructor body runs. context is read only when
     * the span draws or is clicked, and by then the constructor has set it.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link look with the ry_balck color and an underline.
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            // Opens the user agreement in a half-screen web dialog over this one.
            new RyHalfScreenWebDialog(context, OutilString.USER_AGREEMENT, rManager).show();
        }
    };

    /**
     * Works like userAgreementSpan, but opens the privacy policy.
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            new RyHalfScreenWebDialog(context, OutilString.PRIVACY_POLICY, rManager).show();
        }
    };
}
