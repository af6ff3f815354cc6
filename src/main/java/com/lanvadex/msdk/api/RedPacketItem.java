/*
 * Carries one red packet task row for RedPacketItemAdapter: two ids, money and detail text, a
 * status code and two activity flags. Every value comes from the constructor, and only the status
 * can change afterwards.
 */
package com.lanvadex.msdk.api;

public class RedPacketItem {

    private int benefitId;
    private int itemId;
    private String benefitTaskMoney;
    private String benefitTaskDetail;
    private int itemStatus;//0 未完成 1 已完成 2 已领取 3 已过期
    private boolean isDuringBenefitActivity;
    private boolean isJoinBenefitActivity;

    public RedPacketItem(int benefitId,int itemId, String benefitTaskMoney, String benefitTaskDetail, int itemStatus, boolean isDuringBenefitActivity, boolean isJoinBenefitActivity) {
        this.benefitId = benefitId;
        this.itemId = itemId;
        this.benefitTaskMoney = benefitTaskMoney;
        this.benefitTaskDetail = benefitTaskDetail;
        this.itemStatus = itemStatus;
        this.isDuringBenefitActivity = isDuringBenefitActivity;
        this.isJoinBenefitActivity = isJoinBenefitActivity;
    }

    public int getBenefitId() {
        return benefitId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getBenefitTaskMoney() {
        return benefitTaskMoney;
    }

    public String getBenefitTaskDetail() {
        return benefitTaskDetail;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    /**
     * Any int is stored. RedPacketItemAdapter treats 1, 2 and 3 specially and renders every other
     * value like 0. A change shows only once the adapter rebinds the row.
     */
    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }

    public boolean isDuringBenefitActivity() {
        return isDuringBenefitActivity;
    }

    public boolean isJoinBenefitActivity() {
        return isJoinBenefitActivity;
    }
}
