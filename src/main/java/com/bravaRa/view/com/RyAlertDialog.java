/*
 * Message dialog with a positive button and an optional negative button. The setters only store
 * text and listeners in fields, and initView copies them onto the views when onCreate runs, so
 * they must be called before the dialog is first shown. Both default listeners simply dismiss, and
 * the back key does not close the dialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;

public class RyAlertDialog extends RyComDialog {
	private String mMessage;
	/**
	 * The negative button and its divider become visible only after setNegativeButton has been
	 * called; otherwise the layout's own visibility stays.
	 */
	private boolean mShowNegativeButton = false;
	private String mPositiveText;
	private String mNegativeText;

	/**
	 * A listener passed to setPositiveButton replaces this default, and the replacement closes the
	 * dialog only if it calls dismiss itself.
	 */
	private View.OnClickListener mPositiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	private View.OnClickListener mNegativeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public RyAlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
		View root = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_alert_dialog"), null);

		setContentView(root);

		// The back key cannot close the dialog, so one of the buttons has to.
		setCancelable(false);

		initView();
	}

	private void initView() {
		TextView tvMessage = (TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_message"));
		TextView tvPositive = (TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_positive"));
		TextView tvNegative = (TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_negative"));
		View buttonDivider = findViewById(ResourceUtil.getViewId(getContext(), "button_divider"));

		// A null or empty value keeps whatever text the layout defines.
		if (!TextUtils.isEmpty(mMessage)) {
			tvMessage.setText(mMessage);
		}
		if (!TextUtils.isEmpty(mPositiveText)) {
			tvPositive.setText(mPositiveText);
		}
		if (!TextUtils.isEmpty(mNegativeText)) {
			tvNegative.setText(mNegativeText);
		}
		if (mShowNegativeButton) {
			tvNegative.setVisibility(View.VISIBLE);
			buttonDivider.setVisibility(View.VISIBLE);
		}

		tvPositive.setOnClickListener(mPositiveClickListener);
		tvNegative.setOnClickListener(mNegativeClickListener);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * Null or empty text keeps the earlier text, and a null listener keeps the earlier listener.
	 */
	public void setPositiveButton(String text, final View.OnClickListener listener) {
		if (!TextUtils.isEmpty(text)) {
			mPositiveText = text;
		}
		if (listener != null) {
			mPositiveClickListener = listener;
		}
	}

	/**
	 * Even setNegativeButton(null, null) shows the button, using the layout's text and the
	 * dismissing default listener.
	 */
	public void setNegativeButton(String text, final View.OnClickListener listener) {
		mShowNegativeButton = true;
		if (!TextUtils.isEmpty(text)) {
			mNegativeText = text;
		}
		if (listener != null) {
			mNegativeClickListener = listener;
		}
	}

	@Override
	public void close() {
		super.close();
	}
}
