package com.lanvadex.core;

import android.app.Activity;
import android.content.Context;

import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.http.RequestParams;

import java.util.HashMap;

/**
 * The SDK's requests to its backend. (Skeleton: the bodies come with the backend issue.)
 */
public class RequestManager {
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public static String getMd5(String s) { return ""; }

    public void checkHost(String checkUrl, String[] domains, int retryIndex, RequestCallBack callBack) {}
    public void sendConversionData(String uid, String time, int event) {}
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, String agreement, RequestCallBack callBack, boolean show) {}
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, RequestCallBack callBack, boolean show, boolean isPop) {}
    public void loginRequst(InitBeanmayi init, LoginInfomayi info, int type, String tk, String token, RequestCallBack callBack, boolean show) {}
    public void phoneAuthLogin(LoginInfomayi info, InitBeanmayi init, String token, RequestCallBack callBack) {}
    public void statisticsLoginInfo(InitBeanmayi init, Context context, String pdata) {}
    public void statisticsLoginPower(InitBeanmayi init, Context context, String pdata) {}
    public void getUserAge(Context context, String uid) {}
    public void bindAccountWithDevice(Activity activity, String uid, String token) {}
    public void getAccountByDevice(Activity activity, RequestCallBack callBack) {}
    public void Smcode(String account, String phone, String deviceId, String type, RequestCallBack callBack, boolean show) {}
    public void Smbangding(String code, String account, String phone, String deviceId, RequestCallBack callBack, boolean show) {}
    public void findPwd(Context context, String phone, String pwd, String code, RequestCallBack callBack) {}
    public void changePwd(String type, String oldPwd, String newPwd, boolean show, RequestCallBack callBack) {}
    public void realname(String name, String idCard, boolean show, RequestCallBack callBack) {}
    public void getOneUserInfo(String account, String uid, String token, String extra, RequestCallBack callBack, boolean show) {}
    public void ignoreUserLoginDays(InitBeanmayi init) {}
    public void getRegisterPictureInfo(String gameId, RequestCallBack callBack) {}
    public void getMarqueeMessage(RequestCallBack callBack, boolean show) {}
    public void checkComplainReply(RequestCallBack callBack) {}
    public void getRedPacketBenefitsInfo(RequestCallBack callBack) {}
    public void joinBenefit(int activityId, RequestCallBack callBack) {}
    public void getAlipayAccount(RequestCallBack callBack) {}
    public void bindAlipayAccount(String account, String name, RequestCallBack callBack) {}
    public void getCashOutConfig(int id, RequestCallBack callBack) {}
    public void submitCashOut(int id, int amount, RequestCallBack callBack) {}
    public void payRegist(HashMap<String, String> map, RequestCallBack callBack, boolean show) {}
    public void checkPayStatus(String uid, String gameOrder, String gameId, RequestCallBack callBack) {}
    public void sendShareSuccess(boolean success) {}
    public void uploadTestLogDataTrack(RequestParams params) {}
}
