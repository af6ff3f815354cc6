package com.ipaynow.plugin.manager.route.dto;

/**
 * Stand-in for the IPayNow plugin's payment answer: respCode "00" paid, "01" failed, "02"
 * cancelled, "03" unknown.
 */
public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
