/*
 * Dialog that shows a message and an account number given by the caller. The close icon dismisses
 * it, and the copy button puts the number on the clipboard and confirms with a message box.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.utils.SystemUtils;

/**
 * 关注公众号: shown after a cash-out request that the player finishes on the official account. It
 * shows the server's message and the account number, which the button copies.
 */
public class RyFollowOfficialAccountDialog extends RyComDialog {

    private Context mContext;
    private String mMsg;
    private String mNum;
    private View rootView;

    /**
     * msg and num are set only here and reach the views in onCreate.
     */
    public RyFollowOfficialAccountDialog(Context context, String msg, String num) {
        super(context);
        this.mContext = context;
        this.mMsg = msg;
        this.mNum = num;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme, layout and view ids are found by resource name, so these names must match
        // resources in the host package.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_follow_official_account_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // Touches outside do not close it.
        setCanceledOnTouchOutside(false);

        ImageView ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        TextView tvMsg = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_msg", "id", mContext.getPackageName(), mContext));
        TextView tvNum = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_num", "id", mContext.getPackageName(), mContext));
        Button btnCopy = (Button) rootView.findViewById(OutilTool.getIdByName("btn_copy", "id", mContext.getPackageName(), mContext));

        tvMsg.setText(mMsg);
        tvNum.setText(mNum);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies mNum exactly as passed, with no trimming or empty check, and leaves this
                // dialog open.
                SystemUtils.copyTextToBoard(mContext, mNum);
                // A new message box that cannot be cancelled confirms each copy.
                RyShowActionDialog actionDialog = new RyShowActionDialog(mContext);
                if (!actionDialog.isShowing()) {
                    actionDialog.show();
                    actionDialog.setActionText("已复制到粘贴板");
                    actionDialog.setCancelable(false);
                }
            }
        });
    }
}
