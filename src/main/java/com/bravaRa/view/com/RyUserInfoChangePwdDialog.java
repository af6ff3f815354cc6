/*
 * Changes the account password from a dialog that collects the old, new and confirmation
 * passwords. Each is validated locally before a change request is sent through RequestManager. On
 * a successful response it stores the new password in the saved account list, logs the user out
 * through ZSwanCore, shows the server message and closes. All feedback goes through showTost,
 * which reuses one RyShowActionDialog. show clears the three fields so earlier input does not
 * carry over.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.utils.KeyboardUtils;

import org.json.JSONObject;

/**
 * 账号信息修改密码Dialog
 */
public class RyUserInfoChangePwdDialog extends RyComDialog {

    private Context mContext;
    private View rootView;
    private ImageView ivBack;
    private ImageView ivClose;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdConfirm;
    private TextView tvSubmit;

    private RequestManager requestManager;
    private RyShowActionDialog tgShowActionDialog;


    public RyUserInfoChangePwdDialog(Context context, RequestManager requestManager) {
        super(context);
        mContext = context;
        this.requestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));

        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_info_change_pwd_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        initView();
        initEvent();
    }

    private void initView() {
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        etOldPwd = rootView.findViewById(OutilTool.getIdByName("et_old_pwd", "id", mContext));
        etNewPwd = rootView.findViewById(OutilTool.getIdByName("et_new_pwd", "id", mContext));
        etNewPwdConfirm = rootView.findViewById(OutilTool.getIdByName("et_new_pwd_confirm", "id", mContext));
        tvSubmit = rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext));

        KeyboardUtils.setKeyboardOpen(etNewPwd);
        KeyboardUtils.setKeyboardOpen(etNewPwdConfirm);
        KeyboardUtils.setKeyboardOpen(etOldPwd);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subChangePwd();
            }
        });
    }

    /**
     * Validation stops at the first failure, so one click raises at most one message. The order is
     * old, new, confirm, then the match check. For example, old "abc123", new "1234567" and
     * confirm "1234568" pass every length check but fail the match.
     */
    private void subChangePwd() {
        String oldPwd = etOldPwd.getText().toString();
        if (!checkPwd(oldPwd)) {
            return;
        }

        String newPwd = etNewPwd.getText().toString();
        if (!checkPwd(newPwd)) {
            return;
        }

        String newPwdConfirm = etNewPwdConfirm.getText().toString();
        if (!checkPwd(newPwdConfirm)) {
            return;
        }
        if (!newPwdConfirm.equals(newPwd)) {
            showTost("两次新密码不一致");
            return;
        }

        changeForNet(oldPwd, newPwd);


    }

    private void changeForNet(final String oldPwd, final String newPwd) {
        try {
            // The response is JSON with a boolean status. On success, info is itself a JSON string
            // whose message field is shown; on failure, info is shown as plain text.
            requestManager.changePwd("1", oldPwd, newPwd, true, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String msg) {
                    try {
                        JSONObject response = new JSONObject(msg);
                        boolean status = response.optBoolean("status");
                        if (status) {
                            // Stores newPwd for the current account in the saved list before
                            // logout, so the saved entry carries the new password.
                            SPUtils.putUserToList(mContext, LoginInfomayi.zhognshangAccount,newPwd,false);
                            //登出游戏
                            ZSwanCore.getInstance().zhuxiao(mContext);
                            // If info is not a JSON object string, this throws into the catch
                            // below. The catch then shows the network-error text after the save
                            // and logout have already run.
                            JSONObject info = new JSONObject(response.optString("info"));
                            // A missing message still calls showTost, with an empty string.
                            showTost(!TextUtils.isEmpty(info.optString("message")) ? info.optString("message") : "");
                            close();
                        } else {
                            showTost(!TextUtils.isEmpty(response.optString("info")) ? response.optString("info") : "");
                        }
                    } catch (Exception e) {
                        showTost("网络错误");
                    }
                }

                @Override
                public void onRequestError(String msg) {
                    showTost("网络错误");
                }

                @Override
                public void onRequestTimeout(String msg) {
                    showTost("网络超时");
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown synchronously by changePwd, not those raised later
            // inside the callback.
            showTost("系统出错");
        }
    }

    private boolean checkPwd(String pwd) {
        // Null or empty input fails first. Length counts chars, so 6 and 16 pass while 5 and 17
        // fail.
        if (TextUtils.isEmpty(pwd)) {
            showTost("请输入密码");
            return false;
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            showTost("密码长度为6到16位之间");
            return false;
        }
        return true;
    }


    @Override
    public void show() {
        super.show();
        etOldPwd.setText("");
        etNewPwd.setText("");
        etNewPwdConfirm.setText("");
    }

    /**
     * 显示提示框
     */
    public void showTost(String message) {
        // Created lazily once and reused for every message.
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        // While the dialog is already showing, a later message is dropped rather than replacing
        // the text. The text is set after show so the dialog's views exist.
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(message);
            tgShowActionDialog.setCancelable(false);
        }
    }

}
