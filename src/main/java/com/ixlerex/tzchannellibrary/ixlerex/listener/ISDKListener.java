/*
 * One listener for login, relogin, payment, goods delivery and exit results. Pay and login
 * failures carry a message and a code; PayCancel and CallCarrierPay carry nothing.
 */
package com.ixlerex.tzchannellibrary.ixlerex.listener;

public interface ISDKListener {
    void PaySuccess(String msg);

    void PayFail(String msg, int code);

    void PayCancel();

    void LoginSuccess(String uid, String token, String passport);

    void LoginFail(String msg, int code);

    void exit();

    void exitanCancel();

    void ReLoginSuccess(String uid, String token);

    void goodsLssue(String channel, String order, String extra);

    void CallCarrierPay();
}
