/*
 * Keeps the session in public statics that any class can read, and one request's user name,
 * password, ip, area and pdata in instance fields. The putgameId, putplamId, putchannel and
 * putPkid setters write statics, so calling them on any instance changes the values every instance
 * shares.
 */
package com.lanvadex.msdk.api;

import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * One login request's values (instance) and the logged-in session (statics).
 */
public class LoginInfomayi {
    public static String zhognshangUid = "";
    public static String zhognshangToken = "";
    public static String zhognshangAccount = "";
    public static String zhognshangPhone = "";
    /**
     * -1 marks that no age is known; clear restores it.
     */
    public static int age = -1;
    public static String gameId = "";
    public static String channel = "";
    public static String plamId = "";
    private static String pkid = "";

    private String userName = "";
    private String pwWord = "";
    private String thisIp = "";
    private String areaId = "";
    private String pdata = "";

    /**
     * Read from ZsPlatform.init's adid on each call rather than stored here.
     */
    public static String getAid() {
        return ZsPlatform.init == null ? "" : ZsPlatform.init.getAdid();
    }

    public static String getPkid() {
        return pkid;
    }

    /** Forgets the logged-in session. */
    public static void clear() {
        // gameId, channel, plamId and pkid survive clear. Emptying zhognshangUid also stops
        // GameTimeStatisticUtil's counter, which cancels itself on its next tick once the uid no
        // longer matches.
        zhognshangUid = "";
        zhognshangToken = "";
        zhognshangAccount = "";
        zhognshangPhone = "";
        age = -1;
    }

    public void putUserName(String userName) { this.userName = userName; }
    public void putpwWord(String pwWord) { this.pwWord = pwWord; }
    public void putthisIp(String thisIp) { this.thisIp = thisIp; }
    public void putgameId(String gameId) { LoginInfomayi.gameId = gameId; }
    public void putplamId(String plamId) { LoginInfomayi.plamId = plamId; }
    public void putchannel(String channel) { LoginInfomayi.channel = channel; }
    public void putareaId(String areaId) { this.areaId = areaId; }
    public void putPdata(String pdata) { this.pdata = pdata; }
    public void putPkid(String pkid) { LoginInfomayi.pkid = pkid; }

    public String getUserName() { return userName; }
    public String getPwWord() { return pwWord; }
    public String getThisIp() { return thisIp; }
    public String getAreaId() { return areaId; }
    public String getPdata() { return pdata; }
}
