/*
 * Plain holder of the SDK's string, int and long settings, with a getter and setter per field and
 * no other logic. ZsPlatform.init keeps the shared instance, so a setter called on it changes what
 * every later reader sees, such as LoginInfomayi.getAid for adid and DeviceMonitorUtil for wifiIp.
 */
package com.lanvadex.msdk.api;

/**
 * The game's identity and the current login's figures; filled from the config at init
 * (ZsPlatform.init) and read by every request and page.
 */
public class InitBeanmayi {
    /**
     * Each String field starts as an empty string, not null, so readers can use it before init
     * fills it; only a setter given null makes its getter return null.
     */
    private String gameid = "";
    private String pkid = "";
    private String appid = "";
    private String adid = "";
    private String channel = "";
    private String platform = "";
    private String pcid = "";
    private String area = "";
    private String version = "";
    private String wifiIp = "";
    private String imei = "";
    private String server = "";
    private String roleid = "";
    /**
     * test, logintime1 and logintime2 start at 0 until set.
     */
    private int test;
    /**
     * status alone starts at "0" rather than an empty string.
     */
    private String status = "0";
    private String oufo = "";
    private long logintime1;
    private long logintime2;
    /**
     * logintime3 is a String while logintime1 and logintime2 are longs, so they can't be copied
     * into each other without conversion.
     */
    private String logintime3 = "";
    private String loginmemory1 = "";
    private String loginmemory2 = "";

    public String getGameid() { return gameid; }
    public void setGameid(String gameid) { this.gameid = gameid; }
    public String getPkid() { return pkid; }
    public void setPkid(String pkid) { this.pkid = pkid; }
    public String getAppid() { return appid; }
    public void setAppid(String appid) { this.appid = appid; }
    public String getAdid() { return adid; }
    public void setAdid(String adid) { this.adid = adid; }
    /**
     * channel, platform, area and version use lowercase accessors such as getchannel and
     * setversion; callers must use that exact spelling.
     */
    public String getchannel() { return channel; }
    public void setchannel(String channel) { this.channel = channel; }
    public String getplatform() { return platform; }
    public void setplatform(String platform) { this.platform = platform; }
    public String getPcid() { return pcid; }
    public void setPcid(String pcid) { this.pcid = pcid; }
    public String getarea() { return area; }
    public void setarea(String area) { this.area = area; }
    public String getversion() { return version; }
    public void setversion(String version) { this.version = version; }
    /**
     * DeviceMonitorUtil stores this as the login's ip, writing an empty string only when
     * ZsPlatform.init itself is null.
     */
    public String getWifiIp() { return wifiIp; }
    public void setWifiIp(String wifiIp) { this.wifiIp = wifiIp; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public String getRoleid() { return roleid; }
    public void setRoleid(String roleid) { this.roleid = roleid; }
    public int getTest() { return test; }
    public void setTest(int test) { this.test = test; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getOufo() { return oufo; }
    public void setOufo(String oufo) { this.oufo = oufo; }
    public long getLogintime1() { return logintime1; }
    public void setLogintime1(long logintime1) { this.logintime1 = logintime1; }
    public long getLogintime2() { return logintime2; }
    public void setLogintime2(long logintime2) { this.logintime2 = logintime2; }
    public String getLogintime3() { return logintime3; }
    public void setLogintime3(String logintime3) { this.logintime3 = logintime3; }
    public String getLoginmemory1() { return loginmemory1; }
    public void setLoginmemory1(String loginmemory1) { this.loginmemory1 = loginmemory1; }
    public String getLoginmemory2() { return loginmemory2; }
    public void setLoginmemory2(String loginmemory2) { this.loginmemory2 = loginmemory2; }
}
