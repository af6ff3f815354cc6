/*
 * Request results; RequestManager calls one of these on the main thread.
 */
package com.lanvadex.core;

public interface RequestCallBack {
    void onRequestSuccess(String result);

    void onRequestError(String result);

    void onRequestTimeout(String result);
}
