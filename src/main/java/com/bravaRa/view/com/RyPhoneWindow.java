/*
 * Shows saved accounts (UserInfoBean) in a popup window at full screen width for switching
 * accounts. The constructor inflates the layout and applies immersive system UI flags when the
 * config properties allow it. It then sets focus, outside touch, a transparent background and the
 * animation, and attaches a PhoneListAdapter whose callbacks forward to the OnPopListener. The
 * list height is recomputed from its rows after setup and after every adapter callback. Those
 * callbacks call onPopListener directly, so setOnPopListener must run before the adapter reports a
 * result.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.PhoneListAdapter;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;
import java.util.Properties;

/**
 * Popupwindow实现切换账号列表效果
 */
public class RyPhoneWindow extends PopupWindow {


    Context mContext;
    ListView mListView;
    List<UserInfoBean> mPhoneList;

    /**
     * 是否点击外部关闭
     */
    private boolean mClickOutSideClose = true;
    PhoneListAdapter mAdapter;
    private RyPhoneWindow.OnPopListener onPopListener;

    /**
     * ctx must be an Activity, because it is cast to read the screen width and the layout
     * inflater.
     */
    public RyPhoneWindow(Context ctx, List<UserInfoBean> phoneList) {
        super(ctx);
        mContext = ctx;
        this.mPhoneList = phoneList;
        View root = View.inflate(this.mContext, OutilTool.getIdByName("ry_select_account_popup_dialog","layout", ctx.getPackageName(), ctx), null);
        int screenWidth = ((Activity) ctx).getWindowManager().getDefaultDisplay().getWidth();

        Properties pro = OutilTool.readProperties(mContext, OutilString.CONFIG_FILE);
        // A missing isFullscreen key defaults to "0", which applies the immersive flags. Any other
        // value leaves the system UI flags untouched.
        String isFullscreen = pro.getProperty("isFullscreen", "0");
        if ("0".equals(isFullscreen)) {
            //沉浸状态栏
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        setContentView(root);
        System.out.println(screenWidth);
        // 设置弹出窗体的宽
        this.setWidth(screenWidth);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置点击窗体外部可关闭
        this.setOutsideTouchable(true);

        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview","style", mContext.getPackageName(), mContext));

        mListView = root.findViewById(OutilTool.getIdByName("listaccuont","id", mContext.getPackageName(), ctx));
        Activity activity = (Activity) ctx;
        // The adapter receives this window and reports a Bundle. Its phone, token and istemp
        // values are forwarded to the listener as account, pwd and isTemp.
        mAdapter = new PhoneListAdapter(ctx, this, activity.getLayoutInflater(), mPhoneList, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                String phoneNumber = bundle.getString("phone");
                String token = bundle.getString("token");
                boolean isTemp = bundle.getBoolean("istemp");
                // Height is recalculated on each callback so the list matches its current rows.
                setListViewHeightBasedOnChildren(mListView, mAdapter);
                onPopListener.onSuccess(phoneNumber, token,isTemp);
            }

            @Override
            public void onFailure(String message) {
                setListViewHeightBasedOnChildren(mListView, mAdapter);
                onPopListener.onFailure();
            }
        });
        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mListView, mAdapter);/*******重新计算高度*****/
    }


    /**
     * 设置是否点击外部隐藏
     */
    public void clickOutSideClose(boolean clickOutSideClose) {
        mClickOutSideClose = clickOutSideClose;
    }

    /**
     * 按item高度计算listview的高度（最多计算前3项，每项加上分隔线的高度再减去1）
     *
     * @param listView
     * @param mAdapter
     */
    public void setListViewHeightBasedOnChildren(ListView listView, PhoneListAdapter mAdapter) {
        // listView's own adapter serves only as a null guard and as the row count. Each row is
        // built with the passed mAdapter.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Every row is built and measured, but only rows 0 to 2 add to the total. For example,
        // three 120 px rows with a 2 px divider give 3 × 121 = 363 px. An empty adapter gives 0.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem;
            listItem = mAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            if (i < 3) {
                int height = listItem.getMeasuredHeight();
                totalHeight += height + listView.getDividerHeight() - 1;
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The computed height is applied even when it is 0.
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    public interface OnPopListener {
        /**
         * Receives the bundle's phone and token under the names account and pwd.
         */
        void onSuccess(String account, String pwd, boolean isTemp);

        void onFailure();
    }
    public void setOnPopListener(RyPhoneWindow.OnPopListener onPopListener) {
        this.onPopListener = onPopListener;
    }

}
