package com.soldano.wxminpay;

/**
 * 返回参数
 */
public class ResponseParams {
    /**
     * 00        支付成功
     * 01        支付失败
     * 02        支付取消
     * 其他       稍后查询具体支付状态
     */
    public String respCode = null;
    /**
     * "0" for success, cancel and unknown results; a failure passes the caller's code through.
     */
    public String errorCode = null;
    public String respMsg = null;
}
