package com.lanvadex.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {

    public static void copyTextToBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever is on the clipboard. "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens a QQ chat with qqNumber; says so when QQ is not installed.
     */
    public static void openQQ(Context context, String qqNumber) {
        // qqNumber is put into the URI as given, without any encoding.
        if (!startView(context, "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber)) {
            ToastUtils.showToast(context, "请先安装QQ");
        }
    }

    /**
     * Opens QQ's page for joining the group that key (from the group's share link) names; false
     * when QQ is not installed.
     */
    public static boolean joinQQGroup(Context context, String key) {
        // The inner URL is percent-encoded so the scheme receives it as one value. key is appended
        // as given and ends up as that URL's last parameter.
        return startView(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    private static boolean startView(Context context, String uri) {
        // NEW_TASK lets the call start from a context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // false only when no installed app handles the scheme.
            return false;
        }
    }
}
