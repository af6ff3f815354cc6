/*
 * Shows a dialog that binds a phone number to the signed-in account. The user enters a number,
 * requests an SMS code, then submits the number and code. Both requests go through RequestManager
 * with the account and the device's Android ID. getCheckCode and submit check the input before
 * calling getCode or bandPhone, and every result is shown through showToast, which reuses one
 * RyShowActionDialog. A 60-second CountDownTimer locks the code button between requests, and
 * isCountTime lets back, a successful bind and dismiss stop it. show() resets the form each time;
 * with openType 1 it shows a low-security warning and a "don't remind" toggle whose choice is
 * acted on in dismiss.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RyBandingPhoneDialog extends RyComDialog {

    private Context mContext;
    private RelativeLayout rlRemind;
    private ImageView ivChecked;
    private TextView tvSubmit;
    private TextView tvGetCode;
    private TextView tvAccount;
    private TextView tvMark;
    private EditText etPhone;
    private EditText etCode;
    private ImageView ivBack;
    private View rootView;
    /**
     * Shared prompt dialog, created lazily by whichever of submit, getCheckCode or showToast runs
     * first, so all messages appear in the same window.
     */
    RyShowActionDialog ryShowActionDialog;
    private CountDownTimer countDownTimer;
    /**
     * True from the first countdown tick until onFinish or a cancel.
     */
    private boolean isCountTime = false;
    /**
     * account is reloaded from the stored user info in both onCreate and show; phone holds the
     * last trimmed entry from etPhone.
     */
    private String account,phone;
    /**
     * openType 1 selects the warning layout and enables the "don't remind" request on dismiss; any
     * other value gives the plain confirmation layout.
     */
    private int openType = 0;//默认非检测登录
    //是否还不提醒
    private boolean isNotRemind = false;

    public RyBandingPhoneDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource ids are resolved by name at runtime through OutilTool, so these names must
        // exist as resources in the host package.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_banding_phone_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        initView();
        initEvent();
        // An empty or null account becomes "", so the labels and requests get an empty string
        // instead of null.
        UserInfo userInfo = OutilTool.getUserInfo(mContext);
        if (!TextUtils.isEmpty(userInfo.getAccount())) {
            account = userInfo.getAccount();
        } else {
            account = "";
        }
    }

    private void initView() {
        rlRemind = (RelativeLayout) rootView.findViewById(OutilTool.getIdByName("rl_remind", "id", mContext.getPackageName(), mContext));
        ivChecked = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_checked", "id", mContext.getPackageName(), mContext));
        tvSubmit = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext.getPackageName(), mContext));
        tvGetCode = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_checked_code", "id", mContext.getPackageName(), mContext));
        tvAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_account", "id", mContext.getPackageName(), mContext));
        tvMark = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_mark", "id", mContext.getPackageName(), mContext));
        etPhone = findViewById(OutilTool.getIdByName("et_phone", "id", mContext.getPackageName(), mContext));
        etCode = findViewById(OutilTool.getIdByName("et_checked_code", "id", mContext.getPackageName(), mContext));
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
        //获取焦点
        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etCode);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a running countdown before closing; dismiss() below also cancels any
                // timer.
                if (countDownTimer != null && isCountTime) {
                    countDownTimer.cancel();
                    isCountTime = false;
                }
                dismiss();
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckCode();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();

            }
        });

        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and swaps the drawable to match; the choice is only acted on when
                // the dialog closes.
                isNotRemind = !isNotRemind;
                ivChecked.setImageResource(OutilTool.getIdByName(isNotRemind ? "ry_ic_not_remind_select" : "ry_ic_not_remind_unselect", "drawable", mContext));
            }
        });
    }

    private void submit() {
        if (ryShowActionDialog==null){
            ryShowActionDialog = new RyShowActionDialog(mContext);
        }
        phone = etPhone.getText().toString().trim();
        //获取输入的验证码
        String code = etCode.getText().toString().trim();
        // Checks run in order: empty number, empty code, then length. Each check shows its message
        // ("please enter phone number", "please enter code", "phone number incorrect") in the
        // prompt dialog and returns.
        if (TextUtils.isEmpty(phone)) {
            if (ryShowActionDialog!=null&&!ryShowActionDialog.isShowing()){
                ryShowActionDialog.show();
                ryShowActionDialog.setActionText("请输入手机号");
                ryShowActionDialog.setCancelable(false);
                return;
            }
        }
        if (TextUtils.isEmpty(code)) {
            if (ryShowActionDialog!=null&&!ryShowActionDialog.isShowing()){
                ryShowActionDialog.show();
                ryShowActionDialog.setActionText("请输入验证码");
                ryShowActionDialog.setCancelable(false);
                return;
            }
        }
        // Only the length is checked: an 11-character entry passes and a 10-character one shows
        // the error.
        if (phone.length() != 11) {
            if (ryShowActionDialog!=null&&!ryShowActionDialog.isShowing()){
                ryShowActionDialog.show();
                ryShowActionDialog.setActionText("输入手机号码有误");
                ryShowActionDialog.setCancelable(false);
                return;
            }
        }

        // Sends the trimmed number and code; the dialog closes only if the server reports success.
        bandPhone(phone, code);

    }


    /**
     * Checks the number the same way submit does (no code needed), starts the countdown, then
     * requests the SMS code.
     */
    private void getCheckCode() {
        if (ryShowActionDialog==null){
            ryShowActionDialog = new RyShowActionDialog(mContext);
        }
        //得到输入的手机号码
        phone = etPhone.getText().toString().trim();
        //判断手机号码是否合理
        if (TextUtils.isEmpty(phone)) {
            if (ryShowActionDialog!=null&&!ryShowActionDialog.isShowing()){
                ryShowActionDialog.show();
                ryShowActionDialog.setActionText("请输入手机号");
                ryShowActionDialog.setCancelable(false);
                return;
            }
        }
        if (phone.length() != 11) {
            if (ryShowActionDialog!=null&&!ryShowActionDialog.isShowing()){
                ryShowActionDialog.show();
                ryShowActionDialog.setActionText("输入手机号码有误");
                ryShowActionDialog.setCancelable(false);
                return;
            }
        }
        // 60 000 ms with 1 000 ms ticks. From the first tick the button is disabled and shows the
        // seconds left: l = 42 000 gives "重新获取(42)". onFinish enables it again with "重新获取". Each
        // call replaces the countDownTimer field.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                tvGetCode.setClickable(false);
                tvGetCode.setEnabled(false);
                isCountTime = true;
                tvGetCode.setText("重新获取(" + l / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取");
                isCountTime = false;
            }
        }.start();
        // The request is sent right after the timer starts, so the button stays locked for the
        // full minute even if sending fails.
        getCode(phone);
    }

    /**
     * Sends the account, number, Android ID and the purpose "update_phone" to Smcode. The reply is
     * JSON with a boolean "status" and a string "info". A non-empty info is shown as is; otherwise
     * a default success or failure text is used. A missing field or invalid JSON throws
     * JSONException and shows the generic error.
     */
    public void getCode(String phone) {
        new RequestManager(mContext).Smcode(account, phone, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID), "update_phone", new RequestCallBack() {
            @Override
            public void onRequestTimeout(String rsp) {
                showToast("请求超时");
            }

            @Override
            public void onRequestSuccess(String rsp) {
                try {
                    JSONObject jsonObject = new JSONObject(rsp);
                    boolean status = jsonObject.getBoolean("status");
                    String info = jsonObject.getString("info");
                    if (status) {
                        showToast(TextUtils.isEmpty(info) ? "验证码成功发送" : info);
                    } else {
                        showToast(TextUtils.isEmpty(info) ? "验证码发送失败" : info);
                    }
                } catch (JSONException e) {
                    showToast("请求出错");
                }
            }

            @Override
            public void onRequestError(String code) {
                showToast("请求出错" + code);
            }
        }, true);
    }


    /**
     * Parses the reply like getCode. On success it stops the countdown and closes the dialog. On
     * failure it leaves the dialog open with the inputs intact so the user can retry.
     */
    public void bandPhone(String phone, String code) {
        new RequestManager(mContext).Smbangding(code, account, phone, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID), new RequestCallBack() {
            @Override
            public void onRequestTimeout(String rsp) {
                showToast("请求超时");
            }

            @Override
            public void onRequestSuccess(String rsp) {
                try {
                    JSONObject jsonObject = new JSONObject(rsp);
                    boolean status = jsonObject.getBoolean("status");
                    String info = jsonObject.getString("info");
                    if (status) {
                        showToast(TextUtils.isEmpty(info) ? "绑定成功" : info);
                        if (countDownTimer != null && isCountTime) {
                            countDownTimer.cancel();
                            isCountTime = false;
                        }
                        dismiss();
                    } else {
                        showToast(TextUtils.isEmpty(info) ? "绑定失败" : info);
                    }
                } catch (JSONException e) {
                    showToast("请求出错");
                }
            }

            @Override
            public void onRequestError(String code) {
                showToast("请求出错" + code);
            }
        }, true);
    }

    /**
     * show() reads this value, so set it before calling show() for it to change the layout.
     */
    public void setOpenType(int openType) {
        this.openType = openType;
    }

    @Override
    public void show() {
        // Must run first: on the first show the Dialog runs onCreate, which inflates the views
        // used by the lines below.
        super.show();
        tvGetCode.setEnabled(true);
        tvGetCode.setClickable(true);
        tvGetCode.setText("获取验证码");
        etPhone.setText("");
        etCode.setText("");
        phone = "";
        // Reloaded on every show so the labels use the current login rather than the one stored
        // when the dialog was created.
        UserInfo userInfo = OutilTool.getUserInfo(mContext);
        if (!TextUtils.isEmpty(userInfo.getAccount())) {
            account = userInfo.getAccount();
        } else {
            account = "";
        }
        // Mode 1 shows "account %s has low security, please bind a phone", hides the account line
        // and reveals the remind row. Otherwise it shows "the account you will bind is: %s" and
        // hides the remind row with INVISIBLE, so the row keeps its space.
        if (openType == 1) {
            tvMark.setVisibility(View.VISIBLE);
            tvMark.setText(String.format("账号%s安全级别低，请绑定手机", account));
            tvAccount.setVisibility(View.GONE);
            rlRemind.setVisibility(View.VISIBLE);
        } else {
            tvAccount.setText(String.format("您将要绑定的账号是：%s", account));
            tvMark.setVisibility(View.GONE);
            tvAccount.setVisibility(View.VISIBLE);
            rlRemind.setVisibility(View.INVISIBLE);
        }

        // The toggle starts unticked on every show, whatever was chosen last time.
        isNotRemind = false;
        ivChecked.setImageResource(OutilTool.getIdByName(isNotRemind ? "ry_ic_not_remind_select" : "ry_ic_not_remind_unselect", "drawable", mContext));
    }


    /**
     * Shows msg in the shared action dialog rather than a Toast, and the user cannot cancel it.
     * While that dialog is already showing, the new message is not displayed.
     */
    public void showToast(String msg) {
        if (ryShowActionDialog==null){
            ryShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (ryShowActionDialog!=null&&!ryShowActionDialog.isShowing()){
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText(msg);
            ryShowActionDialog.setCancelable(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A countdown still running stops with the dialog; show() resets the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isCountTime = false;
        }
        // ignoreUserLoginDays is called only in warning mode with the box ticked. It runs on every
        // close, including the close after a successful bind.
        if (isNotRemind && openType == 1) {
            new RequestManager(mContext).ignoreUserLoginDays(ZsPlatform.init);
        }
    }
}
