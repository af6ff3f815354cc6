/*
 * Shows the dialog that turns a guest session into a registered account. On creation it inflates
 * its layout by resource name, wires the views, and pre-fills a random account and password when
 * no saved accounts or phones exist. The register button validates the input and hands it to
 * RyLoginPresenter.registerAccount. The presenter answers through the RyLoginView callbacks:
 * registOnsuccess stores the credentials and passes the bundle to the real-name listener, while
 * setOnfailture shows an error dialog and clears the static login state. Links swap this dialog
 * for the account-login or phone-login dialog, passing the same constructor arguments.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.security.SecureRandom;
import java.sql.Date;
import java.util.List;

public class RyConversionAccountRegisterDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    private EditText etAccount;
    private EditText etPassword;
    private Button btnRegister;
    private TextView tvPhoneLogin;
    private TextView tvAccountLogin;
    private TextView tvContract;
    private ImageView ivCustomerService;
    private Context context;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private ZsPlatform zsPlatform;
    private boolean allowPhoneAuthLogin;
    private ImageView ivContractCheckBox;
    /**
     * The field initializer copies the static flag once per instance, so toggling the checkbox
     * changes only this dialog's copy and not BaseZHwanCore.isContractChecked.
     */
    boolean isContractChecked = BaseZHwanCore.isContractChecked; // 用户协议按钮是否打勾
    private RyShowActionDialog actionDialog;

    private RealNameSingleListener realNameSingleListener;

    public RyConversionAccountRegisterDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init, RequestManager rManager,
                                             int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameSingleListener = realNameSingleListener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        // loginType is a static field on RyBaseDialog, so every dialog built on that base reads
        // whichever value was set last.
        RyBaseDialog.loginType = loginType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and layout ids are looked up by name at run time, so these resource names must
        // exist in the host package.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(),context));
        View view = View.inflate(context, OutilTool.getIdByName("ry_conversion_account_register_dialog", "layout", context.getPackageName(), context), null);
        setContentView(view);
        // initView must run first, because initViewListener dereferences every view it looks up.
        initView();
        initViewListener();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // Also stores the presenter in the inherited field that register() later calls.
        return presenter = new RyLoginPresenter(this);
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        Log.e("zss", "注册成功");
        String password = bundle.getString("password");
        // An empty password marks a phone registration, which is saved with its token; otherwise
        // the account and password pair is saved locally.
        if (TextUtils.isEmpty(password)) {
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        } else {
            SPUtils.putUserToList(context, bundle.getString("account"), password, false);  // 游客转账号注册成功
        }
        // The password is stripped before the bundle leaves this dialog, so the real-name listener
        // never receives it.
        bundle.remove("password");
        // A loginType of 1 is reported as code 1, and any other value is reported as code 2.
        if (loginType == 1) {
            realNameSingleListener.onCallback_success(1, bundle);
        } else {
            realNameSingleListener.onCallback_success(2, bundle);
        }
        dismiss();
    }

    /**
     * Required by RyLoginView; this dialog does nothing with these callbacks.
     */
    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String username, String password) {

    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    @Override
    public void setOnfailture(int state, String errorMsg) {
        // Only the register_fail state is handled here; any other state is ignored.
        if (RyLoginPresenter.register_fail == state) {
            // 初始化actionDialog
            if(actionDialog == null){
                actionDialog = new RyShowActionDialog(context);
            }
            //显示actionDialog
            if(!actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText(errorMsg);
                actionDialog.setCancelable(false);
            }

            // Clears the shared static token and resets age to -1 after a failed registration.
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    private void initView() {
        // findViewById returns null when an id is missing from the layout, which would make later
        // listener setup throw.
        etAccount = (EditText) findViewById(ResourceUtil.getViewId(context, "et_account"));
        etPassword = (EditText) findViewById(ResourceUtil.getViewId(context, "et_password"));
        btnRegister = (Button) findViewById(ResourceUtil.getViewId(context, "btn_account_register"));
        tvPhoneLogin = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_phone_login"));
        tvAccountLogin = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account_login"));
        tvContract = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_contract"));
        ivCustomerService = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_customer_service"));

        ivContractCheckBox = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_contract_check_box"));
    }

    private void initViewListener() {
        // Both lists are read only to decide whether to pre-fill the form.
        accountList = SPUtils.getUserToList(context);
        phoneList = SPUtils.getPhoneFromList(context);
        // The form is pre-filled only when both lists are null or empty. For example, with nothing
        // saved, the account is four letters plus 11 digits (15 characters) and the password is
        // four letters plus 2 digits. Both values pass the length and all-digit checks in
        // register().
        if(phoneList == null || phoneList.size() <= 0){
            if(accountList == null || accountList.size() <= 0){
                Log.e("zss","register");
                etAccount.setText(randomAlphanumeric(15));
                etPassword.setText(randomAlphanumeric(6));
            }
        }
        // Records event 1003 each time onCreate wires the listeners.
        ConversionMonitor.INSTANCE.recordEvent(getContext(),"",1003);

        // Draws the checkbox from the copied flag before the user can toggle it.
        setContractCheckBox(isContractChecked);
        /**
         * 重置协议复选框
         */
        ivContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });

        /**
         * 切换账号登录
         */
        tvAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch dismisses this dialog and forwards the same collaborators, so the
                // replacement keeps the listener, the loginType and the real-name callback.
                dismiss();
                new RyConversionAccountLoginDialog(context, loginListener, init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();

            }
        });
        /**
         * 切换手机登录
         */
        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new RyConversionPhoneLoginDialog(context, loginListener, init, rManager, loginType, zsPlatform, allowPhoneAuthLogin, realNameSingleListener).show();

            }
        });
        /**
         * 联系客服,打开html
         */
        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer-service URL carries the init values as query parameters, with osid
                // fixed to 1.
                String html = OutilString.MANUAL_SERVICE_H5+"?gid="+init.getGameid()+"&pkid="+init.getPkid()+"&pid="+init.getplatform()+"&appid="+init.getAppid()+"&cid="+init.getchannel()+"&pcid="+init.getPcid()+"&sdkver="+init.getversion()+"&messageApi="+OutilString.MESSAGE_API+"&osid="+1;
                new RyHalfScreenWebDialog(context, html, rManager).show();
            }
        });


        /**
         * 设置用户协议和隐私政策按钮的文字点击
         */
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我已同意《用户协议》和《隐私政策》");
        // The offsets index into the literal: 5–9 covers 用户协议 and 12–16 covers 隐私政策, leaving the
        // brackets unclickable. Any change to the text must move these offsets with it.
        spannableStringBuilder.setSpan(userAgreementSpan, 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyPolicySpan, 12, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView does not deliver clicks to the ClickableSpans.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(spannableStringBuilder);
        /**
         * 注册
         */
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }
    // 注册的方法 回调：registOnsuccess
    private void register() {
        //初始化actionDialog
        if(actionDialog == null){
            actionDialog = new RyShowActionDialog(context);
        }
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if(actionDialog!=null&&!actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("请输入账号");
                actionDialog.setCancelable(false);

                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            if(actionDialog!=null&&!actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("请输入密码");
                actionDialog.setCancelable(false);

                return;
            }
        }
        // The bounds are inclusive: a 5-character account is rejected and a 16-character account
        // is accepted.
        if (account.length() < 6 || account.length() > 16) {
            if(actionDialog!=null&&!actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("账号需在 6 位到 16 位之间！");
                actionDialog.setCancelable(false);

                return;
            }
        }
        if (password.length() < 6 || password.length() > 16) {
            if(actionDialog!=null&&! actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("密码长度为 6 到 16 位之间");
                actionDialog.setCancelable(false);

                return;
            }
        }
        // This check always returns when the agreement is unchecked, whether or not the message
        // could be shown.
        if (!isContractChecked) {
            if(actionDialog!=null&&!actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        // Exactly 11 digits is rejected and the field is cleared, so "12345678901" fails while a
        // 10-digit or 12-digit account passes this check.
        if (account.length() == 11 && account.matches("[0-9]+")) { // 应该是手机号
            if(actionDialog!=null&&!actionDialog.isShowing()){
                actionDialog.show();
                actionDialog.setActionText("账号不能为纯数字");
                actionDialog.setCancelable(false);


                etAccount.setText("");
                return;
            }
        }
        // The result comes back through registOnsuccess or setOnfailture.
        presenter.registerAccount(context, rManager, loginListener, account, password, false, init);
        // The same millisecond timestamp is stored both as a long and as a string, together with
        // the current memory reading.
        Date date = new Date(System.currentTimeMillis());
        init.setLogintime1(date.getTime());
        init.setLogintime3(date.getTime() + "");
        init.setLoginmemory1(OutilTool.getMemory(context));
    }

    /**
     * 重置协议复选框
     */
    private void resetContractCheckBox() {
        // Flips only this dialog's copy of the flag, then redraws the checkbox image to match.
        isContractChecked = !isContractChecked;
        setContractCheckBox(isContractChecked);
    }

    /**
     * 设置协议复选框状态
     *
     * @param isChecked
     */
    private void setContractCheckBox(boolean isChecked) {
        // Chooses the checked or unchecked drawable by its resource name.
        ivContractCheckBox.setImageResource(OutilTool.getIdByName(isChecked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
    }

    /**
     * 设置《用户协议》文本点击事件
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Both link spans draw in the color resource named ry_balck with an underline,
            // overriding the default link style.
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));//设置文字颜色
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Opens the user agreement in a half-screen web dialog.
            new RyHalfScreenWebDialog(context, OutilString.USER_AGREEMENT, rManager).show();
        }
    };

    /**
     * 设置《隐私政策》文本点击事件
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));//设置文字颜色
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Opens the privacy policy in a half-screen web dialog.
            new RyHalfScreenWebDialog(context, OutilString.PRIVACY_POLICY, rManager).show();
        }
    };

    /**
     * These lists are filled in initViewListener; declaring them after their first use is legal
     * for Java fields.
     */
    List<UserInfoBean> accountList;
    List<UserInfoBean> phoneList;

    /**
     * 生成指定长度的字符串，前四位为小写字母，其余为数字
     * @param length
     * @return
     */
    private String randomAlphanumeric(int length){
        // The first four characters are lowercase letters (97 + 0..25 gives 'a'..'z') and the rest
        // are digits. For example, length 6 gives something like "qhxe07". A length below 4 still
        // yields four letters, because the digit loop then runs zero times.
        SecureRandom random = new SecureRandom();
        StringBuilder sb=new StringBuilder();

        for (int i = 0; i < 4; i++) {
            // 'a' 到 'z'
            int num = 97 + random.nextInt(26);
            sb.append((char)num);
        }

        for (int i = 0; i < length-4; i++) {
            // nextInt(10) is appended as a single decimal digit from 0 to 9.
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

}
