/*
 * Holds one process-wide merchant callback and turns each payment outcome into a ResponseParams
 * delivered to it. Each public outcome method logs a line, then passes a fixed response code to
 * payCallBack: 00 success, 01 failure, 02 cancel, 03 unknown, which the receiver should treat as
 * query-later.
 */
package com.soldano.wxminpay;

import com.lanvadex.msdk.BaseZHwanCore;

public class RyMerchantRouteManager {
    private static RyMerchantRouteManager instance;
    /**
     * Replaced by each setMerchantCallResultReceive call; while null, outcomes are logged but
     * dropped.
     */
    private RyReceivePayResult receivePayResult;


    public static RyMerchantRouteManager getInstance() {
        if (instance == null) {
            synchronized (RyMerchantRouteManager.class) {
                if (instance == null) {
                    instance = new RyMerchantRouteManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置回调
     *
     * @param resultReceive
     */
    public void setMerchantCallResultReceive(RyReceivePayResult resultReceive) {
        receivePayResult = resultReceive;
    }

    /**
     * 成功结果回调
     */
    public void callMerchantSuccess() {
        BaseZHwanCore.sendLog("微信小程序支付-成功");
        this.payCallBack("00", "0", "支付成功");
    }

    /**
     * 错误结果回调
     *
     * @param errorCode
     * @param errorMsg
     */
    public void callMerchantFail(String errorCode, String errorMsg) {
        BaseZHwanCore.sendLog("微信小程序支付-失败");
        // Unlike the other outcomes, the caller's error code is passed through instead of "0".
        this.payCallBack("01", errorCode, errorMsg);
    }

    /**
     * 取消结果回调
     */
    public void callMerchantCancel() {
        BaseZHwanCore.sendLog("微信小程序支付-取消");
        this.payCallBack("02", "0", "取消");
    }

    /**
     * 未知结果回调
     *
     * @param errorMsg
     */
    public void callMerchantUnknown(String errorMsg) {
        BaseZHwanCore.sendLog("微信小程序支付-未知");
        // Code 03 is not one of the listed 00/01/02 values, so receivers fall into the query-later
        // case.
        this.payCallBack("03", "0", errorMsg);
    }

    private void payCallBack(String respCode, String errorCode, String respMsg) {
        if (receivePayResult != null) {
            ResponseParams responseParams = new ResponseParams();
            responseParams.respCode = respCode;
            responseParams.errorCode = errorCode;
            responseParams.respMsg = respMsg;
            receivePayResult.onPayTransResult(responseParams);
        }
    }

}
