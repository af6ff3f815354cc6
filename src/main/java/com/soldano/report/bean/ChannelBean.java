package com.soldano.report.bean;

/**
 * The attribution channel of this package, read from the asset "ZSmultil".
 */
public class ChannelBean {
    /**
     * Plain holder filled field by field; each field stays null until its setter runs.
     */
    private String appId;
    private String channel;
    private String appName;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setAppName(String appName) { this.appName = appName; }
}
