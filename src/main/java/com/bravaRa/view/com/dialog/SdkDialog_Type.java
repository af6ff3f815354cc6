/*
 * Two-button question dialog whose views are all set up in the constructor, so it is ready before
 * show(). Each button reports to the caller's TgSdkResultListener with a new empty Bundle. The
 * first button closes the dialog before reporting; the second only reports.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.bravaRa.view.com.RyComDialog;

/**
 * Question dialog with two buttons. The first button closes the dialog and reports 1; the second
 * reports 2 and leaves closing to the listener.
 */
public class SdkDialog_Type extends RyComDialog {

    public SdkDialog_Type(Context context, final TgSdkResultListener listener, String message, String btnA, String btnB) {
        super(context);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        View view = View.inflate(context, OutilTool.getIdByName("ry_hymayi_layout_dialog_viewtypetwo", "layout", context.getPackageName(), context), null);
        setContentView(view);
        // Touches outside do not close it. The back key can still cancel it, which reports nothing
        // because no cancel listener is set.
        setCanceledOnTouchOutside(false);
        TextView messageView = (TextView) findViewById(OutilTool.getIdByName("hxmayi_id_dialog_title", "id", context.getPackageName(), context));
        Button button1 = (Button) findViewById(OutilTool.getIdByName("button1", "id", context.getPackageName(), context));
        Button button2 = (Button) findViewById(OutilTool.getIdByName("button2", "id", context.getPackageName(), context));
        messageView.setText(message);
        button1.setText(btnA);
        button2.setText(btnB);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with this dialog already closed.
                dismiss();
                listener.onCallback(1, new Bundle());
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after reporting 2; the listener decides whether to close
                // it.
                listener.onCallback(2, new Bundle());
            }
        });
    }
}
