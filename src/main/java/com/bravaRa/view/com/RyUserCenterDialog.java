/*
 * Builds the in-game user center dialog. It has a strip of seven tab buttons over one shared
 * panel, and the tab routines show one content view at a time: account info, real-name
 * verification, password reset, phone binding, two web pages and red-packet benefits. onCreate
 * inflates the layout and wires the listeners once. show() then refreshes server data and opens
 * the account tab, or the benefits tab when RedPacketBenefitsData reports its entrance open. Tab
 * setup reads per-user flags from the SharedPreferences file named "game_time_data_" plus the uid.
 * getUserInfo, uploadRealName and bindPhone write those flags back from their RequestManager
 * callbacks, so their replies decide what the tabs show on the next visit.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.messagetoast.MessageToastManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RedPacketBenefitsData;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.SystemUtils;
import com.bravaRa.view.RyShareDialog;
import com.bravaRa.view.RyWebViewDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every child view as a field, assigned once in initView. Any method that touches a view
 * must therefore run after onCreate, which Dialog runs during the first show().
 */
public class RyUserCenterDialog extends RyComDialog {
    private Context mContext;
    /**
     * The same manager issues every request made here and is handed to the benefit web dialog, so
     * child pages share its session handling.
     */
    private RequestManager requestManager;
    private TgPlatFormListener loginlistener;
    /**
     * Root of the inflated layout; every view lookup in initView goes through it rather than
     * through the window.
     */
    private View rootView;
    /**
     * The seven tab buttons; the selected one gets TAB_SELECTED_COLOR and the rest
     * TAB_UNSELECTED_COLOR, set by hand in each tab routine.
     */
    private TextView tabAccountManagement;
    private TextView tabRealNameVerify;
    private TextView tabPasswordManagement;
    private TextView tabPhoneBinding;
    private TextView tabOfficialGroup;
    private TextView tabOfficialAccount;
    /**
     * The seven content views matching the tabs; the tab routines set exactly one VISIBLE and the
     * other six GONE.
     */
    private ScrollView viewAccountManagement;
    private ScrollView viewRealNameVerify;
    private ScrollView viewPasswordManagement;
    private ScrollView viewPhoneBinding;
    private WebView viewOfficialGroup;
    private WebView viewOfficialAccount;

    private LinearLayout llClientService;
    private LinearLayout llGift;
    private LinearLayout llShare;
    private LinearLayout llMsg;
    private LinearLayout llComplain;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivHeadImg;
    private ImageView ivChangeAccount;
    private TextView tvPhone;
    private TextView tvAccount;
    private TextView tvUID;
    private TextView tvUnreadCount;
    private TextView tvRealName;
    private TextView tvMarquee;
    private ImageView ivMessageUnreadRedDot;
    private ImageView ivComplainUnreadRedDot;
    private TextView tvInterimMeasuresForOnlineGames;

    private LinearLayout llRealNameEditor;
    private LinearLayout llRealNameVerifiedInfo;
    private TextView tvAccountTabRealName;
    private TextView tvNameTabRealName;
    private TextView tvIdCardTabRealName;
    /**
     * Created lazily by showToast, getSmsCode, updatePassword or bindPhone and then reused; while
     * it is on screen, later messages are dropped.
     */
    private RyShowActionDialog tgShowActionDialog;
    private RyUserInfoDialog mRyUserInfoDialog;
    private Button btnRealNameSubmit;
    private EditText etUserName;
    private EditText etUserIdCard;
    private TextView tvRealNameTabAccount;
    private TextView tvRealNameTabOnlineService;
    private ImageView ivRealNameTabRedDot;

    private TextView tvPhoneBindingTabOnlineService;
    private RyBandingPhoneDialog mRyBandingPhoneDialog;

    private ScrollView viewRedPacketBenefits;
    private TextView tabRedPacketBenefits;
    private ImageView ivRedPacketLandingPage;
    /**
     * Taken from "id" in the benefit info reply. It stays 0 until that reply arrives, so a tap on
     * the landing image before then calls joinBenefit with 0.
     */
    private int benefitActivityId;
    private boolean isWeChatCashOut = true;
    private boolean isBenefitRealName = false;
    /**
     * True only when the info reply's "is_join" equals 1; it chooses between opening the benefit
     * page directly and sending a join request first.
     */
    private boolean isJoinBenefitActivity = false;
    private String introductionContent;
    private double benefitSurplusMoney;
    private double benefitsBalance;
    private int benefitType = -1;
    private String benefitOfficialAccount;
    /**
     * Source of the app id, ad id, channel, platform, pkid, game id and version that the web-page
     * queries carry.
     */
    private InitBeanmayi init;
    private RealNameSingleListener realNameSingleListener;

    /**
     * Panel holding all tab content views; its measured width sets the height of the red-packet
     * landing image.
     */
    private FrameLayout frlTabDetail;
    private TextView tvAccountTabPwd;
    private TextView tvPhoneTabPwd;
    private TextView tvPhoneUnbound;
    private LinearLayout llPasswordEditor;
    private EditText etTelTabPwd;
    private EditText etSmsCodeTabPwd;
    private Button btnGetSmsCodeTabPwd;
    private EditText etNewPwdTabPwd;
    private Button btnNewPwdConfirm;
    private TextView tvBindPhoneTabPwd;

    private TextView tvAccountTabPhone;
    private LinearLayout llPhoneBindingEditor;
    private EditText etTelTabPhone;
    private EditText etSmsCodeTabPhone;
    private Button btnGetSmsCodeTabPhone;
    private Button btnBindPhoneSubmit;
    private LinearLayout llPhoneBoundInfo;
    private TextView tvAccountTabPhoneBound;
    private TextView tvTelTabPhoneBound;

    /**
     * The unselected tab color is fully transparent ARGB (alpha 00), so the strip's own background
     * shows behind unselected tabs.
     */
    private int TAB_UNSELECTED_COLOR = Color.parseColor("#00000000");
    private int TAB_SELECTED_COLOR = Color.parseColor("#EfD499");
    private int CLICKABLE_COLOR = Color.parseColor("#D69400");
    private int UNCLICKABLE_COLOR = Color.parseColor("#B4B4B4");

    /**
     * Only stores its arguments; views are built later in onCreate. init must be non-null, because
     * initWebViewSetting and openWebView call its getters.
     */
    public RyUserCenterDialog(Context context, RequestManager requestManager, TgPlatFormListener loginlistener,
            InitBeanmayi init, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
        this.loginlistener = loginlistener;
        this.init = init;
        this.realNameSingleListener = realNameSingleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style, layout and view ids are looked up by resource name through OutilTool.getIdByName
        // instead of R constants, so a renamed resource fails at run time rather than at compile
        // time.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
        int resId = OutilTool.getIdByName("ry_landport_user_center_dialog", "layout", mContext);
        rootView = View.inflate(mContext, resId, null);
        setContentView(rootView);
        Window window = this.getWindow();
        // Leaves only the inflated layout drawn, without the default dialog window background
        // behind it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // initView must come first: the three setup methods after it set listeners on the fields
        // it assigns and would meet null fields otherwise.
        initView();
        initTabEvent();
        initViewAccountManagementEvent();
        // initEvent handles the header and row buttons that never change between visits; the
        // tab-specific listeners are set again each time a tab opens.
        initEvent();
    }

    /**
     * Assigns every view field from rootView. As soon as the two WebView fields are set, it
     * configures and loads both pages through initWebViewSetting, so those page requests start
     * when the dialog is first created, not when their tabs are tapped.
     */
    private void initView() {
        tabAccountManagement = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tab_account_management", "id", mContext));
        tabRealNameVerify = (TextView) rootView.findViewById(OutilTool.getIdByName("tab_real_name_verify", "id", mContext));
        tabPasswordManagement = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tab_password_management", "id", mContext));
        tabPhoneBinding = (TextView) rootView.findViewById(OutilTool.getIdByName("tab_phone_binding", "id", mContext));
        tabOfficialGroup = (TextView) rootView.findViewById(OutilTool.getIdByName("tab_official_group", "id", mContext));
        tabOfficialAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tab_official_account", "id", mContext));
        tabRedPacketBenefits = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tab_red_packet_benefits", "id", mContext));
        ivRealNameTabRedDot = (ImageView) rootView
                .findViewById(OutilTool.getIdByName("iv_real_name_tab_red_dot", "id", mContext));
        viewRedPacketBenefits = (ScrollView) rootView
                .findViewById(OutilTool.getIdByName("view_red_packet_benefits", "id", mContext));
        viewAccountManagement = (ScrollView) rootView
                .findViewById(OutilTool.getIdByName("view_account_management", "id", mContext));
        viewRealNameVerify = (ScrollView) rootView
                .findViewById(OutilTool.getIdByName("view_real_name_verify", "id", mContext));
        viewPasswordManagement = (ScrollView) rootView
                .findViewById(OutilTool.getIdByName("view_password_management", "id", mContext));
        viewPhoneBinding = (ScrollView) rootView
                .findViewById(OutilTool.getIdByName("view_phone_binding", "id", mContext));
        viewOfficialGroup = (WebView) rootView
                .findViewById(OutilTool.getIdByName("view_official_group", "id", mContext));
        viewOfficialAccount = (WebView) rootView
                .findViewById(OutilTool.getIdByName("view_official_account", "id", mContext));
        // Placed right after the two WebView lookups because it dereferences both fields.
        initWebViewSetting();
        llClientService = (LinearLayout) rootView
                .findViewById(OutilTool.getIdByName("ll_user_client_service", "id", mContext));
        llGift = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_gift", "id", mContext));
        llShare = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_share", "id", mContext));
        llMsg = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_game_msg", "id", mContext));
        llComplain = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_complain", "id", mContext));
        ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext));
        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext));
        ivHeadImg = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_head_img", "id", mContext));
        ivChangeAccount = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_user_change_account", "id", mContext));
        tvPhone = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_phone", "id", mContext));
        tvAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_account", "id", mContext));
        tvUID = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_uid", "id", mContext));
        tvUnreadCount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_msg_count", "id", mContext));
        tvRealName = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_real_name", "id", mContext));
        tvMarquee = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_marquee_announcement", "id", mContext));
        ivMessageUnreadRedDot = (ImageView) rootView
                .findViewById(OutilTool.getIdByName("iv_message_unread_red_dot", "id", mContext));
        ivComplainUnreadRedDot = (ImageView) rootView
                .findViewById(OutilTool.getIdByName("iv_complain_unread_red_dot", "id", mContext));
        tvInterimMeasuresForOnlineGames = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tv_interim_measures_for_online_games", "id", mContext));

        llRealNameEditor = (LinearLayout) rootView
                .findViewById(OutilTool.getIdByName("ll_real_name_editor", "id", mContext));
        llRealNameVerifiedInfo = (LinearLayout) rootView
                .findViewById(OutilTool.getIdByName("ll_real_name_verified_info", "id", mContext));
        tvAccountTabRealName = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tv_account_tab_real_name", "id", mContext));
        tvNameTabRealName = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_name_tab_real_name", "id", mContext));
        tvIdCardTabRealName = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tv_id_card_tab_real_name", "id", mContext));
        tvRealNameTabAccount = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tv_real_name_tab_account", "id", mContext));

        btnRealNameSubmit = (Button) rootView.findViewById(OutilTool.getIdByName("btn_real_name_submit", "id", mContext));
        etUserName = (EditText) rootView.findViewById(OutilTool.getIdByName("et_user_name", "id", mContext));
        etUserIdCard = (EditText) rootView.findViewById(OutilTool.getIdByName("et_user_id_card", "id", mContext));
        tvRealNameTabOnlineService = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tv_real_name_tab_online_service", "id", mContext));

        ivRedPacketLandingPage = (ImageView) rootView
                .findViewById(OutilTool.getIdByName("red_packet_landing_image", "id", mContext));

        frlTabDetail = (FrameLayout) rootView.findViewById(OutilTool.getIdByName("frl_tab_detail", "id", mContext));

        tvAccountTabPwd = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_account_tab_pwd", "id", mContext));
        tvPhoneTabPwd = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_phone_tab_pwd", "id", mContext));
        tvPhoneUnbound = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_phone_unbound", "id", mContext));

        llPasswordEditor = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_password_editor", "id", mContext));
        etTelTabPwd = (EditText) rootView.findViewById(OutilTool.getIdByName("et_tel_tab_pwd", "id", mContext));
        etSmsCodeTabPwd = (EditText) rootView.findViewById(OutilTool.getIdByName("et_sms_code_tab_pwd", "id", mContext));
        btnGetSmsCodeTabPwd = (Button) rootView.findViewById(OutilTool.getIdByName("btn_get_sms_code_tab_pwd", "id", mContext));
        etNewPwdTabPwd = (EditText) rootView.findViewById(OutilTool.getIdByName("et_new_pwd_tab_pwd", "id", mContext));
        btnNewPwdConfirm = (Button) rootView.findViewById(OutilTool.getIdByName("btn_new_pwd_confirm", "id", mContext));
        tvBindPhoneTabPwd = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_bind_phone_tab_pwd", "id", mContext));

        tvAccountTabPhone = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_account_tab_phone", "id", mContext));
        llPhoneBindingEditor = (LinearLayout) rootView
                .findViewById(OutilTool.getIdByName("ll_phone_binding_editor", "id", mContext));
        etTelTabPhone = (EditText) rootView.findViewById(OutilTool.getIdByName("et_tel_tab_phone", "id", mContext));
        etSmsCodeTabPhone = (EditText) rootView.findViewById(OutilTool.getIdByName("et_sms_code_tab_phone", "id", mContext));
        btnGetSmsCodeTabPhone = (Button) rootView
                .findViewById(OutilTool.getIdByName("btn_get_sms_code_tab_phone", "id", mContext));
        btnBindPhoneSubmit = (Button) rootView.findViewById(OutilTool.getIdByName("btn_bind_phone_submit", "id", mContext));
        llPhoneBoundInfo = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_phone_bound_info", "id", mContext));
        tvAccountTabPhoneBound = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tv_account_tab_phone_bound", "id", mContext));
        tvTelTabPhoneBound = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_tel_tab_phone_bound", "id", mContext));
        tvPhoneBindingTabOnlineService = (TextView) rootView
                .findViewById(OutilTool.getIdByName("tv_phone_binding_tab_online_service", "id", mContext));

        // The benefits tab is made visible only when the entrance flag is on; otherwise it keeps
        // the visibility the layout declares. show() checks the same flag to decide whether to
        // open that tab.
        if (RedPacketBenefitsData.getInstance().isEntranceOpen()) {
            tabRedPacketBenefits.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives both WebViews identical settings. JavaScript is on, zoom uses the built-in controls,
     * and the wide viewport with overview mode makes pages fit the panel width. Each view also
     * gets a WebChromeClient and a WebScriptInterface registered under the name "android".
     */
    private void initWebViewSetting() {
        viewOfficialGroup.getSettings().setJavaScriptEnabled(true);
        viewOfficialGroup.getSettings().setSupportZoom(true);
        viewOfficialGroup.getSettings().setBuiltInZoomControls(true);
        viewOfficialGroup.getSettings().setUseWideViewPort(true);
        viewOfficialGroup.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        viewOfficialGroup.getSettings().setLoadWithOverviewMode(true);
        // 设置web视图缓存模式
        viewOfficialGroup.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // A default WebViewClient keeps link navigation inside this view instead of handing it to
        // an outside browser.
        viewOfficialGroup.setWebViewClient(new WebViewClient());
        viewOfficialGroup.setWebChromeClient(new WebChromeClient());
        // Page scripts call this as android.copyText(text); only methods marked
        // @JavascriptInterface are reachable from the page on current Android versions.
        viewOfficialGroup.addJavascriptInterface(new WebScriptInterface(), "android");

        viewOfficialAccount.getSettings().setJavaScriptEnabled(true);
        viewOfficialAccount.getSettings().setSupportZoom(true);
        viewOfficialAccount.getSettings().setBuiltInZoomControls(true);
        viewOfficialAccount.getSettings().setUseWideViewPort(true);
        viewOfficialAccount.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        viewOfficialAccount.getSettings().setLoadWithOverviewMode(true);
        // 设置web视图缓存模式
        viewOfficialAccount.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        viewOfficialAccount.setWebViewClient(new WebViewClient());
        viewOfficialAccount.setWebChromeClient(new WebChromeClient());
        viewOfficialAccount.addJavascriptInterface(new WebScriptInterface(), "android");

        // 加载游戏群聊URL
        String gameGroupUrl = OutilString.WEBVIEW_GAME_GROUP_URL + "?" + "uid="
                + LoginInfomayi.zhognshangUid + "&token="
                + LoginInfomayi.zhognshangToken + "&aid=" +
                LoginInfomayi.getAid() + "&cid="
                + LoginInfomayi.channel + "&pid=" + LoginInfomayi.plamId
                + "&pkid=" + LoginInfomayi.getPkid() + "&did="
                + new OutilInfo().getZsandroidid(mContext) + "&gid="
                + LoginInfomayi.gameId + "&appid=" + init.getAppid() + "&osid=1";
        // The query carries the session uid and token plus ids, ending with osid=1. Unlike
        // openWebView, aid, cid, pid, pkid and gid come from LoginInfomayi statics here, not from
        // init's getters, so those statics must be filled before onCreate or the text null lands
        // in the URL.
        viewOfficialGroup.loadUrl(gameGroupUrl);

        // Sends the assembled URL to BaseZHwanCore.sendLog; the same is done for the second page
        // below.
        BaseZHwanCore.sendLog(gameGroupUrl);

        // 加载微信公众号URL
        String wxOfficialAccountUrl = OutilString.WEBVIEW_WECHAT_ACCOUNT_URL + "?" + "uid="
                + LoginInfomayi.zhognshangUid + "&token="
                + LoginInfomayi.zhognshangToken + "&aid=" +
                LoginInfomayi.getAid() + "&cid="
                + LoginInfomayi.channel + "&pid=" + LoginInfomayi.plamId
                + "&pkid=" + LoginInfomayi.getPkid() + "&did="
                + new OutilInfo().getZsandroidid(mContext) + "&gid="
                + LoginInfomayi.gameId + "&appid=" + init.getAppid() + "&osid=1";
        // Same query as the group page; only the base URL differs.
        viewOfficialAccount.loadUrl(wxOfficialAccountUrl);

        BaseZHwanCore.sendLog(wxOfficialAccountUrl);
    }

    /**
     * Hooks each tab button to its switch routine. Four tabs delegate to show methods, while the
     * password, group and account-page tabs repeat the recolor-and-toggle steps inline, so adding
     * or removing a tab means editing all seven places.
     */
    private void initTabEvent() {
        tabAccountManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountManagementTab();
            }
        });

        tabRealNameVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab tap passes false, so the real-name panel is chosen from the stored
                // age_certification flag instead of being forced into edit mode.
                showRealNameVerifyTab(false);
            }
        });

        tabPasswordManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inline tab routines repeat the same seven color writes as the show methods,
                // each with a different tab selected.
                tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPasswordManagement.setBackgroundColor(TAB_SELECTED_COLOR);
                tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

                viewRedPacketBenefits.setVisibility(View.GONE);
                viewAccountManagement.setVisibility(View.GONE);
                viewRealNameVerify.setVisibility(View.GONE);
                viewPasswordManagement.setVisibility(View.VISIBLE);
                viewPhoneBinding.setVisibility(View.GONE);
                viewOfficialAccount.setVisibility(View.GONE);
                viewOfficialGroup.setVisibility(View.GONE);

                // Re-run on every tap so the panel and its listeners follow the latest stored
                // is_phone_bound value.
                initViewPasswordManagementEvent();
            }
        });

        tabPhoneBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneBindingTab();
            }
        });

        tabOfficialGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialGroup.setBackgroundColor(TAB_SELECTED_COLOR);
                tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

                viewRedPacketBenefits.setVisibility(View.GONE);
                viewAccountManagement.setVisibility(View.GONE);
                viewRealNameVerify.setVisibility(View.GONE);
                viewPasswordManagement.setVisibility(View.GONE);
                viewPhoneBinding.setVisibility(View.GONE);
                // The group page was already loaded in initWebViewSetting; this only reveals it,
                // so it is not reloaded on each tap and keeps any navigation done earlier.
                viewOfficialGroup.setVisibility(View.VISIBLE);
                viewOfficialAccount.setVisibility(View.GONE);
            }
        });

        tabOfficialAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialAccount.setBackgroundColor(TAB_SELECTED_COLOR);

                viewRedPacketBenefits.setVisibility(View.GONE);
                viewAccountManagement.setVisibility(View.GONE);
                viewRealNameVerify.setVisibility(View.GONE);
                viewPasswordManagement.setVisibility(View.GONE);
                viewPhoneBinding.setVisibility(View.GONE);
                // Like the group tab, this just reveals the page loaded at creation time.
                viewOfficialAccount.setVisibility(View.VISIBLE);
                viewOfficialGroup.setVisibility(View.GONE);
            }
        });

        tabRedPacketBenefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedPacketBenefitsTab();
            }
        });
    }

    /**
     * Selects the benefits tab, then runs its setup. Every visit therefore registers a new sizing
     * listener and sends a fresh getRedPacketBenefitsInfo request.
     */
    private void showRedPacketBenefitsTab() {
        tabRedPacketBenefits.setBackgroundColor(TAB_SELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.VISIBLE);
        viewAccountManagement.setVisibility(View.GONE);
        viewRealNameVerify.setVisibility(View.GONE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.GONE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        // Setup follows the visibility change, so the sizing listener fires on the layout pass
        // that now includes the benefits view.
        initViewRedPacketBenefitsEvent();
    }

    /**
     * Reached from the tab button, from tvPhone on the account tab and from the bind link on the
     * password tab; every path ends in initViewPhoneBindingEvent.
     */
    private void showPhoneBindingTab() {
        tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_SELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.GONE);
        viewAccountManagement.setVisibility(View.GONE);
        viewRealNameVerify.setVisibility(View.GONE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.VISIBLE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        initViewPhoneBindingEvent();
    }

    /**
     * The view must be VISIBLE before initViewRealNameVerifyEvent runs, because the panel choice
     * there only happens while viewRealNameVerify is visible.
     */
    private void showRealNameVerifyTab(boolean isEditable) {
        tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_SELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.GONE);
        viewAccountManagement.setVisibility(View.GONE);
        viewRealNameVerify.setVisibility(View.VISIBLE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.GONE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        initViewRealNameVerifyEvent(isEditable);
    }

    /**
     * Unlike the other show methods, this runs no per-visit setup. The account panel's texts come
     * from getUserInfo, and its two listeners were set once during onCreate.
     */
    private void showAccountManagementTab() {
        tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_SELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.GONE);
        viewAccountManagement.setVisibility(View.VISIBLE);
        viewRealNameVerify.setVisibility(View.GONE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.GONE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        // 滚动回顶部
        viewAccountManagement.fullScroll(ScrollView.FOCUS_UP);
    }

    // Tab: 红包福利
    private void initViewRedPacketBenefitsEvent() {
        // 根据 frame layout 宽度设置红包领取按钮的高度
        frlTabDetail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so it sizes the image once
                // per call of this method; below API 16 (JELLY_BEAN) the older
                // removeGlobalOnLayoutListener name is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    frlTabDetail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    frlTabDetail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Waiting for a layout pass matters because getWidth() returns 0 until the panel
                // has been measured.
                int panelWidth = frlTabDetail.getWidth();
                ViewGroup.LayoutParams para = ivRedPacketLandingPage.getLayoutParams();
                // Integer division runs before the multiply. A 1000 px panel gives 1000 / 11 = 90,
                // then 90 * 9 = 810 px, slightly under the exact 818.
                para.height = panelWidth / 11 * 9;
                ivRedPacketLandingPage.setLayoutParams(para);
            }
        });

        // 领取红包福利前，需要先获取活动信息，里面有活动ID
        getRedPacketBenefitsInfo();

        // Each visit replaces this listener. The branch reads isJoinBenefitActivity at tap time,
        // so the result depends on whether the info reply has already arrived.
        ivRedPacketLandingPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isJoinBenefitActivity) {
                    // 已经参加了活动，直接弹出活动详情
                    String url = OutilString.RED_PACKET_BENEFIT_WEB +
                            "?uid=" + LoginInfomayi.zhognshangUid +
                            "&server=" + ZsPlatform.init.getServer() +
                            "&gid=" + LoginInfomayi.gameId +
                            "&pkid=" + ZsPlatform.init.getPkid() +
                            "&token=" + LoginInfomayi.zhognshangToken +
                            "&roleid=" + ZsPlatform.init.getRoleid() +
                            "&osid=1";

                    // The already-joined path opens the benefit page with the session and role
                    // values and then closes this dialog; its query has no sdkver, unlike the one
                    // joinBenefit builds.
                    RyHalfScreenWebDialog joinedBenefitDialog =
                            new RyHalfScreenWebDialog(mContext, url, requestManager);
                    joinedBenefitDialog.show();
                    // Closing also runs this class's dismiss, which clears every text input.
                    dismiss();
                } else {
                    // 尚未参加活动，先请求加入活动，成功后会返回活动详情
                    joinBenefit(benefitActivityId);
                }
            }
        });
    }

    /**
     * Refreshes the benefit state from the server. The fields change only when "status" is true. A
     * false status, an error or a timeout keeps the previous values, and a malformed reply is only
     * printed.
     */
    private void getRedPacketBenefitsInfo() {
        requestManager.getRedPacketBenefitsInfo(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status")) {
                        // 更新红包福利数据
                        JSONObject infoJson = jsonObject.optJSONObject("info");
                        // optInt gives 0 when "id" is missing, which then becomes the id sent by a
                        // later join request.
                        benefitActivityId = infoJson.optInt("id");
                        String startTime = infoJson.optString("start_time");
                        String endTime = infoJson.optString("end_time");
                        int state = infoJson.optInt("status");
                        String name = infoJson.optString("name");
                        int isJoinInt = infoJson.optInt("is_join");
                        // Only 1 counts as joined; 0, a missing key or any other number leaves the
                        // image tap sending a join request.
                        isJoinBenefitActivity = (isJoinInt == 1);
                        double balance = infoJson.optDouble("total_money");
                        benefitsBalance = infoJson.optDouble("surplus_money");
                        benefitSurplusMoney = infoJson.optDouble("surplus_no_money");
                        benefitType = infoJson.optInt("type");
                        int isWeChatCashOutInt = infoJson.optInt("is_wechat");
                        isWeChatCashOut = (isWeChatCashOutInt == 1);

                        JSONArray levelData = infoJson.optJSONArray("level_data");
                        JSONArray payData = infoJson.optJSONArray("pay_data");
                        benefitOfficialAccount = infoJson.optString("num");
                        String tips = infoJson.optString("tips");
                        // The tip appears at most once while RedPacketBenefitsData's shown flag
                        // stays set. The flag is set right after the first non-empty tip, so later
                        // visits to the tab stay quiet.
                        if (!TextUtils.isEmpty(tips) && !RedPacketBenefitsData.getInstance().hasBenefitTipsShown()) {
                            showToast(tips);
                            RedPacketBenefitsData.getInstance().setHasBenefitTipsShown(true);
                        }

                        isBenefitRealName = infoJson.optBoolean("is_realname");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {

            }

            @Override
            public void onRequestTimeout(String message) {

            }
        });
    }

    /**
     * Asks the server to enroll the user in activityId. On a true status it opens the benefit
     * page, with sdkver added to the query, and closes this dialog. On a false status it shows the
     * server's "info" text; errors and timeouts show nothing.
     */
    private void joinBenefit(int activityId) {
        requestManager.joinBenefit(activityId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status")) {
                        String url = OutilString.RED_PACKET_BENEFIT_WEB +
                                "?uid=" + LoginInfomayi.zhognshangUid +
                                "&server=" + ZsPlatform.init.getServer() +
                                "&gid=" + LoginInfomayi.gameId +
                                "&pkid=" + ZsPlatform.init.getPkid() +
                                "&token=" + LoginInfomayi.zhognshangToken +
                                "&roleid=" + ZsPlatform.init.getRoleid() +
                                "&sdkver=" + ZsPlatform.init.getversion() +
                                "&osid=1";

                        RyHalfScreenWebDialog joinedBenefitDialog =
                                new RyHalfScreenWebDialog(mContext, url, requestManager);
                        joinedBenefitDialog.show();
                        dismiss();
                    } else {
                        // The reply's "info" text is passed on as is; an absent key yields an
                        // empty message.
                        String info = jsonObject.optString("info");
                        showToast(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {

            }

            @Override
            public void onRequestTimeout(String message) {

            }
        });
    }

    private void alipayCashOut() {
        requestManager.getAlipayAccount(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status")) {
                        // 支付宝提现
                        RyBenefitsCashOutDialog cashOutDialog =
                                new RyBenefitsCashOutDialog(mContext, requestManager, benefitsBalance, benefitActivityId);
                        cashOutDialog.show();
                    } else {
                        // 显示设置支付宝账号
                        RyAlipayAccountDialog alipayAccountDialog =
                                new RyAlipayAccountDialog(mContext, requestManager);
                        alipayAccountDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {

            }

            @Override
            public void onRequestTimeout(String message) {

            }
        });
    }

    // Tab: 账号管理
    private void initViewAccountManagementEvent() {
        // Both labels respond only while getUserInfo leaves them clickable. Once a phone or id
        // number is shown there, setClickable(false) stops these jumps to other tabs.
        tvRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRealNameVerifyTab(false);
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneBindingTab();
            }
        });
    }

    // Tab: 实名认证
    private void initViewRealNameVerifyEvent(boolean isEditable) {
        // The panel choice runs only while the tab is visible. With isEditable false it reads
        // age_certification with a default of 2: 0 opens the input form, and 1, 2 or a missing key
        // shows the verified summary.
        if (viewRealNameVerify.getVisibility() == View.VISIBLE) {
            if (isEditable) {
                llRealNameEditor.setVisibility(View.VISIBLE);
                llRealNameVerifiedInfo.setVisibility(View.GONE);
            } else {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                        "game_time_data_" + LoginInfomayi.zhognshangUid,
                        Context.MODE_PRIVATE);
                // uploadRealName stores 2 for an adult and 1 for a minor; getUserInfo does not
                // write this key.
                int ageCertification = sharedPreferences.getInt("age_certification", 2);
                Log.v("===zss===", "UID: " + LoginInfomayi.zhognshangUid + ", ageCertification: " + ageCertification);
                if (ageCertification == 0) {
                    llRealNameEditor.setVisibility(View.VISIBLE);
                    llRealNameVerifiedInfo.setVisibility(View.GONE);
                } else {
                    llRealNameEditor.setVisibility(View.GONE);
                    llRealNameVerifiedInfo.setVisibility(View.VISIBLE);
                }
            }
            tvAccountTabRealName.setText(LoginInfomayi.zhognshangAccount);
        }

        // The notice text and its click handler are set again on each visit; a tap opens the
        // notice page through openWebView with ac=WalnMethod.
        tvInterimMeasuresForOnlineGames.setText(
                Html.fromHtml("按照国家新闻出版署发布的<u><span style='color:#0070c0'>《关于防止未成年人沉迷网络游戏的通知》</span></u>实行网络游戏账号实名注册制度，请登记本人实名信息。"));
        tvInterimMeasuresForOnlineGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog webviewDialog = new RyWebViewDialog(mContext);
                openWebView(webviewDialog, "&ac=WalnMethod", "关于防止未成年人沉迷网络游戏的通知");
            }
        });

        tvRealNameTabAccount.setText("当前认证账号：" + LoginInfomayi.zhognshangAccount);

        // realName validates both fields before any request is made.
        btnRealNameSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realName();
            }
        });

        tvRealNameTabOnlineService.setText(
                Html.fromHtml("温馨提示：实名信息认证后不可修改，如有疑问请联系【<u><span style='color:#0070c0'>在线客服</span></u>】"));
        // A tap opens the customer-service page with ac=CustomSevice, the same page the row button
        // in initEvent opens.
        tvRealNameTabOnlineService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog webviewDialog = new RyWebViewDialog(mContext);
                openWebView(webviewDialog, "&ac=CustomSevice", "客服中心");
            }
        });
    }

    // Tab: 密码管理
    private void initViewPasswordManagementEvent() {
        tvAccountTabPwd.setText(LoginInfomayi.zhognshangAccount);

        Drawable phoneDrawable = mContext.getResources().getDrawable(
                OutilTool.getIdByName("ry_ry_login_phone", "drawable", mContext));
        // setCompoundDrawables draws a drawable only within bounds it already has, so the icon
        // gets a 64 by 64 box first; these numbers are raw pixels, not dp.
        phoneDrawable.setBounds(0, 0, 64, 64);
        tvBindPhoneTabPwd.setCompoundDrawables(phoneDrawable, null, null, null);
        tvBindPhoneTabPwd.setText(Html.fromHtml("<u><span style='color:#D69400'> 绑定手机 </span></u>"));
        tvBindPhoneTabPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneBindingTab();
            }
        });

        SharedPreferences shp = mContext.getSharedPreferences(
                "game_time_data_" + LoginInfomayi.zhognshangUid,
                Context.MODE_PRIVATE);
        // Defaults to true when nothing is stored, so the form shows before getUserInfo has
        // answered. getUserInfo and bindPhone write this key.
        boolean isPhoneBound = shp.getBoolean("is_phone_bound", true);
        if (isPhoneBound) {
            llPasswordEditor.setVisibility(View.VISIBLE);
            tvPhoneUnbound.setVisibility(View.GONE);
            tvBindPhoneTabPwd.setVisibility(View.GONE);

            // The buttons get listeners only in the bound branch. If the tab first opened unbound
            // and the phone was bound later, the next visit attaches them.
            btnGetSmsCodeTabPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = etTelTabPwd.getText().toString().trim();
                    // The code type also picks which button the countdown in getSmsCode drives.
                    getSmsCode(phone, "update_password");
                }
            });

            btnNewPwdConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = etTelTabPwd.getText().toString().trim();
                    String smsCode = etSmsCodeTabPwd.getText().toString().trim();
                    String password = etNewPwdTabPwd.getText().toString().trim();
                    // All three values are trimmed before updatePassword checks them.
                    updatePassword(phone, smsCode, password);
                }
            });
        } else {
            // Without a bound phone, the password form is hidden and only the unbound notice and
            // the bind link remain.
            llPasswordEditor.setVisibility(View.GONE);
            tvPhoneUnbound.setVisibility(View.VISIBLE);
            tvBindPhoneTabPwd.setVisibility(View.VISIBLE);
        }
    }

    // Tab: 绑定手机
    private void initViewPhoneBindingEvent() {
        tvAccountTabPhone.setText(LoginInfomayi.zhognshangAccount);
        tvAccountTabPhoneBound.setText(LoginInfomayi.zhognshangAccount);

        SharedPreferences shp = mContext.getSharedPreferences(
                "game_time_data_" + LoginInfomayi.zhognshangUid,
                Context.MODE_PRIVATE);
        // Same flag and default as the password tab: with no stored value the bound summary shows,
        // and the form appears only after getUserInfo or a reply stores false.
        boolean isPhoneBound = shp.getBoolean("is_phone_bound", true);
        if (isPhoneBound) {
            // 手机号绑定成功后显示当前账号信息，不显示输入编辑框
            llPhoneBindingEditor.setVisibility(View.GONE);
            llPhoneBoundInfo.setVisibility(View.VISIBLE);
        } else {
            llPhoneBindingEditor.setVisibility(View.VISIBLE);
            llPhoneBoundInfo.setVisibility(View.GONE);
        }

        // These listeners are set whatever the flag says; while the editor layout is GONE its
        // buttons cannot be tapped anyway.
        btnGetSmsCodeTabPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etTelTabPhone.getText().toString().trim();
                // Any type other than update_password makes the countdown run on this tab's
                // button.
                getSmsCode(phone, "update_phone");
            }
        });

        btnBindPhoneSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etTelTabPhone.getText().toString().trim();
                String smsCode = etSmsCodeTabPhone.getText().toString().trim();
                bindPhone(phone, smsCode);
            }
        });

        // The hint text and its customer-service link are rebuilt on every visit.
        tvPhoneBindingTabOnlineService.setText(
                Html.fromHtml("温馨提示：<br/> " +
                        "① 每个手机号只能绑定一个账号 <br/> " +
                        "② 如需解绑手机号请联系【<u><span style='color:#0070c0'>游戏客服</span></u>】"));
        tvPhoneBindingTabOnlineService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog webviewDialog = new RyWebViewDialog(mContext);
                openWebView(webviewDialog, "&ac=CustomSevice", "客服中心");
            }
        });
    }

    /**
     * Wires the fixed buttons once during onCreate. Back and close both dismiss, the
     * account-switch icon calls zhuxiao and then close(), and the row items open the share dialog
     * or web pages.
     */
    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZSwanCore.getInstance().zhuxiao(mContext);
                close();
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RyShareDialog(mContext).show();
            }
        });

        llMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message page gets a result listener: each onSuccess lowers the shared unread
                // count by one through upDateUnreadCount, and onFailure does nothing.
                RyWebViewDialog webviewDialog = new RyWebViewDialog(mContext, new ZSResultListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        upDateUnreadCount();
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
                openWebView(webviewDialog, "&ac=UserMessages", "消息中心");
            }
        });

        llClientService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog webviewDialog = new RyWebViewDialog(mContext);
                openWebView(webviewDialog, "&ac=CustomSevice", "客服中心");
            }
        });

        llGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog webviewDialog = new RyWebViewDialog(mContext);
                openWebView(webviewDialog, "&ac=Weal", "礼包");
            }
        });

        llComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog webviewDialog = new RyWebViewDialog(mContext);
                openComplainWebView(webviewDialog);
                // The reply dot is hidden as soon as the page opens, without any server call;
                // setComplainReplyRedDot works it out again on the next show().
                ivComplainUnreadRedDot.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds the common query from init's getters plus the session uid and token, appends
     * acFunction verbatim, logs the result and shows the dialog. acFunction must start with
     * "&ac=": for "&ac=Weal" the URL ends in "&osid=1&ac=Weal".
     */
    private void openWebView(RyWebViewDialog webviewDialog, String acFunction, String title) {
        String url = OutilString.WebViewUrl +
                "?uid=" + LoginInfomayi.zhognshangUid +
                "&token=" + LoginInfomayi.zhognshangToken +
                "&aid=" + init.getAdid() +
                "&cid=" + init.getchannel() +
                "&pid=" + init.getplatform() +
                "&pkid=" + init.getPkid() +
                "&did=" + new OutilInfo().getZsandroidid(mContext) +
                "&gid=" + init.getGameid() +
                "&appid=" + init.getAppid() +
                "&sdkver=" + init.getversion() +
                "&osid=1" +
                acFunction;

        BaseZHwanCore.sendLog(url);

        webviewDialog.setWebUrl(url, title);
        webviewDialog.show();
    }

    /**
     * Same query as openWebView except that it uses COMPLAIN_WEB_VIEW_URL, leaves out sdkver and
     * adds no ac parameter; the title is fixed.
     */
    private void openComplainWebView(RyWebViewDialog webviewDialog) {
        String complainWebUrl = OutilString.COMPLAIN_WEB_VIEW_URL +
                "?uid=" + LoginInfomayi.zhognshangUid +
                "&token=" + LoginInfomayi.zhognshangToken +
                "&aid=" + init.getAdid() +
                "&cid=" + init.getchannel() +
                "&pid=" + init.getplatform() +
                "&pkid=" + init.getPkid() +
                "&did=" + new OutilInfo().getZsandroidid(mContext) +
                "&gid=" + init.getGameid() +
                "&appid=" + init.getAppid() +
                "&osid=1";

        BaseZHwanCore.sendLog(complainWebUrl);

        webviewDialog.setWebUrl(complainWebUrl, "投诉");
        webviewDialog.show();
    }

    /**
     * super.show() must come first: on the first call it runs onCreate, which creates the views
     * that the following calls write to.
     */
    @Override
    public void show() {
        super.show();
        // getUserInfo, getMarqueeAnnouncement and setComplainReplyRedDot each update their own
        // views from their callbacks; setUnreadCount uses the count already held in
        // BaseZHwanCore.unreadCount.
        getUserInfo();
        getMarqueeAnnouncement();
        setUnreadCount(BaseZHwanCore.unreadCount);
        setComplainReplyRedDot();
        // The account tab opens first and, when the benefit entrance is on, is at once replaced by
        // the benefits tab, so the tab state resets on every show.
        showAccountManagementTab();
        if (RedPacketBenefitsData.getInstance().isEntranceOpen()) {
            showRedPacketBenefitsTab();
        }
        // 在个人中心时，消息toast提醒需要去掉
        if (MessageToastManager.getInstance().isMessageToastShowing) {
            MessageToastManager.getInstance().dismissFloatToast();
            MessageToastManager.getInstance().isMessageToastShowing = false;
        }
    }

    /**
     * Shows the account name at once, then asks the server for the profile. A true status fills
     * the phone and id fields across the account, password and phone tabs and stores
     * is_phone_bound. A false status or a parse error shows a failure toast, and errors and
     * timeouts show their own.
     */
    private void getUserInfo() {
        tvUID.setText("账号:" + LoginInfomayi.zhognshangAccount);
        requestManager.getOneUserInfo(
                LoginInfomayi.zhognshangAccount,
                LoginInfomayi.zhognshangUid,
                LoginInfomayi.zhognshangToken,
                "", new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String message) {
                        BaseZHwanCore.sendLog("个人信息：" + message);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(message);
                            Boolean status = jsonObject.optBoolean("status");
                            if (status) {
                                // "info" arrives as a string that holds JSON, so it is read with
                                // optString and parsed a second time.
                                JSONObject infoJson = new JSONObject(jsonObject.optString("info"));
                                String phone = infoJson.optString("phone");
                                String cardNum = infoJson.optString("cardnum");
                                String realName = infoJson.optString("realname");

                                SharedPreferences.Editor gameTimeSharedPreferenceEditor = mContext
                                        .getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid,
                                                Context.MODE_PRIVATE)
                                        .edit();
                                // A phone counts as bound unless it is empty or the text "null",
                                // which optString also returns for a JSON null. When bound,
                                // tvPhone stops being clickable, so it no longer jumps to the
                                // phone tab.
                                if (phone != null && !"".equals(phone) && !"null".equals(phone)) {
                                    tvPhone.setText(phone);
                                    tvPhone.setClickable(false);
                                    tvPhoneTabPwd.setText(phone);
                                    tvTelTabPhoneBound.setText(phone);
                                    gameTimeSharedPreferenceEditor.putBoolean("is_phone_bound", true);
                                } else {
                                    tvPhone.setText("  绑定手机  ");
                                    tvPhone.setClickable(true);
                                    tvPhoneTabPwd.setText("未绑定");
                                    gameTimeSharedPreferenceEditor.putBoolean("is_phone_bound", false);
                                }

                                // The same empty-or-"null" rule decides verification: with no id
                                // number the real-name label stays tappable and the tab's red dot
                                // shows. Unlike the phone branch, nothing is stored here.
                                if (cardNum == null || cardNum.equals("") || cardNum.equals("null")) {
                                    tvRealName.setText("  实名认证  ");
                                    tvRealName.setClickable(true);
                                    ivRealNameTabRedDot.setVisibility(View.VISIBLE);
                                } else {
                                    tvRealName.setText(cardNum);
                                    tvRealName.setClickable(false);
                                    tvIdCardTabRealName.setText(cardNum);
                                    ivRealNameTabRedDot.setVisibility(View.GONE);
                                }

                                if (realName != null && !realName.equals("") && !realName.equals("null")) {
                                    // The name field is overwritten only by a real value, so an
                                    // earlier text survives an empty reply.
                                    tvNameTabRealName.setText(realName);
                                }

                                // Applied once after the phone branch so the stored flag matches
                                // what the labels now show.
                                gameTimeSharedPreferenceEditor.apply();
                            } else {
                                showToast("获取失败");
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            showToast("获取失败");
                        }
                    }

                    @Override
                    public void onRequestError(String message) {
                        // Errors and timeouts show a toast but store nothing, so the tabs keep the
                        // last stored flags.
                        showToast("网络错误");
                    }

                    @Override
                    public void onRequestTimeout(String message) {
                        showToast("网络超时");
                    }
                }, true);
    }

    /**
     * An inner class so that copyText can reach the dialog's mContext; it is registered on both
     * WebViews under the name "android".
     */
    class WebScriptInterface {
        @JavascriptInterface
        public void copyText(String text) {
            SystemUtils.copyTextToBoard(mContext, text);
        }
    }

    // 获取跑马灯公告
    private void getMarqueeAnnouncement() {
        // Joins every item's "name" into one line, each followed by thirty spaces, so names A and
        // B give "A", 30 spaces, "B", 30 spaces. The banner is hidden when count is 0 or less,
        // when status is false or when parsing fails; errors and timeouts leave it as it was.
        requestManager.getMarqueeMessage(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.optBoolean("status")) {
                        JSONObject infoJson = jsonObject.optJSONObject("info");
                        int count = infoJson.optInt("count");
                        if (count > 0) {
                            String data = infoJson.optString("data");
                            // "data" is a string that holds a JSON array, so it is parsed
                            // separately here.
                            JSONArray jsonArray = new JSONArray(data);
                            StringBuilder sb = new StringBuilder();
                            JSONObject itemJson;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                itemJson = jsonArray.optJSONObject(i);
                                sb.append(itemJson.optString("name"));
                                sb.append("          ");
                                sb.append("          ");
                                sb.append("          ");
                            }
                            tvMarquee.setText(sb);
                            // A TextView set to marquee scrolls only while it is selected, so
                            // setSelected(true) starts the scrolling.
                            tvMarquee.setSelected(true);
                        } else {
                            tvMarquee.setVisibility(View.GONE);
                        }
                    } else {
                        tvMarquee.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvMarquee.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestError(String message) {
            }

            @Override
            public void onRequestTimeout(String message) {
            }
        }, false);
    }

    /**
     * Shows message in one shared dialog that cannot be cancelled. If that dialog is already open,
     * the new message is dropped rather than queued, so a second call while the first message is
     * up shows nothing.
     */
    public void showToast(String message) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(message);
            tgShowActionDialog.setCancelable(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the layout, so nothing shifts when it
     * toggles.
     */
    private void setUnreadCount(int count) {
        if (count > 0) {
            ivMessageUnreadRedDot.setVisibility(View.VISIBLE);
        } else {
            ivMessageUnreadRedDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lowers the shared count by one without going below zero: 3 becomes 2, 1 becomes 0, and 0
     * stays 0. It then redraws the dot and asks FloatViewManager to show the floating view again.
     */
    public void upDateUnreadCount() {
        if (BaseZHwanCore.unreadCount > 1) {
            BaseZHwanCore.unreadCount -= 1;
        } else {
            BaseZHwanCore.unreadCount = 0;
        }
        setUnreadCount(BaseZHwanCore.unreadCount);
        FloatViewManager.getFloatManager(mContext).showFloatView();
    }

    /**
     * Reads "info" as a number; any value above 0 shows the dot, and 0 or a missing key hides it.
     * Errors and timeouts keep the dot's current state.
     */
    public void setComplainReplyRedDot() {
        requestManager.checkComplainReply(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int status = jsonObject.optInt("info");
                    if (status > 0) {
                        ivComplainUnreadRedDot.setVisibility(View.VISIBLE);
                    } else {
                        ivComplainUnreadRedDot.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {
            }

            @Override
            public void onRequestTimeout(String message) {
            }
        });
    }

    /**
     * Checks only that both fields are non-empty; the text is not trimmed here, so whitespace
     * alone reaches the server.
     */
    private void realName() {
        String userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入真实名字");
            return;
        }
        String userIdCard = etUserIdCard.getText().toString();
        if (TextUtils.isEmpty(userIdCard)) {
            showToast("请输入证件号码");
            return;
        }
        uploadRealName(userName, userIdCard);
    }

    /**
     * Sends the name and id number. On success it stores the age result for the game-time logic
     * and turns the real-name tab into its verified summary.
     */
    private void uploadRealName(String name, String cardNo) {
        try {
            // The outer try covers only exceptions raised while issuing the request; anything
            // thrown inside the callback is caught there and shown as a generic reply-error toast.
            requestManager.realname(name, cardNo, false, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String message) {
                    try {
                        JSONObject jsonObjectMsg = new JSONObject(message);
                        boolean status = jsonObjectMsg.optBoolean("status");
                        String info = "";
                        if (status) {
                            JSONObject infoJson = new JSONObject(jsonObjectMsg.optString("info"));
                            if (!TextUtils.isEmpty(infoJson.optString("message"))) {
                                // The server's message, when present, gets two trailing spaces and
                                // precedes the result text, so "ok" becomes "ok  " followed by the
                                // adult or minor wording.
                                info = infoJson.optString("message") + "  ";
                            }
                            // Only is_adult equal to 1 counts as adult. Anything else takes the
                            // minor path, which also needs "child_msg" as a string holding JSON.
                            boolean isAdult = infoJson.optInt("is_adult") == 1;
                            SharedPreferences.Editor gameTimeSharedPreferenceEditor = mContext
                                    .getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid,
                                            Context.MODE_PRIVATE)
                                    .edit();
                            if (isAdult) {
                                // 2 marks an adult and 1 a minor; initViewRealNameVerifyEvent
                                // shows the summary for either, and only 0 shows the form.
                                gameTimeSharedPreferenceEditor.putInt("age_certification", 2);
                                showToast(info + "你已认证为成年玩家");
                            } else {
                                JSONObject childMsgJson = new JSONObject(infoJson.optString("child_msg"));
                                String msg1 = childMsgJson.optString("msg1");
                                int todayLoginTime = childMsgJson.optInt("today_login_time");
                                gameTimeSharedPreferenceEditor.putString("game_time_limit_alert_message", msg1);
                                gameTimeSharedPreferenceEditor.putInt("game_limit_time", todayLoginTime);
                                gameTimeSharedPreferenceEditor.putInt("age_certification", 1);

                                // For a minor, the stored time limit must be written before online
                                // time is updated, so the editor is applied before this call.
                                gameTimeSharedPreferenceEditor.apply();
                                GameTimeStatisticUtil.updateOnlineTime(mContext, LoginInfomayi.zhognshangUid, requestManager);

                                showToast(info + "你已认证为未成年玩家");
                            }
                            // Writes the adult edits; in the minor branch they were already
                            // applied above, so nothing new is written.
                            gameTimeSharedPreferenceEditor.apply();

                            llRealNameEditor.setVisibility(View.GONE);
                            llRealNameVerifiedInfo.setVisibility(View.VISIBLE);
                            ivRealNameTabRedDot.setVisibility(View.GONE);

                            // Keeps the first and last three characters, so "ABCDEFGHIJ" becomes
                            // "ABC***HIJ". A value shorter than three characters makes substring
                            // throw, which the callback's catch shows as the reply-error toast.
                            String cardNoMask = cardNo.substring(0, 3) + "***" + cardNo.substring(cardNo.length() - 3);
                            tvNameTabRealName.setText(name);
                            tvIdCardTabRealName.setText(cardNoMask);

                            tvRealName.setText(cardNoMask);
                            tvRealName.setClickable(false);

                            // The floating menu's red dot is refreshed only while that menu is on
                            // screen.
                            if (FloatViewManager.getFloatManager(mContext).isShowing()) {
                                FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, mContext);
                            }

                            requestManager.getUserAge(mContext, LoginInfomayi.zhognshangUid);
                        } else {
                            // On failure the server's "info" text is shown if present; otherwise
                            // the message is empty.
                            if (!TextUtils.isEmpty(jsonObjectMsg.optString("info"))) {
                                info = jsonObjectMsg.optString("info");
                            }
                            showToast(info);
                        }
                    } catch (Exception e) {
                        showToast("返回错误");
                    }
                }

                @Override
                public void onRequestError(String message) {
                    showToast("网络错误");
                }

                @Override
                public void onRequestTimeout(String message) {
                    showToast("网络超时");
                }
            });
        } catch (Exception e) {
            showToast("系统出错");
            e.printStackTrace();
        }
    }

    /**
     * Checks the phone, starts a 60-second countdown on the matching button, then requests a code
     * for the account with the device's ANDROID_ID. Each check returns only while the message
     * dialog is closed; while it is open, the checks are passed over and the request goes ahead.
     */
    private void getSmsCode(String phone, final String codeType) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (TextUtils.isEmpty(phone) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        // Only the length is checked, so any 11-character text passes, such as "12345678901".
        if (phone.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            return;
        }

        // 前端验证码倒计时显示
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // update_password drives the password tab's button and every other type drives the
                // phone tab's button; each is disabled and relabelled until onFinish enables it
                // again.
                if (codeType.equals("update_password")) {
                    btnGetSmsCodeTabPwd.setClickable(false);
                    btnGetSmsCodeTabPwd.setEnabled(false);
                    btnGetSmsCodeTabPwd.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                } else {
                    btnGetSmsCodeTabPhone.setClickable(false);
                    btnGetSmsCodeTabPhone.setEnabled(false);
                    btnGetSmsCodeTabPhone.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                if (codeType.equals("update_password")) {
                    btnGetSmsCodeTabPwd.setClickable(true);
                    btnGetSmsCodeTabPwd.setEnabled(true);
                    btnGetSmsCodeTabPwd.setText("重新获取");
                } else {
                    btnGetSmsCodeTabPhone.setClickable(true);
                    btnGetSmsCodeTabPhone.setEnabled(true);
                    btnGetSmsCodeTabPhone.setText("重新获取");
                }
            }
        };
        countDownTimer.start();

        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        requestManager.Smcode(LoginInfomayi.zhognshangAccount, phone, deviceId, codeType, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // getBoolean and getString throw when a key is missing, which lands in the
                    // catch and shows the code-fetch-failed toast.
                    if (jsonObject.getBoolean("status")) {
                        showToast("验证码发送成功");
                    } else {
                        showToast("验证码发送失败  " + jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    showToast("验证码获取失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {
                showToast("请求出错 " + message);
            }

            @Override
            public void onRequestTimeout(String message) {
                showToast("网络超时");
            }
        }, true);
    }

    /**
     * Checks, in order: phone empty, code empty, password empty, phone length 11, and password
     * length 6 to 16 inclusive. It stops at the first failure while the message dialog is closed,
     * so a 5-character password is rejected and 6 or 16 characters pass.
     */
    private void updatePassword(String phone, String sms, String password) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (TextUtils.isEmpty(phone) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(sms) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入验证码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(password) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入密码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (phone.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if ((password.length() < 6 || password.length() > 16) && tgShowActionDialog != null
                && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("密码长度为 6 到 16 位之间");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        // The password is encrypted with OutilTool.encryptByPublic before sending; findPwd takes
        // the phone, the encrypted password and then the code.
        requestManager.findPwd(mContext, phone, OutilTool.encryptByPublic(password), sms, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.optBoolean("status")) {
                        // On success "info" is an object whose "msg" is shown and the three inputs
                        // are cleared; on failure "info" is read as plain text.
                        JSONObject infoJsonObj = jsonObject.optJSONObject("info");
                        String msg = infoJsonObj.optString("msg");
                        showToast(msg);
                        etTelTabPwd.setText("");
                        etSmsCodeTabPwd.setText("");
                        etNewPwdTabPwd.setText("");
                    } else {
                        showToast(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {
                // Errors and timeouts keep the typed values so the user can retry.
                showToast("网络出错，请重试");
            }

            @Override
            public void onRequestTimeout(String message) {
                showToast("网络超时");
            }
        });
    }

    /**
     * Runs the same checks as updatePassword minus the password ones, then binds the phone to the
     * current account through Smbangding, whose argument order puts the code first.
     */
    private void bindPhone(String phone, String sms) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (TextUtils.isEmpty(phone) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(sms) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入验证码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (phone.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            return;
        }

        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        requestManager.Smbangding(sms, LoginInfomayi.zhognshangAccount, phone, deviceId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // "info" is read with getString before status is checked, so a reply without
                    // "info" lands in the catch and shows the request-error toast.
                    String info = jsonObject.getString("info");
                    if (jsonObject.getBoolean("status")) {
                        showToast(TextUtils.isEmpty(info) ? "绑定成功" : info);
                        llPhoneBindingEditor.setVisibility(View.GONE);
                        llPhoneBoundInfo.setVisibility(View.VISIBLE);
                        // Stores is_phone_bound so the password and phone tabs show their bound
                        // layouts on the next visit without waiting for getUserInfo.
                        SharedPreferences.Editor gameTimeSharedPreferenceEditor = mContext
                                .getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid,
                                        Context.MODE_PRIVATE)
                                .edit();
                        gameTimeSharedPreferenceEditor.putBoolean("is_phone_bound", true);
                        gameTimeSharedPreferenceEditor.apply();

                        // Masks to the first and last three digits, so "12345678901" becomes
                        // "123***901"; only the masked form is shown.
                        String phoneMask = phone.substring(0, 3) + "***" + phone.substring(phone.length() - 3);
                        tvPhoneTabPwd.setText(phoneMask);
                        tvTelTabPhoneBound.setText(phoneMask);

                        tvPhone.setText(phoneMask);
                        // Stops tvPhone from jumping to the phone tab again.
                        tvPhone.setClickable(false);
                    } else {
                        showToast(TextUtils.isEmpty(info) ? "绑定失败" : info);
                    }
                } catch (JSONException e) {
                    showToast("请求出错");
                }
            }

            @Override
            public void onRequestError(String message) {
                showToast("请求出错 " + message);
            }

            @Override
            public void onRequestTimeout(String message) {
                showToast("请求超时");
            }
        }, true);
    }

    /**
     * Clears all seven text inputs after the dialog closes, so a later show() starts with empty
     * fields. Views and stored flags remain, because the same instance can be shown again.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        etUserName.setText("");
        etUserIdCard.setText("");
        etTelTabPwd.setText("");
        etSmsCodeTabPwd.setText("");
        etNewPwdTabPwd.setText("");
        etTelTabPhone.setText("");
        etSmsCodeTabPhone.setText("");
    }
}
