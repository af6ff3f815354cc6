/*
 * Immutable value of four strings set once in the constructor; with no setters, a changed session
 * needs a new instance.
 */
package com.lanvadex.msdk.api;

/**
 * The session saved on the device by OutilTool.setLoginInfo.
 */
public class UserInfo {
    private final String loginType;
    private final String uid;
    private final String token;
    private final String account;

    public UserInfo(String loginType, String uid, String token, String account) {
        this.loginType = loginType;
        this.uid = uid;
        this.token = token;
        this.account = account;
    }

    public String getLoginType() { return loginType; }
    public String getUid() { return uid; }
    public String getToken() { return token; }
    public String getAccount() { return account; }
}
