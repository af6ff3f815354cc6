/*
 * Handles the payment side of reporting and reads the channel config. sendReportPay first checks
 * the per-user anti-addiction preferences and, for an uncertified user, may show a real-name web
 * dialog on the UI thread. A background thread then waits five seconds and asks the server for the
 * order's status. On a confirmed payment it builds a Constant-keyed map for ZsReport.onPayEvent
 * and removes the order from the local JrttPayDao store that saveReportData filled earlier.
 * getChannelData loads the app name, id and channel from a bundled properties asset and sets
 * BaseZHwanCore.isReport as a side effect.
 */
package com.soldano.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.common.Constant;
import com.soldano.report.bean.ChannelBean;
import com.bravaRa.view.com.RyAlertDialog;
import com.bravaRa.view.com.RyHalfScreenWebDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Holds no fields; sendReportPay is an instance method while the other two are static, so callers
 * need an instance only for the payment check.
 */
public class ReportData {
    /**
     * 充值后查询支付状态，支付成功则上报
     *
     * @param context
     * @param payParams
     * @param payType
     */
    public void sendReportPay(final Context context, final HashMap<String, String> payParams, final String payType, String orderid) {
        // Builds the real-name certification page URL from the logged-in uid and token, the
        // platform init values and the device id, with a fixed tail of osid=1, isPay=1 and
        // isFirstPage=1; it is used only if the dialog below is built.
        final String url = OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken + "&gid=" + ZsPlatform.init.getGameid() + "&pkid=" + ZsPlatform.init.getPkid() + "&pid=" + ZsPlatform.init.getplatform() + "&appid=" + ZsPlatform.init.getAppid() + "&cid=" + ZsPlatform.init.getchannel() + "&pcid=" + ZsPlatform.init.getPcid() + "&sdkver=" + ZsPlatform.init.getversion() + "&did=" + new OutilInfo().getZsandroidid(context) + "&server=" + ZsPlatform.init.getServer() + "&roleid=" + ZsPlatform.init.getRoleid() + "&messageApi=" + OutilString.MESSAGE_API + "&osid=" + "1&isPay=1&isFirstPage=1";
        // Shared by the dialog and the status check, so both use one RequestManager bound to this
        // context.
        final RequestManager requestManager = new RequestManager(context);
        // Preferences are kept per user id; age_certification defaults to 2 when absent, so only
        // an explicitly stored 0 enters the anti-addiction branch.
        SharedPreferences shared = context.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);// 防沉迷数据
        if (shared.getInt("age_certification", 2) == 0) {
            // Only pay types 1, 3 and 4 react; any other value skips the dialog, and the status
            // check below still runs in every case.
            switch (GameTimeStatisticUtil.antiAddictionPayType) {
                case 1:
                case 3:
                case 4:

                    // Records that a payment was attempted without certification; apply writes
                    // asynchronously, so the call does not wait for the disk write.
                    SharedPreferences.Editor edit = shared.edit();
                    edit.putBoolean("pay_but_not_certification", true);
                    edit.apply();

                    // Dialogs are built on the top activity's main thread because Android views
                    // must be created and shown there.
                    OutilTool.getTopActivityInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appends the current pay type to the URL built above as
                            // tourist_pay_type.
                            RyHalfScreenWebDialog realNameCertificationDialog = new RyHalfScreenWebDialog(context, url + "&tourist_pay_type=" + GameTimeStatisticUtil.antiAddictionPayType, requestManager);
                            // For type 4 the dialog is built but gets no close listener and show()
                            // is never called; types 1 and 3 show it and, on close, ask the user
                            // to return to certification or quit.
                            if (GameTimeStatisticUtil.antiAddictionPayType != 4) {
                                realNameCertificationDialog.setCloseListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final RyAlertDialog alertDialog = new RyAlertDialog(context);
                                        alertDialog.setMessage("根据国家规定，完成充值或继续游戏需要先实名；为保证您的游戏体验，请尽快完成实名认证。");
                                        // No listener is passed, so pressing this button runs no
                                        // code of its own here.
                                        alertDialog.setPositiveButton("返回认证", null);
                                        alertDialog.setNegativeButton("残忍退出", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.close();
                                                // Quitting closes the prompt first, then calls
                                                // zhuxiao on the core singleton with the same
                                                // context.
                                                ZSwanCore.getInstance().zhuxiao(context);
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                });
                                realNameCertificationDialog.show();
                            }

                        }
                    });

                    break;
            }
        }

        // The status check runs on its own thread so that the five-second wait does not block the
        // caller.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed five-second delay before the query; an interrupt is only logged and
                    // the query still runs.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Looks up the order by the "gameOrder" entry of payParams, not by the orderid
                // argument; the first argument is passed empty.
                requestManager.checkPayStatus("", payParams.get("gameOrder"), ZsPlatform.init.getGameid(), new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        BaseZHwanCore.sendLog(payParams.get("gameOrder") + "支付状态[Report]：" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // Reports only when status is true and info is the string "1"; any
                            // other reply, or JSON that fails to parse and is caught below, leaves
                            // the local record in place.
                            boolean hasOrderFlag = json.optBoolean("status");
                            if (hasOrderFlag) {
                                String payResponseData = json.optString("info");
                                if ("1".equals(payResponseData)) {
                                    // Prefers orgin_money and falls back to money; if both are
                                    // missing, replace throws a NullPointerException that the
                                    // outer handler catches, so nothing is reported or deleted.
                                    String orgin_money = payParams.get("orgin_money");
                                    if (orgin_money == null)
                                        orgin_money = payParams.get("money");
                                    // Strips ".00", so "6.00" becomes "6" and parses as 6; a value
                                    // such as "6.50" is left unchanged, fails to parse and leaves
                                    // oM at 0.
                                    orgin_money = orgin_money.replace(".00", "");
                                    int oM = 0;
                                    try {
                                        oM = Integer.parseInt(orgin_money);
                                    } catch (NumberFormatException e1) {
                                        e1.printStackTrace();
                                    }
                                    Log.e("zss", "Send: " + payParams.toString());
                                    // Copies the payParams fields onto Constant keys; the currency
                                    // is fixed to RMB and the price is the parsed whole amount.
                                    HashMap<String, String> commonMap = new HashMap<>();
                                    commonMap.put(Constant.GOOD_DESC, payParams.get("goods"));
                                    commonMap.put(Constant.GOOD_NAME, payParams.get("goodsName"));
                                    commonMap.put(Constant.GOOD_ID, payParams.get("goodsId"));
                                    commonMap.put(Constant.GOOD_NUM, payParams.get("goodsNum"));
                                    commonMap.put(Constant.PAY_TYPE, payType);
                                    commonMap.put(Constant.PAY_CURRENCY, "RMB");
                                    commonMap.put(Constant.GOOD_PRICE, String.valueOf(oM));
                                    commonMap.put(Constant.ORDER_ID, payParams.get("gameOrder"));

                                    // Reports only amounts outside the closed range from
                                    // payNotReportFrom to payNotReportTo. For example, with from 1
                                    // and to 5, an amount of 3 is skipped while 0 or 6 is
                                    // reported. The local record is deleted either way.
                                    if (oM > ZsPlatform.payNotReportTo || oM < ZsPlatform.payNotReportFrom) {//游戏充值触发
                                        ZsReport.getInstance().onPayEvent(context, commonMap);
                                    }
                                    // 将本地缓存数据删除
                                    new JrttPayDao(context).deleteJrttPayData(payParams.get("gameOrder"));
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onRequestError(String result) {
                        // Errors and timeouts are only logged; the local record is kept and this
                        // method makes no retry.
                        BaseZHwanCore.sendLog("SendReportPay ERROR");

                    }

                    @Override
                    public void onRequestTimeout(String result) {
                        BaseZHwanCore.sendLog("SendReportPay Timeout");
                    }
                });
            }
        });
        myThread.start();



    }


    /**
     * 将支付信息保存到本地
     *
     * @param context
     * @param gdsPayParams
     * @param payType
     * @param orderId
     */
    public static void saveReportData(final Context context, HashMap<String, String> gdsPayParams, String payType, String orderId) {

        // The record is saved under orderId, but sendReportPay deletes by the payParams
        // "gameOrder" value, so the two match only when callers pass that value here as orderId.
        final JrttPayBean jrttPayBean = new JrttPayBean();
        Log.e("zss", "Save: " + gdsPayParams.toString());
        try {
            jrttPayBean.setOrderId(orderId);
            jrttPayBean.setGoodDes(gdsPayParams.get("goods"));
            jrttPayBean.setGoodName(gdsPayParams.get("goodsName"));
            jrttPayBean.setGoodId(gdsPayParams.get("goodsId"));
            // goodsNum must be an integer string; a missing or non-numeric value throws here, is
            // caught below, and nothing is saved.
            jrttPayBean.setGoodNum(Integer.parseInt(gdsPayParams.get("goodsNum")));
            jrttPayBean.setPayType(payType);
            String orgin_money = gdsPayParams.get("orgin_money");
            if (orgin_money == null)
                orgin_money = gdsPayParams.get("money");
            // Uses the same money rule as sendReportPay, except that an unparsable amount here
            // aborts the save instead of defaulting to 0.
            orgin_money = orgin_money.replace(".00", "");
            int oM = Integer.parseInt(orgin_money);
            jrttPayBean.setMoney(oM);
            JrttPayDao jrttPayDao = new JrttPayDao(context);
            jrttPayDao.saveJrttPayData(jrttPayBean);

        } catch (Exception e) {
            // Any Exception, including a database failure, is logged and swallowed, so the caller
            // gets no signal.
            BaseZHwanCore.sendLog("保存支付信息发生异常" + e.getLocalizedMessage());
        }

    }

    /**
     * Reads the ZSmultil asset as Java properties; missing keys default to empty strings, and an
     * IOException while opening or reading the asset returns null.
     */
    public static ChannelBean getChannelData(Context context) {
        Properties prop = new Properties();
        InputStream in;
        try {
            in = context.getAssets().open("ZSmultil");
            prop.load(in);
            in.close();
            String appName = prop.getProperty("appName", "");
            String appId = prop.getProperty("appId", "");
            String channel = prop.getProperty("channel", "");
            // Properties.load reads the stream as ISO-8859-1, so re-encoding those chars back to
            // bytes and decoding them as UTF-8 recovers a non-ASCII app name stored as raw UTF-8.
            appName = new String(appName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // Side effect: sets the global isReport flag, which is an empty string when the key is
            // absent.
            BaseZHwanCore.isReport = prop.getProperty("isReport", "");
            ChannelBean channelBean = new ChannelBean();
            channelBean.setAppId(appId);
            channelBean.setChannel(channel);
            channelBean.setAppName(appName);
            BaseZHwanCore.sendLog("渠道上报数据初始化-------------appName=" + appName + "appId=" + appId + "channel=" + channel);
            return channelBean;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


}
