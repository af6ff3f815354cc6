/*
 * Payment results, each passed as a message string.
 */
package com.ixlerex.tzchannellibrary.channelsdk.listener;

public interface IPayListener {
    void PaySuccess(String msg);

    void PayFail(String msg);

    void PayCancel(String msg);

    void CallCarrierPay(String msg);
}
