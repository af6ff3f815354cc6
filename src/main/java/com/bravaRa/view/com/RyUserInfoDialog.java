/*
 * Shows the logged-in account in a dialog, with a button that copies the account to the clipboard
 * and a grid of items that open phone-binding, password-change or real-name sub-dialogs. Layouts,
 * styles, ids and drawables are looked up by name at runtime through OutilTool. onCreate inflates
 * the layout and wires the header buttons. show() rebuilds the grid on each call and reads
 * per-user flags from a SharedPreferences file keyed by LoginInfomayi.zhognshangUid. Sub-dialogs
 * and the message dialog are created lazily and reused, except the real-name dialog, which is made
 * anew on each click.
 */
package com.bravaRa.view.com;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.CommonAdapter;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ViewHolder;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.com.adapter.Ban;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RyUserInfoDialog extends RyComDialog{
    private Context mContext;
    private RequestManager requestManager;
    private View rootView;
    private ImageView ivBack, ivClose, ivHeadImg;
    private TextView tvTag, tvAccount, tvVip,  tvCopyAccount, tvTips;
    private GridView gv;
    private TgPlatFormListener loginlistener;
    /**
     * Assigned in the adapter's convert only for the item with tag 3, so it points at the last
     * view the adapter bound for that item; the click handler hides it.
     */
    private View redDot;
    private InitBeanmayi init;
    private RealNameSingleListener realNameSingleListener;

    /**
     * Only stores references; no views exist until onCreate runs, which Dialog.show() triggers the
     * first time the dialog is displayed.
     */
    public RyUserInfoDialog(Context context, RequestManager requestManager, final TgPlatFormListener loginlistener, final InitBeanmayi init, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
        this.loginlistener = loginlistener;
        this.init = init;
        this.realNameSingleListener = realNameSingleListener;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        // Inflated with a null parent, so the view is handed whole to setContentView as the
        // dialog's content.
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_info_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // initView must run before initEvent, because initEvent attaches listeners to the view
        // fields that initView assigns.
        initView();
        initEvent();
    }


    private void initView() {
        ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id",mContext.getPackageName(), mContext));
        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id",	mContext.getPackageName(), mContext));
        ivHeadImg = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_head_img", "id",mContext.getPackageName(), mContext));
        tvTag = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_tag", "id",mContext.getPackageName(), mContext));
        tvAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_account", "id",	mContext.getPackageName(), mContext));
        tvVip = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_vip_level", "id",mContext.getPackageName(), mContext));
        tvCopyAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_copy_account", "id", mContext.getPackageName(), mContext));
        tvTips = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_tips", "id",	mContext.getPackageName(), mContext));
        gv = (GridView) rootView.findViewById(OutilTool.getIdByName("gv_user_info", "id",mContext.getPackageName(), mContext));
        // A transparent selector removes the default highlight drawn over a pressed or selected
        // grid cell.
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only dismisses this dialog, while the close button delegates to the
                // inherited close().
                dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });


        tvCopyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The static account field is read at click time, so the copied text is whatever
                // account is current when the button is tapped.
                ClipData clipData = ClipData.newPlainText("text", LoginInfomayi.zhognshangAccount);
                clipboardManager.setPrimaryClip(clipData);
                showTost("已复制到粘贴板");
            }
        });
    }


    private RyUserInfoChangePwdDialog mRyUserInfoChangePwdDialog;
    private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;
    private RyBandingPhoneDialog mRyBandingPhoneDialog;


    @Override
    public void show() {
        // super.show() has to come first: on the first display it runs onCreate, which assigns
        // tvAccount and gv used below.
        super.show();
        tvAccount.setText("账号:"+ LoginInfomayi.zhognshangAccount);
        // Final so the item-click listener can index it; the adapter is built from this same list,
        // so grid position i maps to element i.
        final List<Ban> list = new ArrayList<>();
        // The numeric tag drives the click switch: 1 opens phone binding, 2 password change and 3
        // real-name verification.
        list.add(new Ban(1, "绑定手机", "ry_ry_ic_userinfo_banding_phone"));
        list.add(new Ban(2, "修改密码", "ry_ry_ic_userinfo_change_pwd"));
        list.add(new Ban(3, "实名认证", "ry_ry_ic_userinfo_realname"));
        // A fresh adapter on every show rebinds all cells, so the red-dot state is re-read from
        // preferences each time.
        gv.setAdapter(new CommonAdapter<Ban>(mContext, list, OutilTool.getIdByName("ry_landport_user_info_dialog_item", "layout", mContext)) {
            @Override
            public void convert(ViewHolder holder, Ban bean) {
                holder.setText(OutilTool.getIdByName("tv_tag", "id",mContext), bean.getText());
                holder.setImageResource(OutilTool.getIdByName("iv_icon", "id",mContext),
                        OutilTool.getIdByName(bean.getIcon(), "drawable", mContext));

                if(bean.getTag()==3){
                    redDot = holder.getView(OutilTool.getIdByName("iv_red_dot", "id",mContext));
                    // The file name is per user: for uid 42 it is game_time_data_42.
                    SharedPreferences gameTimeDataSP = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
                    // A missing key defaults to 2, so only a stored 0 makes the dot visible; any
                    // other value leaves the visibility as the layout or an earlier bind set it.
                    int ageCertification=gameTimeDataSP.getInt("age_certification",2);
                    if(ageCertification==0){
                        redDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Read on each click, so values written since the dialog was shown are honored.
                SharedPreferences gameTimeDataSP = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
                int tag = list.get(i).getTag();
                switch (tag) {
                    case 1:
                        // Defaults to false when the key is absent, so the binding dialog opens
                        // unless true has been stored.
                        if (gameTimeDataSP.getBoolean("is_phone_bound",false)) {
                            showTost("该账号已绑定手机，如需解绑请联系客服");
                        } else {
                            // Created once and reused; the isShowing check keeps a quick second
                            // tap from showing it twice.
                            if (mRyBandingPhoneDialog == null) mRyBandingPhoneDialog = new RyBandingPhoneDialog(mContext);
                            if (mRyBandingPhoneDialog != null && !mRyBandingPhoneDialog.isShowing()) mRyBandingPhoneDialog.show();
                        }
                        break;
                    case 2:
                        if (mRyUserInfoChangePwdDialog==null) mRyUserInfoChangePwdDialog = new RyUserInfoChangePwdDialog(mContext, requestManager);
                        if (mRyUserInfoChangePwdDialog!=null&&!mRyUserInfoChangePwdDialog.isShowing()) mRyUserInfoChangePwdDialog.show();
                        break;
                    case 3:
                        // The dot is hidden on any tap of this item, before the stored status is
                        // checked.
                        redDot.setVisibility(View.GONE);
                        int ageCertification=gameTimeDataSP.getInt("age_certification",2);
                        if(ageCertification==0){
                            // A new instance is built on every tap that reaches this branch, with
                            // null as its third argument.
                            mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext, requestManager, null);
                            if (!mRyUserInfoRealNameDialog.isShowing()) mRyUserInfoRealNameDialog.show();
                        }else{
                            showTost("您已实名认证");
                        }


                        break;
                    // No item in the list carries tag 4, so the grid never reaches this case.
                    case 4:
                        BaseZHwanCore.sendLog("积分查询期待中...");
                        break;
                }
            }
        });
    }

    /**
     * Requests the user's info with the stored account, uid and token plus an empty string, and
     * reports failures through showTost.
     */
    private void getUserInfo() {
        requestManager.getOneUserInfo(LoginInfomayi.zhognshangAccount, LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken,
                "", new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String response) {
                        BaseZHwanCore.sendLog("个人信息：" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when status is missing, so such a reply
                            // takes the failure branch.
                            if (jsonObject.optBoolean("status")) {
                                // optString returns a nested object as its JSON text, so this
                                // parses either form; a missing info gives an empty string, which
                                // throws JSONException and shows the failure message.
                                JSONObject infoJson = new JSONObject(jsonObject.optString("info"));
                                String phone = infoJson.optString("phone");
                                if (phone != null && !"".equals(phone)) {
                                    "null".equals(phone);
                                }
                            } else {
                                showTost("获取失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTost("获取失败");
                        }
                    }

                    @Override
                    public void onRequestError(String e) {
                        showTost("网络错误");
                    }

                    @Override
                    public void onRequestTimeout(String msg) {
                        showTost("网络超时");
                    }
                }, true);

    }


    /**
     * Reuses one message dialog; if it is already showing, the new text is dropped, so of two
     * quick messages only the first appears.
     */
    public void showTost(String text){
        if (tgShowActionDialog == null) tgShowActionDialog = new RyShowActionDialog(mContext);
        if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()){
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(text);
            tgShowActionDialog.setCancelable(false);
        }
    }

    /**
     * Shared by every showTost call, including those from the network callbacks.
     */
    private RyShowActionDialog tgShowActionDialog;

}
