/*
 * Shows a network-error dialog with one button whose click goes to the caller's listener. The
 * button and message text are set on every show.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.bravaRa.view.com.RyComDialog;

public class RySdkNetworkErrorDialog extends RyComDialog {
    private Button button;
    private TextView messageView;

    public RySdkNetworkErrorDialog(Context context, View.OnClickListener listener) {
        super(context);
        // The theme is set before inflating, so the inflated views take on the dialog style.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        View view = View.inflate(getContext(), OutilTool.getIdByName("ry_hymayi_layout_dialog_viewtypeone", "layout", context.getPackageName(), context), null);
        setContentView(view);
        button = (Button) findViewById(OutilTool.getIdByName("button1", "id", context.getPackageName(), context));
        messageView = (TextView) findViewById(OutilTool.getIdByName("hxmayi_id_dialog_title", "id", context.getPackageName(), context));
        button.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, so these texts replace whatever the layout holds each time the
        // dialog opens.
        button.setText("重试");
        messageView.setText("网络异常，请检查网络连接");
    }
}
