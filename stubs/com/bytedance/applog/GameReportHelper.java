package com.bytedance.applog;

/**
 * Stand-in for the RangersAppLog game events: records each event in {@link AppLog#events}.
 */
public class GameReportHelper {
    public static void onEventRegister(String type, boolean success) {
        AppLog.record("register type=" + type + " success=" + success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean success, int amount) {
        AppLog.record("purchase " + contentType + "/" + contentName + "/" + contentId + " x" + contentNum + " via "
                + paymentChannel + " " + amount + currency + " success=" + success);
    }
}
