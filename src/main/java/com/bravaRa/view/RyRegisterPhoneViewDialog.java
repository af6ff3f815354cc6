/*
 * Drives a phone-number form that either registers a new account or resets a forgotten password,
 * chosen by openType (1 means register, any other value means password recovery). openType sets
 * the title, button text, password hint, whether the agreement row shows, the SMS code type and
 * which presenter call submit makes. Input checks run in the view and report problems through one
 * shared RyShowActionDialog, while network work goes through RyLoginPresenter, which reports back
 * via registOnsuccess and setOnfailture. Leaving by the back button or back key dismisses this
 * dialog and shows a lazily built RyRegisterViewDialog.
 */
package com.bravaRa.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.utils.KeyboardUtils;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

public class RyRegisterPhoneViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    private TextView tvGetCode,tvSubmit,tvProtocol,tvTitle;
    private ImageView ivBack,ivChecked;
    private EditText etAccount,etCheckedCode,etPwd;
    private RyLoginPresenter presenter;
    private RyRegisterViewDialog registerView;
    private RyAccountLoginViewDialog loginViewDialog;
    private String pwd,phone;
    private LinearLayout llProtocol;
    private Context context;
    private TgPlatFormListener loginlistener;
    private RealNameSingleListener zspla_listener;
    private View rootView;
    private RequestManager rManager;
    /**
     * Public flag that the agreement dialog's dismiss listener sets back to true; nothing else in
     * this class reads it.
     */
    public boolean tg_is_show = true;
    private RyRegisterAgreementViewDialog registerAgreementView;
    private RyLoginWelcomeDialog sdkDialog;
    /**
     * Starts checked, so registration is allowed unless the user unticks the box.
     */
    private boolean isCheckedProtocol = true;
    private int openType = 1;//1、注册 其他、找回密码
    private InitBeanmayi init;
    /**
     * Holds the 60-second resend countdown; isCountTime stays true between ticks and finish, so
     * the back button can tell whether cancel is needed.
     */
    private CountDownTimer countDownTimer;
    private boolean isCountTime = false;
    /**
     * One notice dialog reused for every validation and result message; each method builds it on
     * first need.
     */
    private RyShowActionDialog tgShowActionDialog; //tipdialog
    /**
     * Time of the last accepted submit click, in milliseconds; starting at 0 lets the first click
     * through.
     */
    private long mLastClickTime = 0;
    private final long TIME_INTERVAL = 2000L;

    public RyRegisterPhoneViewDialog(Context context, int openType, TgPlatFormListener loginlistener, InitBeanmayi init, RequestManager rManager, RealNameSingleListener zspla_listener) {
        super(context);
        this.context = context;
        this.openType = openType;
        this.loginlistener = loginlistener;
        this.init = init;
        this.rManager = rManager;
        this.zspla_listener = zspla_listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and layout are looked up by resource name in the host package, so those names
        // must exist in the app's resources.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(),context));
        rootView = View.inflate(context, OutilTool.getIdByName("ry_landport_register_phone_dialog", "layout", context.getPackageName(),context), null);
        setContentView(rootView);
        initView();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // Kept in a field because getCode, submit and userRegister call the presenter directly.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    private void initView() {
        ivBack = (ImageView) findViewById(OutilTool.getIdByName("iv_back", "id", context.getPackageName(), context));
        ivChecked = (ImageView) findViewById(OutilTool.getIdByName("iv_checked", "id", context.getPackageName(), context));
        etAccount = (EditText) findViewById(OutilTool.getIdByName("et_account", "id", context.getPackageName(), context));
        etPwd = (EditText) findViewById(OutilTool.getIdByName("et_pwd", "id", context.getPackageName(), context));
        etCheckedCode = (EditText) findViewById(OutilTool.getIdByName("et_checked_code", "id", context.getPackageName(), context));
        tvGetCode = (TextView) findViewById(OutilTool.getIdByName("tv_checked_code", "id", context.getPackageName(), context));
        tvSubmit = (TextView) findViewById(OutilTool.getIdByName("tv_submit", "id", context.getPackageName(), context));
        tvProtocol = (TextView) findViewById(OutilTool.getIdByName("tv_protocol", "id", context.getPackageName(), context));
        tvTitle = (TextView) findViewById(OutilTool.getIdByName("tv_title", "id", context.getPackageName(), context));
        llProtocol = (LinearLayout) findViewById(OutilTool.getIdByName("ll_protocol","id", context.getPackageName(),context));
        // The same keyboard setup is applied to all three input fields.
        KeyboardUtils.setKeyboardOpen(etPwd);
        KeyboardUtils.setKeyboardOpen(etAccount);
        KeyboardUtils.setKeyboardOpen(etCheckedCode);
        // Only openType 1 gets the registration wording and the agreement row; every other value
        // gets the password-recovery wording with the row hidden.
        tvTitle.setText(openType == 1 ? "手机注册": "找回密码");
        tvSubmit.setText(openType == 1 ? "确认注册": "确认");
        etPwd.setHint(openType == 1 ? "请输入密码" : "请输入新密码");
        llProtocol.setVisibility(openType == 1 ? View.VISIBLE : View.GONE);
        /**
         * 选中协议
         */
        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the agreement flag and swaps the tick icon to match, so the icon always
                // shows the value that submit checks.
                isCheckedProtocol = !isCheckedProtocol;
                ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked",
                        "drawable", context.getPackageName(), context));
            }
        });

        /**
         * 查看注册协议
         */
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new agreement dialog is built on each tap; reporting success ticks the
                // agreement box as if the user had ticked it.
                registerAgreementView = new RyRegisterAgreementViewDialog(context,new ZSResultListener() {

                    @Override
                    public void onSuccess(Bundle data) {
                        isCheckedProtocol = true;
                        ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked",
                                "drawable", context.getPackageName(), context));
                    }

                    @Override
                    public void onFailure(String s) {
                    }
                }, init);
                registerAgreementView.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tg_is_show = true;
                    }
                });
                if (null != registerAgreementView && !registerAgreementView.isShowing()) {
                    registerAgreementView.show();
                }
            }
        });

        /**
         * 获取验证码
         */
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckCode();
            }
        });

        /**
         * 返回按钮
         */
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a running countdown so its ticks no longer update the code button after
                // this dialog is gone.
                if (countDownTimer !=null && isCountTime){
                    countDownTimer.cancel();
                    isCountTime = false;
                }
                dismiss();
                // The register dialog is built once and reused on later returns, keeping the same
                // listeners and request manager.
                if(null == registerView) {
                    registerView = new RyRegisterViewDialog(context, loginlistener, init,rManager,zspla_listener);
                }
                if (null != registerView && !registerView.isShowing()) {
                    registerView.show();
                }
            }
        });

        /**
         * 确定按钮提交
         */
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throttles submits to one per 2000 ms: clicks at 10000 and 11500 differ by 1500,
                // so the second one only shows the notice and mLastClickTime stays 10000; a click
                // at 12100 (difference 2100) submits again.
                long mCurrentClickTime = System.currentTimeMillis();
                if (mCurrentClickTime - mLastClickTime > TIME_INTERVAL) {
                    submit();
                    // 更新时间
                    mLastClickTime = mCurrentClickTime;
                } else {
                    if (tgShowActionDialog == null) {
                        tgShowActionDialog = new RyShowActionDialog(context);
                    }
                    if (!tgShowActionDialog.isShowing()){
                        tgShowActionDialog.show();
                        tgShowActionDialog.setActionText("操作过于频繁");
                        tgShowActionDialog.setCancelable(false);

                    }
                }
            }
        });

    }

    private void getCheckCode() {
        // The phone number is trimmed and stored in the field, so later callbacks such as
        // registOnsuccess can use it.
        phone = etAccount.getText().toString().trim();
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        //1、判断手机号码是否为空
        if (TextUtils.isEmpty(phone) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        //2、输入手机号码长度是否有误
        if (phone.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        //3、手机验证码倒计时
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setClickable(false);
                tvGetCode.setEnabled(false);
                isCountTime = true;
                tvGetCode.setText("重新获取" + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取");
                isCountTime = false;
            }
        }.start();
        //4、获取短信验证码
        getCode(phone);
    }

    private void getCode(String n_phone) {
        // The SMS code type string comes from openType, so the server gets a register code or a
        // password-update code to match the form.
        presenter.getSmsCode(openType == 1 ? "phone_register":"update_password", rManager,n_phone,context);
    }

    /**
     * 手机注册或找回密码
     */
    private void submit() {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        // Fields are read fresh on each submit; phone and pwd go into fields so the success
        // handlers can save the account.
        phone = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        String checkCode = etCheckedCode.getText().toString().trim();
        //1、判断手机号码是否为空
        if (TextUtils.isEmpty(phone) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        //2、判断验证码是否为空
        if (TextUtils.isEmpty(checkCode) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入验证码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        //3、判断密码是否为空
        if (TextUtils.isEmpty(pwd) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入密码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        //4、手机号长度是否有误
        if (phone.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            // Only a wrong-length phone number clears the input; the other failed checks keep what
            // was typed.
            etAccount.setText("");
            return;
        }
        //5、密码长度是否合法
        if ((pwd.length() < 6 || pwd.length() > 16) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("密码长度为6到16位之间");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        //6、是否同意用户注册协议
        if (openType == 1 && !isCheckedProtocol && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请先阅读并同意用户注册协议");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        //注册请求
        if(openType == 1) {
            userRegister(phone, pwd, checkCode);
        }else{ //忘记密码
            // For password recovery the new password goes to the presenter after
            // OutilTool.encryptByPublic; the register path passes it as typed.
            presenter.findPWD(context, rManager, loginlistener, phone, OutilTool.encryptByPublic(pwd), checkCode);
        }
    }

    /**
     * Public entry point that sends the register request through the presenter with the typed
     * values and the init data.
     */
    public void userRegister(String account, String password, String checkCode) {
        presenter.registerAccount(context, rManager, loginlistener,
                account, password,checkCode, init);
    }

    /**
     * 注册成功
     */
    @Override
    public void registOnsuccess(TgPlatFormListener loginListener, Bundle mResult) {
        // Closes the welcome dialog if one was made, then this dialog, before saving the account
        // and reporting the result.
        if (null != sdkDialog){
            sdkDialog.dismiss();
        }
        dismiss();
        //保存账号
        SPUtils.putUserToList(context, phone, pwd, false);
        // The password key is removed from the result bundle before it is handed to the callback.
        mResult.remove("password");
        if (openType == 1) {
            // The callback fires only on the registration path, with 1 as its first argument.
            zspla_listener.onCallback_success(1, mResult);
        }
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener loginListener, Bundle mResult) {

    }

    @Override
    public void findTempAccountSuccess(Bundle mResult) {

    }

    /**
     * One callback for several presenter results, told apart by code: a register failure shows the
     * server message and resets the LoginInfomayi token and age, a sent code shows a notice, and a
     * password change saves the account and switches to the account login dialog.
     */
    @Override
    public void setOnfailture(int code, String msg) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }

        if (RyLoginPresenter.register_fail == code) {
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText(msg);
                tgShowActionDialog.setCancelable(false);
            }
            // Clears the shared login state stored as static fields in LoginInfomayi.
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        } else if (RyLoginPresenter.SEND_CODE_SUCCESS == code){
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("验证码发送成功！");
                tgShowActionDialog.setCancelable(false);
            }
        } else if (RyLoginPresenter.CHANGE_PWD_SUCCESS == code) {
            //保存账号
            SPUtils.putUserToList(context, phone, pwd, false);
            // Like the register dialog, the account login dialog is built once and reused.
            if (loginViewDialog == null) {
                loginViewDialog = new RyAccountLoginViewDialog(context, loginlistener, init,rManager,zspla_listener);
            }
            if (null != loginViewDialog && !loginViewDialog.isShowing()) {
                loginViewDialog.show();
            }
            dismiss();
        }
    }

    @Override
    public void setAutoAccount(TgPlatFormListener loginListener, Bundle mResult, String phone_num, String password) {

    }

    @Override
    public void show() {
        super.show();
        // Fields are cleared after super.show, so every reopening starts with an empty form.
        etAccount.setText("");
        etCheckedCode.setText("");
        etPwd.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back key event and ignores repeats from a held key; returning
        // true stops the base dialog's own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //返回键回到注册页
            dismiss();
            if(null == registerView){
                registerView = new RyRegisterViewDialog(context, loginlistener, init,rManager,zspla_listener);
            }
            if (null != registerView && !registerView.isShowing()) {
                registerView.show();
            }
            return true;
        }

        // Any other key goes to the default dialog handling.
        return super.onKeyDown(keyCode, event);
    }
}
