/*
 * Login result: uid, token and passport, or JSON text and status.
 */
package com.ixlerex.tzchannellibrary.channelsdk.listener;

public interface ILoginListener {
    void LoginSuccess(String uid, String token, String passport);

    void LoginFail(String jsonString, int status);
}
