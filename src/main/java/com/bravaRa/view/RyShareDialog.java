/*
 * Shows a share panel that builds one download link from OutilString.ApiGetPage plus the game and
 * package ids in ZsPlatform.init. Two icons hand that link to the ShareUtils helpers, and the
 * third copies it to the clipboard and sends a share report through a new RequestManager. Every
 * action dismisses the panel afterwards.
 */
package com.bravaRa.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.ShareUtils;
import com.bravaRa.view.com.RyComDialog;
import com.bravaRa.view.com.RyShowActionDialog;

public class RyShareDialog extends RyComDialog {

    private Context context;
    private ImageView ivShareQQ;
    private ImageView ivShareWX;
    private ImageView ivShareLink;

    public RyShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_share_dialog", "style", context.getPackageName(),context));
        View view = View.inflate(context, OutilTool.getIdByName("ry_landport_user_center_share_dialog", "layout", context.getPackageName(),context), null);
        setContentView(view);
        ivShareQQ = (ImageView) view.findViewById(OutilTool.getIdByName("iv_share_qq","id", context.getPackageName(),context));
        ivShareWX = (ImageView) view.findViewById(OutilTool.getIdByName("iv_share_wx","id", context.getPackageName(),context));
        ivShareLink = (ImageView) view.findViewById(OutilTool.getIdByName("iv_share_link","id", context.getPackageName(),context));
        // Tapping outside the panel closes it.
        setCanceledOnTouchOutside(true);
        // Built once in onCreate, with the gid and pkid query values read from ZsPlatform.init,
        // which must be set before the panel is created; the three click listeners share this one
        // string.
        String linkUrl = "苍穹游戏：" + OutilString.ApiGetPage +"?gid=" + ZsPlatform.init.getGameid() + "&pkid=" + ZsPlatform.init.getPkid();
        ivShareQQ .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.shareQQ(context, linkUrl);
                dismiss();
            }
        });

        ivShareWX .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.shareWXFriend(context, linkUrl);
                dismiss();
            }
        });

        ivShareLink .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyTextToboard(linkUrl);
                // Only the copy action sends the share report, passing false.
                new RequestManager(context).sendShareSuccess(false);
                dismiss();
            }
        });
    }

    /**
     * 复制内容到粘贴板
     */
    private void copyTextToboard(String text) {
        ClipboardManager cmb =  (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null or empty text becomes an empty clip, so the clipboard is always overwritten.
        ClipData cData = ClipData.newPlainText("text", TextUtils.isEmpty(text)?"":text);
        cmb.setPrimaryClip(cData);
        showTost("已复制到粘贴板");
    }
    public void showTost(String str){

        // A new notice dialog is made on each call, so the isShowing check always passes and every
        // call shows a message.
        RyShowActionDialog tgShowActionDialog = new RyShowActionDialog(context);
        if (!tgShowActionDialog.isShowing()){
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(str);
            tgShowActionDialog.setCancelable(false);
        }
    }
}
