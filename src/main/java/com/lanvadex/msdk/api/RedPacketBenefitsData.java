/*
 * Holds two booleans, both false until set, in one lazily created shared instance; the getters and
 * setters are plain field accesses.
 */
package com.lanvadex.msdk.api;

public class RedPacketBenefitsData {
    private static RedPacketBenefitsData instance;
    private boolean isEntranceOpen;
    private boolean hasBenefitTipsShown;

    private RedPacketBenefitsData() {
    }

    /**
     * synchronized makes concurrent first calls create a single instance; the flag accessors have
     * no such guard.
     */
    public static synchronized RedPacketBenefitsData getInstance() {
        if (instance == null) {
            instance = new RedPacketBenefitsData();
        }
        return instance;
    }

    public boolean isEntranceOpen() {
        return isEntranceOpen;
    }

    public void setIsEntranceOpen(boolean isEntranceOpen) {
        this.isEntranceOpen = isEntranceOpen;
    }

    public boolean hasBenefitTipsShown() {
        return hasBenefitTipsShown;
    }

    public void setHasBenefitTipsShown(boolean hasBenefitTipsShown) {
        this.hasBenefitTipsShown = hasBenefitTipsShown;
    }
}
