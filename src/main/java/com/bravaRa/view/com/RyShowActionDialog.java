/*
 * Message box built in code, without a layout resource: a vertical, centred column holding the
 * text and an OK button that dismisses the box.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message box: the text set after show() and a button that closes it.
 */
public class RyShowActionDialog extends Dialog {
    private final TextView tvAction;

    public RyShowActionDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        tvAction = new TextView(context);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(tvAction);
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * The TextView exists from the constructor on, so text can be set before or after show().
     */
    public void setActionText(String text) {
        tvAction.setText(text);
    }

    public CharSequence getActionText() {
        return tvAction.getText();
    }
}
