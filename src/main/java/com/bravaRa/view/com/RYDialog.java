/*
 * Base dialog that keeps every shown instance in the shared ZsPlatform.dialogs list and drops it
 * again on dismiss; close() dismisses all registered dialogs that are still showing, then empties
 * the list in one step.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

import com.lanvadex.msdk.api.sdk.ZsPlatform;

public class RYDialog extends Dialog {
	
	public static boolean isClosing = false;

	public RYDialog(Context context) {
		super(context);
	}
	
	/**
	 * 关闭Dialog
	 */
	protected void close() {
		isClosing = true;
		for(Dialog dialog : ZsPlatform.dialogs) {
			if(dialog != null) {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		ZsPlatform.dialogs.clear();
		isClosing = false;
	}
	
	/**
	 * 添加到Dialog集合
	 */
	@Override
	public void show() {
		super.show();
		ZsPlatform.dialogs.add(this);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The removal is skipped while close() walks the list, because close() clears the list
		// itself afterwards.
		if(!isClosing) {
			ZsPlatform.dialogs.remove(this);
		}
	}
}
