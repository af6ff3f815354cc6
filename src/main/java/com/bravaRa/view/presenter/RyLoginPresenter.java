/*
 * Drives the SDK's account flows: mobile registration (two overloads), account login, one-key
 * phone login, SMS code requests and password reset. Each flow builds a LoginInfomayi request from
 * the InitBeanmayi settings, passes it to a RequestManager call and handles the result in an
 * anonymous RequestCallBack. Responses are JSON with a boolean "status" and an "info" member,
 * which is an object on success and a message on failure. A successful login or registration
 * updates the static LoginInfomayi session fields, InitBeanmayi, ZsPlatform.realNameLimit and the
 * stored login info, starts follow-up requests and tells the view; timeouts, errors and parse
 * failures go to the view as a result code.
 */
package com.bravaRa.view.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.DeviceMonitorUtil;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ZsReport;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.imview.RyLoginView;

import java.sql.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 登录界面的控制层
 *
 */

public class RyLoginPresenter  extends RyBasePresenter<RyLoginView>{
    
	
    /**
     * Result codes passed as the first argument of RyLoginView.setOnfailture. Success outcomes
     * also go through that method, as SEND_CODE_SUCCESS and CHANGE_PWD_SUCCESS, so the view must
     * branch on the code, not on the method name.
     */
    public static final int register_fail = 1;
    public static final int get_account = 2;
    public static final int login_fail = 3;
    public static final int FIND_TEMP_ACCOUNT_FAIL = 4;
    public static final int SEND_CODE_SUCCESS = 5;
    public static final int CHANGE_PWD_SUCCESS = 6;
    public static final int LOGIN_ERROR_THIRD = 7;
    /**
     * Every callback reports through this reference. It is set once in the constructor and never
     * checked for null, so a presenter built with null throws on its first callback.
     */
    public  RyLoginView loginview;

	
	
	public RyLoginPresenter(RyLoginView loginview) {
		this.loginview = loginview;
		 
	}
	

	/**
	 * 手机号注册
	 * @param rManager
	 * @param loginListener
	 * @param Account
	 * @param Password
	 * @param agreement
	 */
	public void registerAccount(final Context context, final RequestManager rManager, final TgPlatFormListener loginListener, 
			final String Account, String Password, String agreement, final InitBeanmayi init) { //注册请求

		// The static phone is cleared before the request, so a failed registration leaves no phone
		// from an earlier session; only the success branch sets it again.
		LoginInfomayi.zhognshangPhone="";
		LoginInfomayi loginInfo = new LoginInfomayi();
		loginInfo.putUserName(Account);
		// Only the output of OutilTool.encryptByPublic goes into the request object. The raw
		// Password argument is not used again in this overload.
		loginInfo.putpwWord(OutilTool.encryptByPublic(Password));
		loginInfo.putthisIp(init.getWifiIp());
		loginInfo.putgameId(init.getGameid());
		loginInfo.putplamId(init.getplatform());
		loginInfo.putchannel(init.getchannel());
		loginInfo.putareaId(init.getarea());
		// pdata is computed once and is final, so the registration request and the later logininfo
		// and loginPower calls all carry the same value.
		final String pdata = OutilTool.addcommantinfo(context,init.getWifiIp(),init.getversion());
		loginInfo.putPdata(pdata);
		rManager.loginRegist(init, loginInfo, agreement, new RequestCallBack() {
			
			@Override
			public void onRequestTimeout(String message) {
				// Each failure path of this method (timeout, error, status false and parse
				// failure) sends a ZsReport registration event with isRegisterSuccess "0" and
				// registerType "mobile"; only the success branch sends "1".
				loginview.setOnfailture(register_fail, "网络超时");

				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("isRegisterSuccess", "0");
				hashMap.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context,hashMap);
			}
			
			@Override
			public void onRequestSuccess(String result) {
				try {
					// Login time and memory are written to init before the response is parsed, so
					// they are recorded even when the JSON turns out to be malformed.
					Date date=new Date(System.currentTimeMillis());
					init.setLogintime2(date.getTime());
					init.setLoginmemory2(OutilTool.getMemory(context));
					JSONObject jsonAll=new JSONObject(result);
					// getBoolean throws JSONException when "status" is missing or is not a
					// boolean, which sends control to the catch block below.
					boolean is=jsonAll.getBoolean("status");
					if (is) {
						init.setStatus("1");//登录状态
						JSONObject jsonInfo=new JSONObject(result);
						JSONObject info = jsonInfo.getJSONObject("info");
						// "realnamelimit3" is a string that holds a nested JSON object. If it is
						// missing or its text is not an object, JSONException aborts the whole
						// branch before any session field is set, and the view gets register_fail
						// even though status was true.
						JSONObject realNameLimit = new JSONObject(info.getString("realnamelimit3"));
						String uid = info.getString("uid");
						DeviceMonitorUtil.recordDevice(context,uid,init.getImei());//保存uid设备记录
						HashMap<String, Object> outinfotask= new HashMap<String, Object>();
						HashMap<String, Object> parms= new HashMap<String, Object>();
						// The summary stored through setOufo has the form {status, flag, url,
						// info:{uid, account}}. In this overload "account" holds the phone value
						// from the response.
						outinfotask.put("status",jsonAll.get("status"));
						outinfotask.put("flag",jsonAll.get("flag"));
						outinfotask.put("url",jsonAll.get("url"));
						parms.put("uid",info.get("uid"));
						parms.put("account", info.get("phone"));
						outinfotask.put("info",parms);
						String ouinfo=OutilTool.mapToJson(outinfotask);
						LoginInfomayi.zhognshangPhone=info.getString("phone");
						init.setOufo(ouinfo);
						
						rManager.getUserAge(context, uid);

						Bundle bundle = new Bundle();
						bundle.putString("uid", ""+info.getString("uid"));
						bundle.putString("token", ""+info.getString("token"));
						bundle.putString("name", ""+info.getString("phone"));
						System.out.println("account:"+  info.getString("account")  +"   uid:"+info.getString("uid"));
						// The static session fields must be set before logininfo and before
						// setLoginInfo below, which reads them back.
						LoginInfomayi.zhognshangAccount=info.getString("account");
						LoginInfomayi.zhognshangUid=info.getString("uid");
						LoginInfomayi.zhognshangToken=info.getString("token");
						logininfo(rManager, context, init,pdata);
						// optInt gives 0 when "realnamelimit" is missing or not numeric. That
						// value is separate from the realnamelimit3 object passed to
						// GameTimeStatisticUtil.
						ZsPlatform.realNameLimit = info.optInt("realnamelimit");
						loginview.registOnsuccess(loginListener, bundle);
						//游戏时长
						GameTimeStatisticUtil.recordGameLimitInfo(realNameLimit,uid,context,rManager);
						// The welcome dialog shows the phone value and needs a context that can
						// display a dialog.
						new RyLoginWelcomeDialog(context, info.getString("phone"), info.getString("uid")).show();
						OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken,LoginInfomayi.zhognshangAccount);

						HashMap<String, String> hashMap=new HashMap<String, String>();
						hashMap.put("isRegisterSuccess", "1");
						hashMap.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context,hashMap);
					}else {
						// On status false, "info" is read as a message string, and that same text
						// is both stored through setOufo and shown by the view.
						init.setStatus("0");//登录失败状态码
						JSONObject info = new JSONObject(result);
						init.setOufo(""+info.getString("info"));
						// The token is reset to empty and the age to -1, so no token from an
						// earlier success stays in the static fields after a rejection.
						LoginInfomayi.zhognshangToken="";//清空token
						LoginInfomayi.age=-1;
						loginview.setOnfailture(register_fail, info.getString("info"));

						HashMap<String, String> hashMap=new HashMap<String, String>();
						hashMap.put("isRegisterSuccess", "0");
						hashMap.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context,hashMap);
					}
					// loginPower runs after both the accepted and the rejected branch, but not
					// after a parse failure, timeout or network error.
					loginPower(rManager, context, init,pdata);
				} catch (JSONException e) {
					loginview.setOnfailture(register_fail, "失败");
					HashMap<String, String> hashMap=new HashMap<String, String>();
					hashMap.put("isRegisterSuccess", "0");
					hashMap.put("registerType", "mobile");
					ZsReport.getInstance().onRegisterEvent(context,hashMap);
					e.printStackTrace();
				}
				
				
			}
			@Override
			public void onRequestError(String message) {
				loginview.setOnfailture(register_fail, "网络错误");

				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("isRegisterSuccess", "0");
				hashMap.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context,hashMap);
			}

		},true);

	}
	
	/**
	 * 用户注册
	 * @param context
	 * @param rManager
	 * @param loginListener
	 * @param Account
	 * @param Password
	 * @param isPop
	 * @param init
     */
	public void registerAccount(final Context context, final RequestManager rManager, final TgPlatFormListener loginListener,
								final String Account, final String Password, boolean isPop, final InitBeanmayi init) { //注册请求

		// Differences from the agreement overload: isPop is forwarded to loginRegist, the result's
		// "account" field is used instead of "phone", the static phone stays empty, the account is
		// bound to the device, and the bundle also carries account, phone and password.
		LoginInfomayi.zhognshangPhone="";
		LoginInfomayi loginInfo = new LoginInfomayi();
		loginInfo.putUserName(Account);
		loginInfo.putpwWord(OutilTool.encryptByPublic(Password));
		loginInfo.putthisIp(init.getWifiIp());
		loginInfo.putgameId(init.getGameid());
		loginInfo.putplamId(init.getplatform());
		loginInfo.putchannel(init.getchannel());
		loginInfo.putareaId(init.getarea());
		final String pdata = OutilTool.addcommantinfo(context,init.getWifiIp(),init.getversion());
		loginInfo.putPdata(pdata);
		rManager.loginRegist(init, loginInfo, new RequestCallBack() {

			@Override
			public void onRequestTimeout(String message) {
				loginview.setOnfailture(register_fail, "网络超时");

				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("isRegisterSuccess", "0");
				hashMap.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context,hashMap);
			}

			@Override
			public void onRequestSuccess(String result) {
				try {
					Date date=new Date(System.currentTimeMillis());
					init.setLogintime2(date.getTime());
					init.setLoginmemory2(OutilTool.getMemory(context));
					JSONObject jsonAll=new JSONObject(result);
					boolean is=jsonAll.getBoolean("status");
					if (is) {
						init.setStatus("1");//登录状态
						JSONObject jsonInfo=new JSONObject(result);
						JSONObject info = jsonInfo.getJSONObject("info");
						JSONObject realNameLimit = new JSONObject(info.getString("realnamelimit3"));
						String uid = info.getString("uid");
						DeviceMonitorUtil.recordDevice(context,uid,init.getImei());//保存uid设备记录
						HashMap<String, Object> outinfotask= new HashMap<String, Object>();
						HashMap<String, Object> parms= new HashMap<String, Object>();
						outinfotask.put("status",jsonAll.get("status"));
						outinfotask.put("flag",jsonAll.get("flag"));
						outinfotask.put("url",jsonAll.get("url"));
						parms.put("uid",info.get("uid"));
						// Here the summary's "account" comes from info.account. The phone only
						// reaches the view through the bundle.
						parms.put("account", info.get("account"));
						outinfotask.put("info",parms);
						String ouinfo=OutilTool.mapToJson(outinfotask);
						init.setOufo(ouinfo);

						rManager.getUserAge(context, uid);
						// The cast requires the context to be an Activity. Otherwise a
						// ClassCastException is caught by the Exception handler, and the view gets
						// register_fail after the session fields have been partly filled.
						rManager.bindAccountWithDevice((Activity) context,uid,info.getString("token"));

						Bundle bundle = new Bundle();
						bundle.putString("uid", ""+info.getString("uid"));
						bundle.putString("token", ""+info.getString("token"));
						bundle.putString("name", ""+info.getString("account"));
						bundle.putString("account", ""+info.getString("account"));
						bundle.putString("phone", info.getString("phone"));
						// The bundle receives the unencrypted Password argument, not the encrypted
						// form that was sent in the request.
						bundle.putString("password", Password);
						System.out.println("account:"+  info.getString("account")  +"   uid:"+info.getString("uid"));
						LoginInfomayi.zhognshangAccount=info.getString("account");
						LoginInfomayi.zhognshangUid=info.getString("uid");
						LoginInfomayi.zhognshangToken=info.getString("token");
						logininfo(rManager, context, init,pdata);

						ZsPlatform.realNameLimit = info.optInt("realnamelimit");

						loginview.registOnsuccess(loginListener, bundle);
						// Here setLoginInfo runs before the game-time record and the dialog, the
						// reverse of the other overload. Both orders work because the static
						// fields are already set.
						OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken,LoginInfomayi.zhognshangAccount);
						//游戏时长
						GameTimeStatisticUtil.recordGameLimitInfo(realNameLimit,uid,context,rManager);
						new RyLoginWelcomeDialog(context, info.getString("account"), info.getString("uid")).show();

						HashMap<String, String> hashMap=new HashMap<String, String>();
						hashMap.put("isRegisterSuccess", "1");
						hashMap.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context,hashMap);
					}else {
						init.setStatus("0");//登录失败状态码
						JSONObject info = new JSONObject(result);
						init.setOufo(""+info.getString("info"));
						LoginInfomayi.zhognshangToken="";//清空token
						LoginInfomayi.age=-1;
						loginview.setOnfailture(register_fail, info.getString("info"));

						HashMap<String, String> hashMap=new HashMap<String, String>();
						hashMap.put("isRegisterSuccess", "0");
						hashMap.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context,hashMap);
					}
					loginPower(rManager, context, init,pdata);
				} catch (Exception e) {
					loginview.setOnfailture(register_fail, "失败");
					HashMap<String, String> hashMap=new HashMap<String, String>();
					hashMap.put("isRegisterSuccess", "0");
					hashMap.put("registerType", "mobile");
					ZsReport.getInstance().onRegisterEvent(context,hashMap);
					e.printStackTrace();
				}


			}
			@Override
			public void onRequestError(String message) {
				loginview.setOnfailture(register_fail, "网络错误");
				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("isRegisterSuccess", "0");
				hashMap.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context,hashMap);
			}

		},true,isPop);
	}

	/**
	 * 账号登录
	 * @param context
	 * @param rManager
	 * @param Account
	 * @param password
	 * @param loginListener
	 */
	public void loginAccount(final Context context, final RequestManager rManager,
							 String Account, String password, int i, String tk,final String token,
							 final InitBeanmayi init, final TgPlatFormListener loginListener) {
		/* 自己的登录信息*/
		final LoginInfomayi loginInfo = new LoginInfomayi();
		// The callback captures this final copy of the raw password so it can put it in the
		// success bundle.
		final String password2 = password;
		loginInfo.putUserName(Account);
		loginInfo.putpwWord(OutilTool.encryptByPublic(password));
		loginInfo.putthisIp(init.getWifiIp());
		loginInfo.putgameId(init.getGameid());
		loginInfo.putplamId(init.getplatform());
		loginInfo.putchannel(init.getchannel());
		loginInfo.putareaId(init.getarea());
		// Only the login flows add Pkid to the request; the registration overloads do not set it.
		loginInfo.putPkid(init.getPkid());
		final String pdata = OutilTool.addcommantinfo(context,init.getWifiIp(),init.getversion());
		loginInfo.putPdata(pdata);
		LoginInfomayi.zhognshangPhone="";
		// i, tk and token are passed on unchanged; the presenter does not read them.
		rManager.loginRequest(init, loginInfo, i, tk, token, new RequestCallBack() {
			
			@Override
			public void onRequestTimeout(String message) {
				// Login timeouts, errors and rejections only notify the view; no ZsReport event is
				// sent unless the server marks the account as new.
				loginview.setOnfailture(login_fail, "网络超时");
				
			}
			
			@Override
			public void onRequestSuccess(String result) {
				try {
					Date date=new Date(System.currentTimeMillis());
					init.setLogintime2(date.getTime());
					init.setLoginmemory2(OutilTool.getMemory(context));
					JSONObject jsonAll=new JSONObject(result);
					boolean is=jsonAll.getBoolean("status");
					if (is) {
						init.setStatus("1");//登录状态
						JSONObject jsonInfo=new JSONObject(result);
						JSONObject info = jsonInfo.getJSONObject("info");
						JSONObject realNameLimit = new JSONObject(info.getString("realnamelimit3"));
						String uid = info.getString("uid");
						DeviceMonitorUtil.recordDevice(context,uid,init.getImei());//保存uid设备记录
						// The displayed account is the phone unless the phone is empty or the
						// literal text "null". For example, phone "" falls back to info.account
						// and leaves the static phone empty, while a real number is shown and also
						// stored as the static phone.
						String account = info.getString("phone");
						if ("null".equals(account) || "".equals(account)) {
							account = info.getString("account");
						}else {
							LoginInfomayi.zhognshangPhone = account ;
						}
						HashMap<String, Object> outinfotask= new HashMap<String, Object>();
						HashMap<String, Object> parms= new HashMap<String, Object>();
						outinfotask.put("status",jsonAll.get("status"));
						outinfotask.put("flag",jsonAll.get("flag"));
						outinfotask.put("url",jsonAll.get("url"));
						parms.put("uid",info.get("uid"));
						parms.put("account", account);
						outinfotask.put("info",parms);
						String ouinfo=OutilTool.mapToJson(outinfotask);
						init.setOufo(ouinfo);

						rManager.getUserAge(context,uid);

						Bundle bundle = new Bundle();
						bundle.putString("uid", ""+info.getString("uid"));
						bundle.putString("name", ""+account);
						bundle.putString("account", account);
						bundle.putString("token", ""+info.getString("token"));
						bundle.putString("phone", info.getString("phone"));
						bundle.putString("password", password2);
						// The static account is always info.account, even when the bundle and
						// dialog show the phone.
						LoginInfomayi.zhognshangAccount=info.getString("account");
						LoginInfomayi.zhognshangUid=info.getString("uid");
						LoginInfomayi.zhognshangToken=info.getString("token");
						logininfo(rManager, context, init,pdata);
						ZsPlatform.realNameLimit = info.optInt("realnamelimit");
						// is_new == 1 treats the login as a registration: the account is bound to
						// the device, registOnsuccess is called and a successful-registration
						// event is sent. Any other value, including 0 when the field is missing,
						// calls loginOnsuccess with no event.
						if (info.optInt("is_new") == 1 ) {
							// The new account is bound with the token from the response.
							rManager.bindAccountWithDevice((Activity) context,uid,info.getString("token"));
							loginview.registOnsuccess(loginListener, bundle);
							HashMap<String, String> hashMap=new HashMap<String, String>();
							hashMap.put("isRegisterSuccess", "1");
							hashMap.put("registerType", "mobile");
							ZsReport.getInstance().onRegisterEvent(context,hashMap);
						}else {
							loginview.loginOnsuccess(loginListener, bundle);
						}
						//游戏时长
						GameTimeStatisticUtil.recordGameLimitInfo(realNameLimit,uid,context,rManager);
						// The dialog uses the same displayed account chosen above, so it can be
						// either the phone or the account name.
						new RyLoginWelcomeDialog(context, account, info.getString("uid")).show();
						OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken,LoginInfomayi.zhognshangAccount);
					}else {
						init.setStatus("0");//登录失败状态码
						JSONObject info = new JSONObject(result);
						init.setOufo(""+info.getString("info"));
						LoginInfomayi.zhognshangToken="";//清空token
						LoginInfomayi.age=-1;
						loginview.setOnfailture(login_fail, ""+info.getString("info"));
					}
					loginPower(rManager, context, init,pdata);
				} catch (Exception e) {
					// Any exception in the success handler, including a failed Activity cast in
					// the is_new branch, reaches the view as login_fail with no event sent.
					loginview.setOnfailture(login_fail, "失败");

					e.printStackTrace();
				}
			}
			@Override
			public void onRequestError(String message) {
				loginview.setOnfailture(login_fail, "网络错误");
				
			}
		}, true);

	}
	

	/**
	 * 登录统计
	 * @param rManager
	 * @param context
	 * @param loginInfo
	 */
	public void logininfo(RequestManager rManager,Context context,InitBeanmayi loginInfo,String pdata){
		// context is not used; the login statistics are sent from the InitBeanmayi object and
		// pdata, with null as the middle argument.
		rManager.statisticsLoginInfo(loginInfo, null,pdata);
	}

	/**
	 * 一键登录
	 * @param context
	 * @param rManager
	 * @param token
	 * @param loginListener
     */
	public void phoneAuthLogin(final Context context, final RequestManager rManager,
							   String token, String userName, final TgPlatFormListener loginListener) {
		/* 自己的登录信息*/
		final LoginInfomayi loginInfo = new LoginInfomayi();
		// One-key login has no user password, so a system-generated one is encrypted into the
		// request. It is never put in the result bundle.
		final String encryptPwd = OutilTool.getSystemPwd();//系统生成的密码


		loginInfo.putUserName(userName);
		loginInfo.putpwWord(OutilTool.encryptByPublic(encryptPwd));
		// This flow reads the shared ZsPlatform.init instead of a parameter, so that object must
		// be set before the call.
		loginInfo.putthisIp(ZsPlatform.init.getWifiIp());
		loginInfo.putgameId(ZsPlatform.init.getGameid());
		loginInfo.putplamId(ZsPlatform.init.getplatform());
		loginInfo.putchannel(ZsPlatform.init.getchannel());
		loginInfo.putareaId(ZsPlatform.init.getarea());
		loginInfo.putPkid(ZsPlatform.init.getPkid());
		final String pdata = OutilTool.addcommantinfo(context, ZsPlatform.init.getWifiIp(), ZsPlatform.init.getversion());
		loginInfo.putPdata(pdata);

		LoginInfomayi.zhognshangPhone = "";

		rManager.phoneAuthLogin(loginInfo, ZsPlatform.init, token, new RequestCallBack() {
			@Override
			public void onRequestError(String message) {
				loginview.setOnfailture(login_fail,"网络错误");
			}

			@Override
			public void onRequestSuccess(String result) {
				// Unlike the other flows, the time and memory capture here sits outside the try
				// block.
				Date date=new Date(System.currentTimeMillis());
				ZsPlatform.init.setLogintime2(date.getTime());
				ZsPlatform.init.setLoginmemory2(OutilTool.getMemory(context));
				try {
					JSONObject jsonAll=new JSONObject(result);
					boolean is=jsonAll.getBoolean("status");
					if (is) {
						ZsPlatform.init.setStatus("1");//登录状态
						JSONObject jsonInfo=new JSONObject(result);
						JSONObject info = jsonInfo.getJSONObject("info");
						// optString means a missing realnamelimit3 does not fail the login. The
						// raw text is handed to the view as realNameLimitData, and this flow
						// neither records game time nor shows the welcome dialog.
						String realNameLimitData = info.optString("realnamelimit3");
						String uid = info.getString("uid");
						DeviceMonitorUtil.recordDevice(context,uid,ZsPlatform.init.getImei());//保存uid设备记录
						String account = info.getString("phone");
						if ("null".equals(account) || "".equals(account)) {
							account = info.getString("account");
						}else {
							LoginInfomayi.zhognshangPhone = account ;
						}
						HashMap<String, Object> parms= new HashMap<String, Object>();
						HashMap<String, Object> outinfotask= new HashMap<String, Object>();
						parms.put("uid",info.get("uid"));
						parms.put("account", account);
						outinfotask.put("status",jsonAll.get("status"));
						outinfotask.put("flag",jsonAll.get("flag"));
						outinfotask.put("url",jsonAll.get("url"));
						outinfotask.put("info",parms);
						String ouinfo=OutilTool.mapToJson(outinfotask);
						ZsPlatform.init.setOufo(ouinfo);
						rManager.getUserAge(context,uid);
						Bundle bundle = new Bundle();
						bundle.putString("uid", ""+uid);
						bundle.putString("name", ""+account);
						bundle.putString("token", ""+info.getString("token"));
						bundle.putString("realNameLimitData", realNameLimitData);
						bundle.putString("account", account);
						bundle.putString("phone", info.getString("phone"));
						LoginInfomayi.zhognshangAccount=info.getString("account");
						LoginInfomayi.zhognshangUid=info.getString("uid");
						LoginInfomayi.zhognshangToken=info.getString("token");
						logininfo(rManager, context, ZsPlatform.init,pdata);
						ZsPlatform.realNameLimit = info.optInt("realnamelimit");
						// The login info is stored before the is_new branch, so it is saved for
						// both new and existing accounts.
						OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken,LoginInfomayi.zhognshangAccount);
						// The rule matches loginAccount: is_new 1 binds the device, calls
						// registOnsuccess and reports a registration; anything else calls
						// loginOnsuccess.
						if (info.optInt("is_new") == 1 ) {
							rManager.bindAccountWithDevice((Activity) context,uid,info.getString("token"));
							loginview.registOnsuccess(loginListener, bundle);

							HashMap<String, String> hashMap=new HashMap<String, String>();
							hashMap.put("isRegisterSuccess", "1");
							hashMap.put("registerType", "mobile");
							ZsReport.getInstance().onRegisterEvent(context,hashMap);
						}else {
							loginview.loginOnsuccess(loginListener, bundle);
						}
					}else {
						ZsPlatform.init.setStatus("0");//登录失败状态码
						JSONObject info = new JSONObject(result);
						ZsPlatform.init.setOufo(""+info.getString("info"));
						LoginInfomayi.zhognshangToken="";//清空token
						LoginInfomayi.age=-1;
						loginview.setOnfailture(login_fail, ""+info.getString("info"));
					}
					// The context argument is null here; loginPower does not use it.
					loginPower(rManager, null, ZsPlatform.init, pdata);
				} catch (JSONException e) {
					loginview.setOnfailture(login_fail, "失败");
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestTimeout(String message) {
				loginview.setOnfailture(login_fail, "网络超时");
			}
		});


	}

	/**
	 * 登录统计上报
	 * @param rManager
	 * @param context
	 * @param loginInfo
	 */
	public void loginPower(RequestManager rManager,Context context,InitBeanmayi loginInfo,String pdata){

		// As in logininfo, context is not used, and null is passed as the middle argument.
		rManager.statisticsLoginPower(loginInfo, null,pdata);
	}
	
	
	
	/**
	 * 注册验证码
	 * @param rManager
	 * @param code
	 */
	public void getSmsCode(String ptype,RequestManager rManager,String code,final Context context){

		// The device's ANDROID_ID is sent with the code request, together with ptype and an empty
		// first argument.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// code is trimmed before sending, so a null code throws before any request is made.
		rManager.Smcode("",code.trim(),androidId, ptype, new RequestCallBack() {
			
			@Override
			public void onRequestTimeout(String message) {
				loginview.setOnfailture(register_fail, "网络超时");
				
			}
			
			@Override
			public void onRequestSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean status = jsonObject.getBoolean("status");
					// "info" is required in both outcomes. If it is missing, JSONException reaches
					// the catch block, and the view gets register_fail even when status was true.
					String info = jsonObject.getString("info");
					if (status) {

						// A successful send is delivered as SEND_CODE_SUCCESS through the failure
						// callback, and the server's info text is shown.
						loginview.setOnfailture(SEND_CODE_SUCCESS, info);
					}else{

						loginview.setOnfailture(register_fail, info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginview.setOnfailture(register_fail,"验证码获取失败");
				}
			}
			
			@Override
			public void onRequestError(String message) {
				// Network errors and timeouts both report register_fail, each with its own
				// message.
				loginview.setOnfailture(register_fail,"网络出错误，请重试");
				
			}
		},true);

	}

	/**
	 * 找回密码
	 * @param context
	 * @param rManager
	 * @param loginListener
	 * @param Account
	 * @param password
	 */
	public void findPWD(Context context, RequestManager rManager,
			final TgPlatFormListener loginListener, String Account,
			String password,String code) {
		// The password reset result is passed to the view as CHANGE_PWD_SUCCESS on success, or as
		// register_fail with the server message.
		rManager.findPwd(context, Account, password,code, new RequestCallBack() {
			
			@Override
			public void onRequestError(String message) {
				loginview.setOnfailture(register_fail, "网络超时");
				
			}
			
			@Override
			public void onRequestSuccess(String result) {
				// The reset response uses the same shape as the SMS one, a boolean "status" plus
				// an "info" message; both are required, or the catch block reports register_fail.
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean status = jsonObject.getBoolean("status");
					String info = jsonObject.getString("info");
					if (status) {
						// A successful reset is sent through the failure callback as
						// CHANGE_PWD_SUCCESS, together with the server's info text.
						loginview.setOnfailture(CHANGE_PWD_SUCCESS, info);
					}else{
						loginview.setOnfailture(register_fail, info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginview.setOnfailture(register_fail,"验证码获取失败");
				}
			}
			
			@Override
			public void onRequestTimeout(String message) {
				loginview.setOnfailture(register_fail,"网络出错误，请重试");
				
			}
		});
	}


}
