/*
 * Shows an account-and-password login dialog and drives its form, checks and hand-off to the
 * presenter. When it opens, the fields are filled from the first entry in SPUtils' saved-account
 * list. A RyAccountWindow drop-down lets the user pick another saved account, and controls toggle
 * password visibility and agreement acceptance. login() checks the input locally and passes it to
 * RyLoginPresenter.loginAccount, which reports back through loginOnsuccess or setOnfailture via
 * the RyLoginView interface. On success the credentials are saved and realNameSingleListener gets
 * the result bundle; the register and phone-login links swap this dialog for sibling dialogs built
 * with the same collaborators.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.util.List;

public class RyConversionAccountLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {


    private Context context;
    private ImageView ivCustomerService;
    private ImageView ivSelectAccount;
    private ImageView ivShowPwdCleartext;
    private LinearLayout llAccountEdit;
    private ImageView ivContractCheckBox;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvPhoneLogin;
    private TextView tvAccountRegister;
    private TextView tvContract;
    private RyShowActionDialog actionDialog;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    /**
     * Copied from BaseZHwanCore.isContractChecked when the dialog is built. Later toggles in
     * resetContractCheckBox change only this field, and login() stops while it is false.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked;
    /**
     * Read in initViewListener for the prefill and read again in show() to build the drop-down, so
     * the popup reflects the list as saved at show time.
     */
    List<UserInfoBean> accountList;
    private ZsPlatform zsPlatform;
    /**
     * Flipped by switchPwdShowingState, so callers set it to the opposite of the state they want
     * before calling.
     */
    private boolean showPwdCleartext = false;
    /**
     * True while the password field holds a stored password rather than one the user typed; the
     * account field's focus listener uses it to clear that password once.
     */
    private boolean isPwdAutoFillIn = false;

    private RyAccountWindow accountPopWindow;
    private boolean allowPhoneAuthLogin;
    private RealNameSingleListener realNameSingleListener;

    public RyConversionAccountLoginDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager, int loginType, ZsPlatform zsPlatform , boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameSingleListener = realNameSingleListener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        // loginType is an inherited field. It picks the success code sent to
        // realNameSingleListener and is passed on unchanged to the register and phone-login
        // dialogs.
        this.loginType = loginType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and layout are resolved by name at runtime through OutilTool and ResourceUtil,
        // not through R constants. initView must run before initViewListener, because the
        // listeners dereference the views it finds.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        setContentView(View.inflate(context, ResourceUtil.getLayoutId(context, "ry_conversion_account_login_dialog"), null));
        initView();
        initViewListener();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // Also stored in the inherited presenter field, which login() uses to call loginAccount.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener loginListener, Bundle bundle) {
        Log.e("zss", "登录成功");
        BaseZHwanCore.sendLog("登录成功");
        String upwd = bundle.getString("password");
        if(TextUtils.isEmpty(upwd)){
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        }else {
            SPUtils.putUserToList(context, bundle.getString("account"), bundle.getString("password"), false);
        }
        bundle.remove("password");

        if(loginType==1){
            realNameSingleListener.onCallback_success(1,bundle);
        }else {
            realNameSingleListener.onCallback_success(2,bundle);
        }
        dismiss();
    }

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
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    /**
     * These three callbacks are required by RyLoginView and do nothing in this dialog.
     */
    @Override
    public void setAutoAccount(TgPlatFormListener loginListener, Bundle bundle, String account, String pwd) {

    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    @Override
    public void registOnsuccess(TgPlatFormListener registListener, Bundle bundle) {

    }

    @Override
    public void show() {
        super.show();
        accountList = SPUtils.getUserToList(context);
        accountPopWindow = new RyAccountWindow(context, accountList);
        accountPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String isFullScreen = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
                if ("0".equals(isFullScreen)) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE
                    );

                }
            }
        });

        accountPopWindow.setOnChangeListListener(new RyAccountWindow.onPopListener() {
            @Override
            public void onSuccess(String account, String pwd, boolean isManage) {
                etAccount.setText(account);
                etPassword.setText(pwd);
                isPwdAutoFillIn = true;
                showPwdCleartext = true;
                switchPwdShowingState();
            }

            @Override
            public void onFailed() {
                // On failure both fields are cleared and the autofill mark is dropped, so a later
                // focus change won't clear anything.
                etAccount.setText("");
                etPassword.setText("");
                isPwdAutoFillIn = false;
            }
        });
    }

    /**
     * Each view id is looked up by its resource name; a missing name would leave the field null
     * and fail when initViewListener touches it.
     */
    private void initView() {
        etAccount = (EditText) findViewById(ResourceUtil.getViewId(context, "et_account"));
        etPassword = (EditText) findViewById(ResourceUtil.getViewId(context, "et_password"));
        btnLogin = (Button) findViewById(ResourceUtil.getViewId(context, "btn_account_login"));
        tvPhoneLogin = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_phone_login"));
        tvAccountRegister = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account_register"));
        tvContract = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_contract"));
        ivCustomerService = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_customer_service"));
        ivContractCheckBox = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_contract_check_box"));
        ivSelectAccount = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_select_account"));
        ivShowPwdCleartext = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_show_pwd_cleartext"));
        llAccountEdit = (LinearLayout) findViewById(ResourceUtil.getViewId(context, "ll_account_edit"));
    }

    private void initViewListener() {
        // Records event 1004 with an empty string argument each time the dialog is created.
        ConversionMonitor.INSTANCE.recordEvent(getContext(),"",1004);
        accountList = SPUtils.getUserToList(context);
        // Prefills from the first saved account. A null or empty list leaves both fields blank and
        // not autofilled.
        if (accountList != null && accountList.size() > 0) {
            UserInfoBean infoBean = accountList.get(0);
            etAccount.setText(infoBean.getAccount());
            etPassword.setText(infoBean.getUpwd());
            isPwdAutoFillIn = true;
            Log.e("zss", String.valueOf(infoBean.getAccount()));
        } else {
            etAccount.setText("");
            etPassword.setText("");
            isPwdAutoFillIn = false;
        }

        // Draws the checkbox image to match the initial agreement state before any click.
        setContractCheckBox(isContractChecked);

        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });

        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // The first time the account field gains focus after an autofill, the stored
                // password is cleared, so it cannot be sent with a different account. The flag is
                // reset, so later focus changes keep whatever the user types.
                if (isPwdAutoFillIn && isFocus) {
                    isPwdAutoFillIn = false;
                    etPassword.setText("");
                }
            }
        });

        tvAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed first, and the register dialog gets the same
                // collaborators, loginType and listener, so its success reaches the same callback.
                dismiss();
                new RyConversionAccountRegisterDialog(context, loginListener, init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });

        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new RyConversionPhoneLoginDialog(context, loginListener, init, rManager, loginType, zsPlatform,allowPhoneAuthLogin, realNameSingleListener).show();
            }
        });


        ivShowPwdCleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPwdShowingState();
            }
        });


        //客服
        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The customer-service URL carries the game, package, platform, app, channel, pcid
                // and SDK version values from init, plus MESSAGE_API and osid=1, as query
                // parameters.
                String url = OutilString.MANUAL_SERVICE_H5 + "?gid=" + init.getGameid() + "&pkid=" + init.getPkid() + "&pid=" + init.getplatform() + "&appid=" + init.getAppid() + "&cid=" + init.getchannel() + "&pcid=" + init.getPcid() + "&sdkver=" + init.getversion() +
                        "&messageApi=" + OutilString.MESSAGE_API + "&osid=1";

                new RyHalfScreenWebDialog(context, url, rManager).show();
            }
        });

        //选择账号列表
        ivSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The drop-down opens only when saved accounts exist. The soft keyboard is hidden
                // first, the popup is sized to llAccountEdit's width, and it is shown 30 pixels
                // higher than the default drop-down position.
                if (accountList != null && accountList.size() > 0) {
                    //关闭软件盘
                    InputMethodManager inputMethodManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(etAccount
                            .getWindowToken(), 0);

                    accountPopWindow.clickOutSideClose(true);
                    accountPopWindow.setWidth(llAccountEdit.getWidth());
                    accountPopWindow.showAsDropDown(llAccountEdit, 0, -30);
                }

            }
        });

        //用户协议和隐私政策
        SpannableStringBuilder ssb = new SpannableStringBuilder("我已同意《用户协议》和《隐私政策》");
        // In the 17-character agreement text, indices 5 to 9 (end exclusive) cover the four
        // characters inside the first pair of brackets, and 12 to 16 cover those inside the
        // second, so the brackets themselves stay unclickable.
        ssb.setSpan(userAgreementSpan, 5, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyPolicySpan, 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpans; without it
        // the links render but do nothing.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(ssb);


        //登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    /**
     * Checks run in order: empty account, empty password, account length, password length, then
     * agreement. The first that fails shows its message and returns. Both values are trimmed
     * first, so " abc123 " counts as 6 characters and passes, while "abc" fails the 6 to 16
     * account rule.
     */
    private void login() {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }
        String account = etAccount.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(account) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入账号");
            actionDialog.setCancelable(false);
            return;
        }

        if (TextUtils.isEmpty(pwd) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入密码");
            actionDialog.setCancelable(false);
            return;
        }

        if ((account.length() < 6 || account.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("账号需在 6 位到 16 位之间！");
            actionDialog.setCancelable(false);
            return;
        }

        if ((pwd.length() < 6 || pwd.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("密码长度为 6 到 16 位之间");
            actionDialog.setCancelable(false);
            return;
        }

        // Unlike the checks above, this one returns even when the message dialog is already
        // showing, so login never proceeds without the agreement.
        if (!isContractChecked) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }

        // Only reached with both values 6 to 16 characters after trimming and the agreement
        // accepted; the result comes back through loginOnsuccess or setOnfailture.
        presenter.loginAccount(context, rManager, account, pwd, 1, "", "", init, loginListener);
    }


    /**
     * Flips the local agreement flag and redraws the checkbox to match.
     */
    private void resetContractCheckBox() {
        isContractChecked = !isContractChecked;
        setContractCheckBox(isContractChecked);
    }

    private void setContractCheckBox(boolean isChecked) {
        ivContractCheckBox.setImageResource(OutilTool.getIdByName(isChecked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
    }

    //改变密码明显状态，默认是不可见状态的
    private void switchPwdShowingState() {
        // The flag is flipped first and then drives both the eye icon and the input type.
        // TYPE_CLASS_TEXT is combined with each variation because a variation flag alone does not
        // set a text input class.
        showPwdCleartext = !showPwdCleartext;
        ivShowPwdCleartext.setImageResource(OutilTool.getIdByName(
                showPwdCleartext ? "ry_ry_ic_eye_open" : "ry_ry_ic_eye_colse", "drawable", context.getPackageName(), context));
        if (showPwdCleartext) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }


    /**
     * These spans are created as field initializers, before the constructor assigns context, but
     * context is only read when drawing or clicking, after construction. Both render in the named
     * colour, underlined, and open their page in a half-screen web dialog.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            new RyHalfScreenWebDialog(context, OutilString.USER_AGREEMENT, rManager).show();
        }
    };

    /**
     * Same as the user-agreement span, but opens PRIVACY_POLICY.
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
