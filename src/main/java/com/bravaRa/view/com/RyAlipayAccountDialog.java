/*
 * Dialog that either shows the account already bound for the user or offers a form to bind one.
 * onCreate inflates the layout, looks up the views, wires the close and submit buttons, and then
 * asks RequestManager for the current binding. A response with a true status switches to the info
 * panel filled with the account and nickname; any other status shows the edit form. Submitting
 * sends the account and name: success closes the dialog, and a false status shows the server's
 * "info" text as a toast. Errors, timeouts and unparsable JSON leave the dialog exactly as it is.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RyAlipayAccountDialog extends RyComDialog {
    private Context mContext;
    private View rootView;
    private ImageView ivClose;
    private LinearLayout llAlipayAccountEdit;
    private LinearLayout llAlipayAccountInfo;

    private EditText etAlipayAccount;
    private EditText etAlipayName;
    private Button btnSubmitAlipayAccount;

    private TextView tvAlipayAccount;
    private TextView tvAlipayName;

    private RequestManager mRequestManager;

    public RyAlipayAccountDialog(Context context, RequestManager requestManager) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_alipay_account_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);

        // A touch outside the dialog does not close it; the close icon does.
        setCanceledOnTouchOutside(false);

        initView();
        initEvent();

        // The views are bound and wired before this request is sent, so its callback can switch
        // panels. The request goes out from onCreate, that is, when the dialog is first shown.
        getAlipayAccount();
    }

    private void initView() {
        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        // From this lookup on, the overload without a package name is used.
        llAlipayAccountEdit = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_alipay_account_edit", "id", mContext));
        llAlipayAccountInfo = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_alipay_account_info", "id", mContext));
        etAlipayAccount = (EditText) rootView.findViewById(OutilTool.getIdByName("et_alipay_account", "id", mContext));
        etAlipayName = (EditText) rootView.findViewById(OutilTool.getIdByName("et_alipay_name", "id", mContext));
        btnSubmitAlipayAccount = (Button) rootView.findViewById(OutilTool.getIdByName("btn_submit_alipay_account", "id", mContext));

        tvAlipayAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_alipay_account", "id", mContext));
        tvAlipayName = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_alipay_name", "id", mContext));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSubmitAlipayAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAlipayAccount();
            }
        });
    }

    private void getAlipayAccount() {
        mRequestManager.getAlipayAccount(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean returns false when "status" is missing or not a boolean, so such
                    // replies show the edit form.
                    if (jsonObject.optBoolean("status")) {
                        llAlipayAccountEdit.setVisibility(View.GONE);
                        llAlipayAccountInfo.setVisibility(View.VISIBLE);

                        JSONObject info = jsonObject.optJSONObject("info");

                        // optString returns an empty string for a missing field, so an absent
                        // value clears the label instead of failing.
                        tvAlipayAccount.setText(info.optString("alipay_account"));
                        tvAlipayName.setText(info.optString("nickname"));
                    } else {
                        llAlipayAccountEdit.setVisibility(View.VISIBLE);
                        llAlipayAccountInfo.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed, and both panels keep their previous
                    // visibility.
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestError(String errorMessage) {

            }

            @Override
            public void onRequestTimeout(String errorMessage) {

            }
        });
    }


    /**
     * Both fields are required, and an empty one ends the method silently with no request and no
     * message. Example: account "x" with an empty name returns at the second check.
     */
    private void bindAlipayAccount() {
        String nickname = etAlipayName.getText().toString();
        String account = etAlipayAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {

            return;
        }

        if (TextUtils.isEmpty(nickname)) {

            return;
        }

        mRequestManager.bindAlipayAccount(account, nickname, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a true status closes the dialog; otherwise the reply's "info" text is
                    // shown and the form stays open for another try.
                    if (jsonObject.optBoolean("status")) {
                        dismiss();
                    } else {
                        ToastUtils.showToast(mContext, jsonObject.optString("info"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMessage) {

            }

            @Override
            public void onRequestTimeout(String errorMessage) {

            }
        });
    }
}
