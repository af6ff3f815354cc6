/*
 * Popup window as wide as the screen that lists saved accounts through an AccountAdapter built on
 * the given UserInfoBean list. The constructor does all the setup: it inflates the layout looked
 * up by name, applies immersive system UI flags depending on the config file, and configures size,
 * focus, background and animation. It then wires the adapter, whose callback re-sizes the list and
 * forwards the chosen account, password and temp flag, or a failure, to the onPopListener.
 * setListViewHeightBasedOnChildren caps the visible height at three rows, and the caller must
 * register the listener before the adapter can report anything.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.AccountAdapter;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;
import java.util.Properties;

public class RyAccountWindow extends PopupWindow {
	ListView lv;
	private View view;
	Context context;
	/**
	 * Defaults to true, and the setClickDismiss handler reads it at click time, so a later
	 * clickOutSideClose(false) also affects a handler that is already installed.
	 */
	private boolean clickOutSideClose = true;
	private onPopListener onpoplistener;
	AccountAdapter accountAdapter;
	List<UserInfoBean> accountList;

	private View.OnClickListener listener;

	public RyAccountWindow(Context context, final List<UserInfoBean> list) {
		super(context);
		this.context = context;
		this.accountList = list;
		view = View.inflate(this.context,
				OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", this.context.getPackageName(),
						this.context),
				null);
		// The context must be an Activity, or this cast throws a ClassCastException; the width is
		// the default display's width in pixels.
		int screenWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
		Properties properties = OutilTool.readProperties(this.context, OutilString.CONFIG_FILE);
		// A missing key counts as "0", which turns the immersive flags on; any other value, such
		// as "1", leaves the system UI unchanged.
		String uiHide = properties.getProperty("isFullscreen", "0");
		if ("0".equals(uiHide)) {
			view.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		setContentView(view);
		System.out.println(screenWidth);
		setWidth(screenWidth);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Together with the focusable setting, this lets touches outside the popup reach it, so a
		// tap outside can close it.
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", this.context.getPackageName(),
				this.context));
		lv = (ListView) view.findViewById(OutilTool.getIdByName("listaccuont", "id", this.context.getPackageName(),
				this.context));
		accountAdapter = new AccountAdapter(this.context, this, ((Activity) this.context).getLayoutInflater(), list,
				new ZSResultListener() {

					@Override
					public void onSuccess(Bundle data) {
						// The adapter passes its result in the bundle under the keys "account",
						// "upwd" and "istemp"; getBoolean gives false when "istemp" is absent.
						String name = data.getString("account");
						String pwd = data.getString("upwd");
						boolean istemp = data.getBoolean("istemp");

						// The list is measured again before the listener runs, so its height
						// follows the adapter's current row count.
						setListViewHeightBasedOnChildren(lv, accountAdapter);
						// onpoplistener must be set through setOnChangeListListener before any
						// account callback, or this call throws a NullPointerException.
						onpoplistener.onSuccess(name, pwd, istemp);
					}

					@Override
					public void onFailure(String msg) {
						setListViewHeightBasedOnChildren(lv, accountAdapter);
						onpoplistener.onFailed();
					}
				});
		lv.setAdapter(accountAdapter);
		accountAdapter.notifyDataSetChanged();
		// This first sizing must come after setAdapter, because the method returns without doing
		// anything while the list has no adapter.
		setListViewHeightBasedOnChildren(lv, accountAdapter);
	}

	public void clickOutSideClose(boolean clickOutSideClose) {
		this.clickOutSideClose = clickOutSideClose;
	}

	public void setClickDismiss() {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (clickOutSideClose)
					dismiss();
			}
		});
	}

	public View getView() {
		return this.view;
	}

	/**
	 * Rows are counted from the list's own adapter, but each row view comes from the listAdapter
	 * argument; every row is measured, yet only the first three add to the height. Example: rows
	 * of 50 px with a 2 px divider give 3 × (50 + 2 − 1) = 153 px for three or more rows, 102 px
	 * for two rows, and 0 for an empty list.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, AccountAdapter listAdapter) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter1 = listView.getAdapter();
		if (listAdapter1 == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter1.getCount(); i < len; i++) { // listAdapter1.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			if (i < 3) {
				totalHeight += listItem.getMeasuredHeight() + listView.getDividerHeight() - 1; // 统计前三个子项的高度
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	public void setOnChangeListListener(onPopListener onpoplistener) {
		this.onpoplistener = onpoplistener;
	}

	/**
	 * Receives the account chosen in the list, or a failure, from the adapter's callback.
	 */
	public interface onPopListener {
		public void onSuccess(String account, String password, boolean isTemp);

		public void onFailed();
	}
}
