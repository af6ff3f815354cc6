/*
 * Shows a cash-out dialog for a benefits activity. It displays the balance passed in, loads the
 * payout methods and amounts from the server, and submits the chosen pair. On creation
 * getCashOutConfig fills two RadioGroups with buttons built from the response, using each server
 * id as the view id, so cashOutSubmit can send the checked ids straight to submitCashOut. The
 * caller supplies the RequestManager, which is used for both requests. After a successful submit,
 * the shape of "info" decides whether the dialog closes with a message or opens a
 * RyFollowOfficialAccountDialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyBenefitsCashOutDialog extends RyComDialog {

    private Context mContext;
    private View rootView;
    private ImageView ivClose;
    private TextView tvBalance;
    private RadioGroup rgCashOutType;
    private RadioGroup rgCashOutMoney;
    private Button btnCashOutSubmit;
    private double mBalance;
    private RequestManager mRequestManager;
    /**
     * Used only to request the cash-out config for this activity.
     */
    private int mBenefitActivityId;

    public RyBenefitsCashOutDialog(Context context, RequestManager requestManager, double balance, int benefitActivityId) {
        super(context);
        this.mContext = context;
        this.mBalance = balance;
        mRequestManager = requestManager;
        this.mBenefitActivityId = benefitActivityId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_benefits_cash_out_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);

        // Taps outside the dialog do not close it; the close icon calls dismiss().
        setCanceledOnTouchOutside(false);

        initView();

        initEvent();


        // Runs after initView so the groups exist when the callback adds buttons to them.
        getCashOutConfig();
    }

    private void initView() {
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvBalance = rootView.findViewById(OutilTool.getIdByName("tv_balance", "id", mContext));
        // The double is concatenated directly, so 12.5 shows as "￥ 12.5 元" and 10 as "￥ 10.0 元".
        tvBalance.setText("￥ " + mBalance + " 元");
        rgCashOutType = rootView.findViewById(OutilTool.getIdByName("rg_cash_out_type", "id", mContext));
        rgCashOutMoney = rootView.findViewById(OutilTool.getIdByName("rg_cash_out_money", "id", mContext));
        btnCashOutSubmit = rootView.findViewById(OutilTool.getIdByName("btn_cash_out_submit", "id", mContext));
    }

    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCashOutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOutSubmit();
            }
        });
    }

    private void getCashOutConfig() {
        mRequestManager.getCashOutConfig(mBenefitActivityId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String rsp) {
                try {
                    JSONObject jsonObject = new JSONObject(rsp);
                    boolean status = jsonObject.optBoolean("status");
                    // When status is false nothing is added and both groups stay empty, so any
                    // submit attempt shows the "choose method and amount" message.
                    if (status) {
                        JSONObject info = jsonObject.optJSONObject("info");
                        // Entries in "paytype" become buttons in the method group and entries in
                        // "data" become buttons in the amount group. Each entry is read as an
                        // object with "id" and "name"; optInt gives 0 when "id" is missing.
                        JSONArray payType = info.optJSONArray("paytype");
                        for (int i = 0; i < payType.length(); i++) {
                            JSONObject paytypeJo = payType.optJSONObject(i);
                            RadioButton rb = new RadioButton(mContext);
                            int id = paytypeJo.optInt("id");
                            // The view id is the server id, so getCheckedRadioButtonId later
                            // returns the value the server expects.
                            rb.setId(id);
                            rb.setText(paytypeJo.optString("name"));

                            // Padding and margins are raw pixel values, not dp.
                            rb.setPadding(16, 8, 16, 8);
                            rb.setBackgroundResource(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            rb.setButtonDrawable(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(4, 4, 4, 4); // 设置margin值
                            rgCashOutType.addView(rb, layoutParams);
                        }
                        JSONArray data = info.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataJo = data.optJSONObject(i);
                            RadioButton rb = new RadioButton(mContext);
                            int id = dataJo.optInt("id");
                            rb.setId(id);
                            rb.setText(dataJo.optString("name"));

                            rb.setPadding(16, 8, 16, 8);
                            rb.setBackgroundResource(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            rb.setButtonDrawable(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(4, 4, 4, 4);
                            rgCashOutMoney.addView(rb, layoutParams);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Timeouts and errors show nothing; the groups stay as they are.
            @Override
            public void onRequestTimeout(String rsp) {
            }

            @Override
            public void onRequestError(String code) {

            }
        });
    }

    private void cashOutSubmit() {
        // -1 is the value RadioGroup returns when nothing is checked; both a method and an amount
        // must be chosen before the request is sent.
        if (rgCashOutType.getCheckedRadioButtonId() == -1 || rgCashOutMoney.getCheckedRadioButtonId() == -1) {
            OutilTool.showTost_zs(mContext, "请选择提现方式和提现金额");
            return;
        }
        mRequestManager.submitCashOut(rgCashOutType.getCheckedRadioButtonId(), rgCashOutMoney.getCheckedRadioButtonId(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String rsp) {
                try {
                    JSONObject jsonObject = new JSONObject(rsp);
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        // The type of "info" picks the result. A string means the message is shown
                        // and the dialog closes. An object supplies "msg" and "num" for a
                        // RyFollowOfficialAccountDialog, and this dialog stays open underneath it.
                        if (jsonObject.opt("info") instanceof String) {
                            close();
                            // The message is shown through the top activity instead of this
                            // dialog's context, after close() has been called.
                            OutilTool.showTost_zs(OutilTool.getTopActivityInstance(), jsonObject.optString("info"));
                        } else {
                            JSONObject info = jsonObject.optJSONObject("info");
                            new RyFollowOfficialAccountDialog(mContext, info.optString("msg"), info.optString("num")).show();
                        }
                    } else {
                        // On failure the server's "info" text is shown and the dialog stays open
                        // with the selections kept.
                        OutilTool.showTost_zs(mContext, jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestTimeout(String rsp) {
            }

            @Override
            public void onRequestError(String code) {

            }
        });
    }
}
