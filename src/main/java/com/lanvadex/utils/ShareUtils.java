/*
 * Sends plain text to a chat app. QQ gets an ACTION_SEND intent pinned to its package. WeChat gets
 * a text message through the OpenSDK, sent to a single chat. Both paths show a toast instead when
 * the target app is missing.
 */
package com.lanvadex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a text to a QQ or WeChat friend; says so when the app is not installed.
 */
public class ShareUtils {

    public static void shareQQ(Context context, String text) {
        // setPackage limits resolution to QQ, so without QQ startActivity throws
        // ActivityNotFoundException instead of offering a chooser, and NEW_TASK lets a
        // non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq")
                .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "请先安装QQ");
        }
    }

    /**
     * Through the WeChat OpenSDK, under the config's wx_app_id.
     */
    public static void shareWXFriend(Context context, String text) {
        // The value "0" is used when the config has no wx_app_id.
        String appId = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("wx_app_id", "0");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(context, "请先安装微信");
            return;
        }
        // The app id is registered again on every share, before sendReq.
        api.registerApp(appId);
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the transaction tag differ from one call to the
        // next.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends the message to a single chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
