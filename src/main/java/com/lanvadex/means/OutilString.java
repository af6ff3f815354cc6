package com.lanvadex.means;

/**
 * The SDK's constants. Every backend URL is built on BASE_DOMAIN, the product's own host name; it is
 * not known to this build, so it is a name that never resolves and the host check (HostChecker)
 * moves each service group onto a domain of the config key "domains". A group is told by its
 * path fragment (HOST_*).
 */
public class OutilString {
    public static final String CONFIG_FILE = "zs_config.properties";

    /**
     * Every URL below is built from this when the class loads, so each one carries this host until
     * the host check replaces it.
     */
    public static final String BASE_DOMAIN = "sdk-backend.invalid";
    private static final String BASE_URL = "http://" + BASE_DOMAIN;

    public static final String HOST_MANAGE = "/manage/";
    public static final String HOST_USER = "/user/";
    public static final String HOST_API = "/api/";
    public static final String HOST_MESSAGE = "/message/";
    public static final String HOST_PAY = "/pay/";
    public static final String HOST_WEIXIN = "/weixin/";
    public static final String HOST_UNION_USER = "/union_user/";
    public static final String HOST_UNION_PAY = "/union_pay/";

    private static final String CHECK_HOST = "check_host";
    public static final String CHECK_HOST_MANAGE_HIJACK = BASE_URL + HOST_MANAGE + CHECK_HOST;
    public static final String CHECK_HOST_USER_HIJACK = BASE_URL + HOST_USER + CHECK_HOST;
    public static final String CHECK_HOST_API_HIJACK = BASE_URL + HOST_API + CHECK_HOST;
    public static final String CHECK_HOST_MESSAGE_HIJACK = BASE_URL + HOST_MESSAGE + CHECK_HOST;
    public static final String CHECK_HOST_PAY_HIJACK = BASE_URL + HOST_PAY + CHECK_HOST;
    public static final String CHECK_HOST_WEIXIN_HIJACK = BASE_URL + HOST_WEIXIN + CHECK_HOST;
    public static final String CHECK_HOST_UNION_USER_HIJACK = BASE_URL + HOST_UNION_USER + CHECK_HOST;
    public static final String CHECK_HOST_UNION_PAY_HIJACK = BASE_URL + HOST_UNION_PAY + CHECK_HOST;

    /** Backend API roots of the service groups. */
    public static final String API_USER = BASE_URL + HOST_USER;
    public static final String API_API = BASE_URL + HOST_API;
    public static final String API_MESSAGE = BASE_URL + HOST_MESSAGE;
    public static final String API_PAY = BASE_URL + HOST_PAY;

    /** Web pages. */
    public static final String WebViewUrl = API_MESSAGE + "h5/user";
    public static final String MANUAL_SERVICE_H5 = API_MESSAGE + "h5/service";
    /**
     * The same string as API_MESSAGE.
     */
    public static final String MESSAGE_API = API_MESSAGE;
    public static final String COMPLAIN_WEB_VIEW_URL = API_MESSAGE + "h5/complain";
    public static final String WEBVIEW_GAME_GROUP_URL = API_MESSAGE + "h5/game_group";
    public static final String WEBVIEW_WECHAT_ACCOUNT_URL = API_MESSAGE + "h5/wechat_account";
    public static final String USER_AGREEMENT = API_API + "h5/user_agreement";
    public static final String PRIVACY_POLICY = API_API + "h5/privacy_policy";
    public static final String ApiGetPage = API_API + "h5/page";
    public static final String ApiGetRegisterAgreementUrl = API_API + "h5/register_agreement";
    public static final String ApiGetRegisterAgreementUrltest = API_API + "h5/register_agreement_test";
    public static final String RED_PACKET_BENEFIT_WEB = API_API + "h5/red_packet";
    public static final String REAL_NAME_CERTIFICATION_H5 = API_USER + "h5/realname";
    public static final String PAY_TYPE_SWITCH = API_PAY + "h5/cashier";
}
