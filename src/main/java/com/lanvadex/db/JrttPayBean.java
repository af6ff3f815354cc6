/*
 * Plain holder for one pay record of the tb_jrtt_pay table; JrttPayDao uses it to save and list
 * records.
 */
package com.lanvadex.db;

public class JrttPayBean {

    /**
     * Mirrors the table's integer primary key; it is filled when reading and ignored when saving.
     */
    private int _id;
    private String orderId;
    private String goodName;
    private String goodId;
    private String goodDes;
    private String payType;
    private int goodNum;
    private int money;
    /**
     * Milliseconds since the epoch. JrttPayDao overwrites the stored value with the current time
     * on save, so a value set here is not persisted.
     */
    private long createTime;
    /**
     * tb_jrtt_pay has no column for this, so JrttPayDao neither saves nor reads it back.
     */
    private int openType;

    public JrttPayBean() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodDes() {
        return goodDes;
    }

    public void setGoodDes(String goodDes) {
        this.goodDes = goodDes;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    @Override
    public String toString() {
        // Used in JrttPayDao's log lines; it prints every field, including openType.
        return "JrttPayBean{" +
                "_id=" + _id +
                ", orderId='" + orderId + '\'' +
                ", goodName='" + goodName + '\'' +
                ", goodId='" + goodId + '\'' +
                ", goodDes='" + goodDes + '\'' +
                ", payType='" + payType + '\'' +
                ", goodNum=" + goodNum +
                ", money=" + money +
                ", createTime=" + createTime +
                ", openType=" + openType +
                '}';
    }
}
