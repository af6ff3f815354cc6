/*
 * Callback contract through which the merchant receives each payment outcome.
 */
package com.soldano.wxminpay;

/**
 * @类说明: 支付结果回调接口
 */
public interface RyReceivePayResult {
    void onPayTransResult(ResponseParams responseParams);
}
