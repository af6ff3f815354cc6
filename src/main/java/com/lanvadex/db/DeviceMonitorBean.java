/*
 * Plain mutable holder for one device record: every field starts null, or 0 for flag, and is
 * filled through setters. flag and md5 have setters but no getters here, so the class exposes them
 * only through toString; the other nine fields each have a getter and setter pair.
 */
package com.lanvadex.db;

/**
 * One row of the device_monitor table: the device an account logged in on.
 */
public class DeviceMonitorBean {
    private String uid;
    private String device;
    private String screen;
    private String androidId;
    private String idfa;
    private String osVersion;
    private String ip;
    private String mno;
    private String time;
    private int flag;
    private String md5;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }
    public String getScreen() { return screen; }
    public void setScreen(String screen) { this.screen = screen; }
    public String getAndroidId() { return androidId; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public String getIdfa() { return idfa; }
    public void setIdfa(String idfa) { this.idfa = idfa; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getMno() { return mno; }
    public void setMno(String mno) { this.mno = mno; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public void setFlag(int flag) { this.flag = flag; }
    public void setMd5(String md5) { this.md5 = md5; }

    @Override
    public String toString() {
        // Builds a single-line dump with the fields in declaration order. androidId and osVersion
        // are labelled android_id and os_version, an unset String prints as null and an unset flag
        // prints 0, e.g. { uid=null, ..., flag=0, md5=null }.
        return "{ uid=" + uid + ", device=" + device + ", screen=" + screen + ", android_id=" + androidId
                + ", idfa=" + idfa + ", os_version=" + osVersion + ", ip=" + ip + ", mno=" + mno
                + ", time=" + time + ", flag=" + flag + ", md5=" + md5 + " }";
    }
}
