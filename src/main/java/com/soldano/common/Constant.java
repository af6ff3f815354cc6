/*
 * Holds the map keys shared by payment and registration reporting: ReportData fills a pay map with
 * the GOOD_*, PAY_* and ORDER_ID keys, and RyReport reads IS_REGISTER_SUCCESS from a register map.
 */
package com.soldano.common;

public class Constant {
    public static final String IS_REGISTER_SUCCESS = "isRegisterSuccess";
    public static final String REGISTER_TYPE = "registerType";
    public static final String REGISTER_QQ = "qq";
    public static final String REGISTER_WX = "weixin";
    public static final String REGISTER_MOBILE = "mobile";

    public static final String PAY_TYPE = "peyType";
    public static final String PAY_CURRENCY = "currency";
    public static final String GOOD_ID = "goodID";
    public static final String GOOD_NAME = "goodName";
    /**
     * Its value is the same "gameOrder" key that ReportData reads from the incoming pay
     * parameters, so the order id uses one key in both maps.
     */
    public static final String ORDER_ID = "gameOrder";
    public static final String GOOD_NUM = "goodNum";
    public static final String GOOD_DESC = "goodDesc";
    public static final String GOOD_PRICE = "goodPrice";


}
