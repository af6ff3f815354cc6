/*
 * Single-button notice dialog set up fully in the constructor. The button dismisses the dialog and
 * then reports 1, and the cancel listener reports 2. dismiss() does not fire the cancel listener,
 * so one button press reports only 1.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.bravaRa.view.com.RyComDialog;

/**
 * Notice with a title, a message and one button. The button closes the dialog and reports 1; a
 * cancel by the back key reports 2. A notice that asks the player to log in again (isLogout) can
 * only be left through its button.
 */
public class ry_hxmayi_SdkDialog_logout extends RyComDialog {

    public ry_hxmayi_SdkDialog_logout(Context context, final TgSdkResultListener listener, boolean cancelable,
                                      String title, String message, String buttonText, boolean isLogout) {
        super(context);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        View view = View.inflate(context, OutilTool.getIdByName("ry_hymayi_layout_dialog_logout", "layout", context.getPackageName(), context), null);
        setContentView(view);
        // Back-key cancel is allowed only when the caller allows it and isLogout is false. For
        // example, cancelable true with isLogout true gives a dialog the back key cannot close.
        setCancelable(cancelable && !isLogout);
        // Touches outside never cancel, so code 2 comes only from the back key or a cancel() call.
        setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) findViewById(OutilTool.getIdByName("hxmayi_id_dialog_title", "id", context.getPackageName(), context));
        TextView messageView = (TextView) findViewById(OutilTool.getIdByName("hxmayi_id_dialog_message", "id", context.getPackageName(), context));
        Button button = (Button) findViewById(OutilTool.getIdByName("button1", "id", context.getPackageName(), context));
        titleView.setText(title);
        messageView.setText(message);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCallback(1, new Bundle());
            }
        });
        // Fires on a back-key cancel or a cancel() call, never on the dismiss() in the button
        // handler.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCallback(2, new Bundle());
            }
        });
    }
}
