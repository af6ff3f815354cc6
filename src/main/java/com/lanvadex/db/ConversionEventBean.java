/*
 * Holds one conversion event: a user id, an event code from the constants below, and a time
 * string, matching the columns of the conversion_event table that ConversionEventDao writes and
 * reads.
 */
package com.lanvadex.db;

/**
 * Event codes run consecutively from 1001 (OPEN) to 1016 (PURCHASE_EVENT) and are stored in the
 * integer event column.
 */
public class ConversionEventBean {
    /**
     * 打开
     */
    public static final int OPEN = 1001;
    /**
     * 激活登录
     */
    public static final int LOGIN_DIALOG = 1002;
    /**
     * 在激活登录中选择注册
     */
    public static final int TAB_ACCOUNT_REGISTER = 1003;
    /**
     * 在激活登录中选择登录
     */
    public static final int TAB_ACCOUNT_LOGIN = 1004;
    /**
     * 在激活登录中选择手机号登录
     */
    public static final int TAB_PHONE = 1005;
    /**
     * 账号登录-登录成功
     */
    public static final int LOGIN_SUCCESS = 1006;
    /**
     * 登录状态下点击实名认证
     */
    public static final int CERTIFICATION_LOGIN_ALERT = 1007;
    /**
     * 未认证&剩余时长大于30分钟-点击实名认证
     */
    public static final int CERTIFICATION_SURPLUS_30_ALERT = 1008;
    /**
     * 未认证&剩余时长大于5分钟，小于等于30分钟-点击实名认证
     */
    public static final int CERTIFICATION_SURPLUS_5_ALERT = 1009;
    /**
     * 未认证&剩余时长=0-点击实名认证
     */
    public static final int CERTIFICATION_SURPLUS_0_ALERT = 1010;
    /**
     * 点击支付相关按钮（支付首页，道具支付）-点击实名认证
     */
    public static final int CERTIFICATION_PAY_ALERT = 1011;
    /**
     * 确认后跳转实名认证页面
     */
    public static final int CERTIFICATION_USER_ACTION = 1012;
    /**
     * 完成实名认证提交按钮-点击实名认证
     */
    public static final int CERTIFICATION_SUBMIT = 1013;
    /**
     * 点击确认按钮
     */
    public static final int CERTIFICATION_CONFIRM_OK = 1014;
    /**
     * 点击取消按钮
     */
    public static final int CERTIFICATION_CONFIRM_CANCEL = 1015;
    /**
     * 充钱
     */
    public static final int PURCHASE_EVENT = 1016;

    private String uid;
    private int event;
    /**
     * Kept as text exactly as stored in the table; no format is enforced here.
     */
    private String time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "{ uid=" + uid +
                ", event=" + event +
                ", time=" + time +
                " }";
    }

    /**
     * Two events match when uid, event code and time are all equal. This object's uid and time,
     * and other itself, must be non-null; a null uid or time in other only makes the result false.
     */
    public boolean isSameEvent(ConversionEventBean other) {
        return uid.equals(other.getUid())
                && event == (other.getEvent())
                && time.equals(other.getTime());
    }
}
