package com.lanvadex.msdk.api.sdk;

import android.app.Dialog;

import com.lanvadex.msdk.api.InitBeanmayi;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state: the game's identity, the dialogs on screen and the limits the backend set.
 */
public class ZsPlatform {
    public static InitBeanmayi init = new InitBeanmayi();
    public static List<Dialog> dialogs = new ArrayList<>();
    public static int realNameLimit;
    public static int payNotReportFrom;
    public static int payNotReportTo;
    public static String pdata = "";

    public void autoLoginByToken(int loginType, String phone, String token) {
    }
}
