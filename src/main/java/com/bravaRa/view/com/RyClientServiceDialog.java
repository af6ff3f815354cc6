/*
 * Customer-service contact dialog. onCreate first shows the three labels with empty numbers, then
 * asks the server for the game's contact list and fills each label whose sort value it knows. Each
 * label copies its current number to the clipboard on tap and confirms with a message box; an
 * empty number makes the tap do nothing. Request errors and timeouts are ignored, so the empty
 * labels stay.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心: the game's customer-service QQ, official WeChat account and player QQ group, as the
 * server configures them. Tapping one copies its number.
 */
public class RyClientServiceDialog extends RyComDialog {

    private Context mContext;
    private RequestManager mRequestManager;
    private View rootView;
    private ImageView ivClose;
    private TextView tvClientServiceQQ;
    private TextView tvWxPublic;
    private TextView tvQQGroup;

    public RyClientServiceDialog(Context context, RequestManager requestManager) {
        super(context);
        this.mContext = context;
        this.mRequestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_client_service_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // Taps outside do not close it; the iv_close icon does.
        setCanceledOnTouchOutside(false);

        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvClientServiceQQ = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_client_service_qq", "id", mContext.getPackageName(), mContext));
        tvWxPublic = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_wx_public", "id", mContext.getPackageName(), mContext));
        tvQQGroup = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_qq_group", "id", mContext.getPackageName(), mContext));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Placeholders shown until the request answers: the labels have no number, and tapping
        // them copies nothing.
        setContact(tvClientServiceQQ, "客服QQ：", "");
        setContact(tvWxPublic, "官方微信公众号：", "");
        setContact(tvQQGroup, "官方玩家QQ群：", "");

        getClientServiceInfo();
    }

    /**
     * Same server configuration as the register page: sort 1 is the service QQ, 3 the WeChat
     * account, 5 the player QQ group.
     */
    private void getClientServiceInfo() {
        mRequestManager.getRegisterPictureInfo(ZsPlatform.init.getGameid(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject info = json.optJSONObject("info");
                    // A false status or a missing info object leaves the placeholders as they are.
                    if (!json.optBoolean("status") || info == null) {
                        return;
                    }
                    JSONArray array = info.optJSONArray("data");
                    // A missing data array skips the loop. Sorts other than 1, 3 and 5 are
                    // ignored, and a later item with the same sort overwrites an earlier one. For
                    // example, {"sort":3,"number":"12345"} makes the WeChat label read
                    // 官方微信公众号：12345.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        String number = item.optString("number");
                        switch (item.optInt("sort")) {
                            case 1:
                                setContact(tvClientServiceQQ, "客服QQ：", number);
                                break;
                            case 3:
                                setContact(tvWxPublic, "官方微信公众号：", number);
                                break;
                            case 5:
                                setContact(tvQQGroup, "官方玩家QQ群：", number);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Only the initial parse can throw here, since the rest uses opt getters; the
                    // raw answer is logged.
                    BaseZHwanCore.sendLog("客服信息解析失败：" + result);
                }
            }

            // Errors and timeouts are ignored, so the placeholders stay.
            @Override
            public void onRequestError(String result) {
            }

            @Override
            public void onRequestTimeout(String result) {
            }
        });
    }

    /**
     * Sets the label text and replaces the click listener, which captures this number; calling it
     * again for the same view swaps both.
     */
    private void setContact(TextView textView, String label, final String number) {
        textView.setText(label + number);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(number)) {
                    SystemUtils.copyTextToBoard(mContext, number);
                    showTost("已复制到粘贴板");
                }
            }
        });
    }

    private void showTost(String str) {
        // Each confirmation builds a new message box that the back key cannot cancel.
        RyShowActionDialog actionDialog = new RyShowActionDialog(mContext);
        if (!actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText(str);
            actionDialog.setCancelable(false);
        }
    }
}
