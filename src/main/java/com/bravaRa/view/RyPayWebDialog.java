/*
 * Hosts a payment web page in a WebView and hands the method the page picks to native payment
 * flows. onCreate builds a signed query from the caller's order map, loads it, and exposes JsAObj
 * to page scripts as "android". Calls from the page hop to the UI thread and reach openPay.
 * openPay dispatches either to PayPresenter or to one of two mini-program flows, and both of those
 * first register the order through RequestManager. Results in these paths go to
 * TgPlatFormListener.payCallback, where 1 means mini-program result "00" and 2 covers failures and
 * cancels, while failed page loads are retried on fallback hosts from DomainConfig, tracked by
 * retryDomainIndex.
 */
package com.bravaRa.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;
import com.soldano.report.ReportData;
import com.soldano.wxminpay.ResponseParams;
import com.soldano.wxminpay.RyPayMinProgramPlugin;
import com.soldano.wxminpay.RyReceivePayResult;
import com.bravaRa.view.com.PayWebDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.bravaRa.view.com.dialog.ry_hxmayi_SdkDialog_logout;
import com.bravaRa.view.imview.RyPayView;
import com.bravaRa.view.presenter.PayPresenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pay page and serves as the RyPayView for PayPresenter; the dialog closes through the
 * close button, the back-key confirm, a page call or the payment dispatch.
 */
public class RyPayWebDialog extends RyBaseDialog<RyPayView,PayPresenter> implements RyPayView {

    private CornersWebView webView;
    private LinearLayout zapaywebView_loadingLinear;
    /**
     * Supplied by the caller and reused for payRegist in both mini-program flows; it is also
     * passed on to PayPresenter.singalPay.
     */
    private RequestManager mRequestManager;
    /**
     * Caller's order data; onCreate turns it into query parameters, and payMyWXMin reads its
     * gameOrder again after the page has chosen a method.
     */
    private HashMap<String, String> info;
    private TgPlatFormListener tgPlatFormListener;
    private ImageView ivClose;
    /**
     * Cast to Activity in every JsAObj method, so the dialog must be built with an Activity
     * context or the bridge calls throw ClassCastException.
     */
    private Context mContext;
    /**
     * Created on the first back press and reused afterwards, so its listener is bound only once.
     */
    private SdkDialog_Type closeDialog;
    /**
     * Set in createPresenter; openPay needs it to be non-null when it calls singalPay.
     */
    private PayPresenter payPresenter;

    /**
     * Index into DomainConfig's domain list of the next fallback host. Both error handlers share
     * it, and it is reset to 0 only when a failure happens on OutilString.BASE_DOMAIN.
     */
    private int retryDomainIndex = 0;

    /**
     * Only stores the arguments; the views and the page load are set up in onCreate.
     */
    public RyPayWebDialog(Context context, RequestManager mRequestManager, HashMap<String, String> info
            , TgPlatFormListener tgPlatFormListener) {
        super(context);
        mContext = context;
        this.mRequestManager = mRequestManager;
        this.info = info;
        this.tgPlatFormListener = tgPlatFormListener;
    }

    /**
     * Resolves theme, layout and views by resource name, wires both WebView clients, then loads
     * the pay page with the signed order query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not close the dialog, so leaving goes through the close button, the
        // back key or a page call.
        this.setCanceledOnTouchOutside(false);
        getContext().setTheme(OutilTool.getIdByName("ry_PAYDialog", "style", mContext));
        setContentView(OutilTool.getIdByName("ry_pay_dialog", "layout", mContext));

        webView = (CornersWebView) findViewById(OutilTool.getIdByName("zspaywebView", "id", mContext));
        zapaywebView_loadingLinear = (LinearLayout) findViewById(OutilTool.getIdByName("zapaywebView_loadingLinear", "id", mContext));
        this.ivClose = (ImageView) findViewById(OutilTool.getIdByName("pay_dialog_close", "id", mContext));
        final ProgressBar bar = (ProgressBar) findViewById(OutilTool.getIdByName("myProgressBar", "id", mContext));
        // The close button dismisses the dialog and destroys the WebView without calling
        // payCallback. The back-key path differs: it reports code 2 with "支付取消".
        this.ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                webView.destroy();
            }
        });
        // The WebView stays hidden behind the loading panel until onProgressChanged reports 100.
        showLoadingView();
        webView.setWebChromeClient(new WebChromeClient() {
            // Alerts and confirms are answered at once and true is returned, so no native dialog
            // appears and a page's confirm() evaluates as accepted.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            // At 100 the WebView replaces the loading panel and the bar hides. Any lower value
            // shows the bar again, so later navigations draw progress over the visible page.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BaseZHwanCore.sendLog("Pay Web Dialog: onProgressChanged Progress: " + newProgress);
                if (newProgress == 100) {
                    showWebView();
                    bar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Only http: and https: URLs load in place. Any other scheme returns true, which stops
            // the load, and nothing here opens it elsewhere.
            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String url) {
                BaseZHwanCore.sendLog("Pay Web Dialog: shouldOverrideUrlLoading URL: "+url);
                if(!url.startsWith("http:")&&!url.startsWith("https:")){
                    BaseZHwanCore.sendLog("Pay Web Dialog: shouldOverrideUrlLoading true");
                    return true;
                }else{
                    BaseZHwanCore.sendLog("Pay Web Dialog: shouldOverrideUrlLoading false");
                    return false;
                }
            }

            // After each page finishes, defines a testapi function that calls PAGE.finish() and
            // binds it to clicks on #cancel through $. This takes effect only on pages that define
            // both $ and PAGE.
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.loadUrl("javascript:function testapi(){"
                        + "PAGE.finish()" + "}"
                        + "$('#cancel').bind('click',function(){"
                        + "testapi()" + "})");
                BaseZHwanCore.sendLog("Pay Web Dialog: onPageFinished URL: "+url);
            }

            // The base handler runs first. Then the same host failover as onReceivedError replaces
            // the failing host with a fallback from DomainConfig.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.e("zss","onReceivedSslError, ErrorHandler: "+handler+", SslError: "+error);

                // No failover happens when DomainConfig returns null or an empty list.
                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0){
                    // getUrl is null before the first page has loaded, so the URL carried by the
                    // error is used instead.
                    String currentUrl = view.getUrl() != null ? view.getUrl() : error.getUrl();   // 首页未载入时为出错地址
                    // A failure on the base domain restarts the chain. Example with domains [A, B,
                    // C]: load on A, index 1; an A failure swaps A for B, index 2; a B failure
                    // swaps B for C, index 3; a C failure stops, since 3 is not less than 3.
                    if (currentUrl.contains(OutilString.BASE_DOMAIN)){
                        retryDomainIndex = 0;
                        Log.e("zss","切域名 domains["+retryDomainIndex+"] = "+domains[retryDomainIndex]);
                        String replaceUrl = currentUrl.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        webView.loadUrl(replaceUrl);
                        retryDomainIndex++;
                    }else if (retryDomainIndex < domains.length){
                        for (String domain: domains) {
                            if (currentUrl.contains(domain)){
                                Log.e("zss","切域名 domains["+retryDomainIndex+"] = "+domains[retryDomainIndex]);
                                String replaceUrl = currentUrl.replace(domain, domains[retryDomainIndex]);
                                webView.loadUrl(replaceUrl);
                                retryDomainIndex++;
                                break;
                            }
                        }
                    }
                }
            }

            // Step for step the same failover as onReceivedSslError, with failingUrl used when the
            // view has no URL yet. Both handlers advance one shared retryDomainIndex, so a mix of
            // SSL and load errors walks a single list.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                Log.e("zss","onReceivedError, ERROR_CODE: "+errorCode+", Description: "+description+", URL: "+failingUrl);

                super.onReceivedError(view, errorCode, description, failingUrl);

                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0){
                    String currentUrl = view.getUrl() != null ? view.getUrl() : failingUrl;   // 首页未载入时为出错地址
                    if (currentUrl.contains(OutilString.BASE_DOMAIN)){
                        retryDomainIndex = 0;
                        Log.e("zss","切域名 domains["+retryDomainIndex+"] = "+domains[retryDomainIndex]);
                        String replaceUrl = currentUrl.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        webView.loadUrl(replaceUrl);
                        retryDomainIndex++;
                    }else if (retryDomainIndex < domains.length){
                        for (String domain: domains) {
                            if (currentUrl.contains(domain)){
                                Log.e("zss","切域名 domains["+retryDomainIndex+"] = "+domains[retryDomainIndex]);
                                String replaceUrl = currentUrl.replace(domain, domains[retryDomainIndex]);
                                webView.loadUrl(replaceUrl);
                                retryDomainIndex++;
                                break;
                            }
                        }
                    }
                }

            }
        });
        // JavaScript must stay enabled for the injected testapi script and for the "android"
        // bridge to run.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);

        // With LOAD_NO_CACHE and clearCache(false), which clears the in-memory cache but keeps
        // disk files, each open fetches the pay page afresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.clearCache(false);
        RequestParams params = new RequestParams();
        params.put("server", info.get("server"));
        params.put("game", info.get("game"));
        // "#", "?" and "&" are percent-encoded by hand so a role name cannot end the query or
        // split a parameter; "A&B#1" becomes "A%26B%231". info must hold rolename, pdata and
        // goodName, or these replace calls throw NullPointerException.
        params.put("role", info.get("rolename").replace("#", "%23").replace("?", "%3F").
                replace("&", "%26"));
        // Only "&" is encoded in pdata; a "#" or "?" in it reaches the URL unchanged.
        params.put("pdata", info.get("pdata").replace("&", "%26"));
        // Several query names differ from their info keys: goodsId→goodsid, roleid→role_id,
        // goodName→goodsName and pext→ext.
        params.put("goodsid", info.get("goodsId"));
        params.put("lid", info.get("lid"));
        params.put("pid", info.get("pid"));
        params.put("uid", info.get("uid"));
        params.put("vipLevel", info.get("vipLevel"));
        params.put("payType", "1");
        params.put("areaid", info.get("areaid"));
        params.put("role_id", info.get("roleid"));
        params.put("atype", info.get("atype"));
        params.put("userIP", info.get("userIP"));
        params.put("roleLevel", info.get("roleLevel"));
        params.put("goodsNum", info.get("goodsNum"));
        params.put("goodsName", info.get("goodName").replace("#", "%23").replace("?", "%3F").
                replace("&", "%26"));
        params.put("payName", info.get("payName"));
        params.put("ext", info.get("pext"));
        params.put("pkid", info.get("pkid"));
        params.put("token", info.get("token"));
        params.put("money", info.get("money"));
        params.put("gameOrder", info.get("gameOrder"));
        params.put("pcid", info.get("pcid"));
        params.put("account", info.get("account"));
        params.put("aid", info.get("aid"));
        params.put("cid", info.get("cid"));
        params.put("osid", "1");
        params.put("mac", info.get("mac"));
        params.put("test11", "1");
        params.put("appid", ZsPlatform.init.getAppid());

        // MD5 over uid, token, gameOrder and money concatenated in that order, plus a fixed
        // suffix. It uses the raw info values, not the encoded ones, so changing any of them or
        // their order changes the sign.
        params.put("sign", RequestManager.getMd5(info.get("uid") + info.get("token") + info.get("gameOrder") +
                info.get("money") + "PAY_SIGN_KEY_PLACEHOLDER"));
        params.put("tourist_pay_type", GameTimeStatisticUtil.antiAddictionPayType);
        // The params' string form follows "?" and is appended to OutilString.PAY_TYPE_SWITCH to
        // form the page URL.
        String url = "?" + params.toString();
        String webUrl = OutilString.PAY_TYPE_SWITCH + url;
        BaseZHwanCore.sendLog("发起支付请求：" + webUrl);
        webView.loadUrl(webUrl);
        // Page scripts reach JsAObj under the name android, which is how the page starts or closes
        // a payment.
        webView.addJavascriptInterface(new JsAObj(), "android");
    }

    /**
     * Also keeps the presenter in payPresenter, which openPay uses for payment types that are not
     * mini-program types.
     */
    @Override
    protected PayPresenter createPresenter() {
        payPresenter = new PayPresenter(this, mContext);
        return payPresenter;
    }

    /**
     * Flattens the page's JSON into a string map, closes this dialog, then routes on payName. Any
     * value other than "11", "99" or "23" goes to PayPresenter.singalPay, including a missing
     * name, which optString returns as "". Those three need com.tencent.mm installed and INTERNET
     * granted. "11" then goes to ipaynowWXMin, while "99" and "23" go to payMyWXMin.
     */
    private void openPay(String jsonStr) {
        String payName = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            HashMap<String, String> payInfo = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            String key = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                // optString turns nested objects or arrays into their JSON text, so payInfo holds
                // only top-level keys as strings.
                payInfo.put(key, jsonObject.optString(key));
            }
            payName = jsonObject.optString("payName");

            // Closed before dispatch, so the pay page is gone whichever branch below runs,
            // including the failure branches.
            dismiss();

            if (!"11".equals(payName) && !"99".equals(payName) && !"23".equals(payName)) {
                payPresenter.singalPay(mContext, payInfo, tgPlatFormListener, mRequestManager);

            } else if (!PayWebDialog.checkAppInstalled(mContext, "com.tencent.mm")) {
                OutilTool.showTost_zs(mContext, "需要安装微信");
                tgPlatFormListener.payCallback(2, new Bundle());

            } else if (mContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {

                // Reached only when INTERNET is not granted; as a normal permission, that means
                // the manifest does not declare it.
                System.out.println("请添加网络访问权限");
                OutilTool.showTost_zs(mContext, "请确保网络链接正常");
                tgPlatFormListener.payCallback(2, new Bundle());

            } else {
                if ("11".equals(payName)) {
                    ipaynowWXMin(payInfo);
                } else {
                    payMyWXMin(payInfo);  // 我的微信小程序支付
                }
            }

        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, before dismiss runs, so on malformed
            // JSON the pay page stays open while code 2 is reported.
            e.printStackTrace();
            BaseZHwanCore.sendLog(e.getMessage());
            OutilTool.showTost_zs(mContext, "网络请求错误，请重试");
            tgPlatFormListener.payCallback(2, new Bundle());
        }
    }

    /**
     * Registers the order with payRegist. A true status opens RyWXMinPayDialog with the response's
     * "info" string; otherwise showPayErrorDialog shows the refusal.
     */
    private void ipaynowWXMin(final HashMap<String, String> payInfo) {
        mRequestManager.payRegist(payInfo, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws when status is missing or not a boolean, and so does
                    // showPayErrorDialog when "info" is absent; both land in the catch and report
                    // code 2 with "支付失败".
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        new RyWXMinPayDialog(mContext, payInfo, jsonObject.optString("info"), tgPlatFormListener).show();
                    } else {
                        showPayErrorDialog(jsonObject);
                    }
                } catch (JSONException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "支付失败");
                    tgPlatFormListener.payCallback(2, bundle);
                }
            }

            @Override
            public void onRequestError(String result) {
                // Network errors and timeouts show a toast with the raw result and report code 2
                // with an empty bundle.
                OutilTool.showTost_zs(mContext, "网络错误" + result);
                tgPlatFormListener.payCallback(2, new Bundle());

            }

            @Override
            public void onRequestTimeout(String result) {
                OutilTool.showTost_zs(mContext, "网络请求超时" + result);
                tgPlatFormListener.payCallback(2, new Bundle());

            }
        }, true);
    }

    /**
     * Shows the server's "info" text in a logout-style dialog and throws JSONException when "info"
     * is absent, which both callers catch.
     */
    private void showPayErrorDialog(JSONObject jsonObject) throws JSONException {
        final String debuginfo = jsonObject.getString("info");
        // Only an exact match of the login-expired text switches the button to "去登录" and enables
        // the logout route below.
        final boolean isLogout = "登录信息已过期，请重新登录".equals(debuginfo);
        ry_hxmayi_SdkDialog_logout dialog_logout = new ry_hxmayi_SdkDialog_logout(mContext,
                new TgSdkResultListener() {
                    @Override
                    public void onCallback(int result, Bundle args) {
                        BaseZHwanCore.sendLog(debuginfo + "");
                        Bundle bundle = new Bundle();
                        bundle.putString("errorMessage", debuginfo);
                        // Result 1 on a login-expired message calls LoginOutCallback(1); every
                        // other combination reports payCallback(2) with the server text as
                        // errorMessage.
                        if (isLogout && result == 1) {
                            tgPlatFormListener.LoginOutCallback(1, bundle);
                        } else {
                            tgPlatFormListener.payCallback(2, bundle);
                        }
                    }
                },
                true,
                "充值限制",
                debuginfo,
                isLogout ? "去登录" : "确定",
                isLogout);
        if (!dialog_logout.isShowing()) {
            dialog_logout.show();
        }
    }

    /**
     * The loading panel and the WebView are toggled as a pair, so only one of them is visible at a
     * time.
     */
    private void showLoadingView() {
        zapaywebView_loadingLinear.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showWebView() {
        zapaywebView_loadingLinear.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Bridge for page scripts. Its methods are invoked off the UI thread, so each posts its work
     * with runOnUiThread before touching dialogs or views.
     */
    public class JsAObj {
        /**
         * Starts a payment from the page's JSON.
         */
        @JavascriptInterface
        public void fromWebOpenPay(final int code, String data, final String jsonStr) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseZHwanCore.sendLog("fromWebOpenPay:code=" + code + "\n" + "fromWebOpenPay:jsonStr=" + jsonStr);
                    // Only code 1 starts a payment; other codes are only logged.
                    if (code == 1) {
                        // Turns HTML-escaped "&amp;" back into "&" before parsing, so
                        // "a=1&amp;b=2" inside the JSON becomes "a=1&b=2".
                        String newStr = jsonStr.replace("&amp;", "&");
                        openPay(newStr);
                    }
                }
            });
        }

        /**
         * Logs on the bridge thread, then on the UI thread closes the dialog and reports
         * payCallback(2) with an empty bundle, whatever the code.
         */
        @JavascriptInterface
        public void fromWebClose(final int code, String data) {
            BaseZHwanCore.sendLog("fromWebClose:code=" + code + "\ndata=" + data);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    Bundle bundle = new Bundle();
                    tgPlatFormListener.payCallback(2, bundle);
                }
            });
        }

        /**
         * Closes the dialog without reporting any result to the listener.
         */
        @JavascriptInterface
        public void dismissDialog() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    /**
     * Registers the order, then starts a mini-program payment through RyPayMinProgramPlugin with
     * the appid, userName, path and miniprogramType from the response's "info" object plus this
     * dialog's gameOrder. The plugin's result callback turns respCode into a log line and a
     * payCallback code, and may send a payment report.
     */
    private void payMyWXMin(final HashMap<String, String> payInfo) {
        mRequestManager.payRegist(payInfo, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        // This local info shadows the field, hence RyPayWebDialog.this.info for
                        // gameOrder below. getJSONObject throws when "info" is missing or not an
                        // object, ending in code 2 through the catch.
                        JSONObject info = jsonObject.getJSONObject("info");
                        String appId = info.optString("appid");
                        String userName = info.optString("userName");
                        String path = info.optString("path");
                        // optInt yields 0 when miniprogramType is missing or not a number.
                        int miniProgramType = info.optInt("miniprogramType");
                        Bundle bundle = new Bundle();
                        bundle.putString("appId", appId);
                        bundle.putString("userName", userName);
                        bundle.putString("path", path);
                        bundle.putString("gameOrder", RyPayWebDialog.this.info.get("gameOrder"));
                        bundle.putInt("miniProgramType", miniProgramType);
                        // The result receiver must be set before pay(bundle) so the plugin has
                        // somewhere to deliver the outcome.
                        RyPayMinProgramPlugin.getInstance().init(mContext).setCallResultReceiver(new RyReceivePayResult() {
                            /**
                             * 支付结束返回
                             *
                             * @param responseParams 支付信息
                             */
                            @Override
                            public void onPayTransResult(ResponseParams responseParams) {
                                int code = 2;
                                RyPayWebDialog.this.dismiss();
                                String respCode = responseParams.respCode;
                                String errorCode = responseParams.errorCode;
                                String respMsg = responseParams.respMsg;
                                StringBuilder rs = new StringBuilder();
                                byte resultType = -1;
                                // 1536 to 1539 are the String hash codes of "00" to "03" (for
                                // "00": 48*31+48 = 1536), and equals confirms each match. Mapping:
                                // "00"→0 success, "02"→1 cancel, "01"→2 failure, "03"→3 unknown;
                                // any other code keeps -1. respCode must be non-null, or hashCode
                                // throws.
                                switch(respCode.hashCode()) {
                                    case 1536:
                                        if (respCode.equals("00")) {
                                            resultType = 0;
                                        }
                                        break;
                                    case 1537:
                                        if (respCode.equals("01")) {
                                            resultType = 2;
                                        }
                                        break;
                                    case 1538:
                                        if (respCode.equals("02")) {
                                            resultType = 1;
                                        }
                                        break;
                                    case 1539:
                                        if (respCode.equals("03")) {
                                            resultType = 3;
                                        }
                                        break;
                                }

                                // Builds only the log text. Failure adds errorCode and respMsg,
                                // unknown adds respMsg, and the default branch logs the raw
                                // respCode and respMsg.
                                switch(resultType) {
                                    case 0:
                                        rs.append("交易状态:成功");
                                        break;
                                    case 1:
                                        rs.append("交易状态:取消");
                                        break;
                                    case 2:
                                        rs.append("交易状态:失败");
                                        rs.append("\n");
                                        rs.append("错误码:");
                                        rs.append(errorCode);
                                        rs.append("原因:");
                                        rs.append(respMsg);
                                        break;
                                    case 3:
                                        rs.append("交易状态:未知");
                                        rs.append("\n");
                                        rs.append("原因:");
                                        rs.append(respMsg);
                                        break;
                                    default:
                                        rs.append("respCode=");
                                        rs.append(respCode);
                                        rs.append("\n");
                                        rs.append("respMsg=");
                                        rs.append(respMsg);
                                }
                                BaseZHwanCore.sendLog(rs.toString());

                                // Only "00" reports success (1). Cancel, failure, unknown and
                                // unrecognised codes all report 2, each with an empty bundle.
                                code = respCode.equals("00") ? 1 : 2;
                                tgPlatFormListener.payCallback(code,new Bundle());

                                // The payment report is sent only when the config file's isReport
                                // property is "1", and it is sent for any respCode, not just
                                // success.
                                Properties configpro = OutilTool.readProperties(mContext, OutilString.CONFIG_FILE);
                                if ("1".equals(configpro.getProperty("isReport"))) {
                                    new ReportData().sendReportPay(mContext, payInfo,
                                            "微信小程序-zh", RyPayWebDialog.this.info.get("gameOrder"));
                                }
                            }
                        }).pay(bundle);
                    } else {
                        showPayErrorDialog(jsonObject);
                    }
                } catch (final JSONException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "支付失败");
                    tgPlatFormListener.payCallback(2, bundle);
                }
                // Runs for every outcome of this handler, right after pay(bundle) has been started
                // or after the error has been reported.
                dismiss();
            }

            @Override
            public void onRequestError(String result) {
                OutilTool.showTost_zs(mContext, "网络错误" + result);
                tgPlatFormListener.payCallback(2, new Bundle());
                dismiss();
            }

            @Override
            public void onRequestTimeout(String result) {
                OutilTool.showTost_zs(mContext, "网络请求超时" + result);
                tgPlatFormListener.payCallback(2, new Bundle());
                dismiss();
            }
        }, true);
    }

    /**
     * Saves order details as a JrttPayBean through JrttPayDao. Any exception, including a missing
     * key or a number that will not parse, is caught and only logged, so nothing is saved.
     */
    private void saveJrttData(HashMap<String, String> params) {

        try {
            JrttPayBean bean = new JrttPayBean();
            bean.setOrderId(params.get("gameOrder"));
            bean.setGoodDes(params.get("goods"));
            bean.setGoodName(params.get("goodsName"));
            bean.setGoodId(params.get("goodsId"));
            // goodsNum must parse as an int.
            bean.setGoodNum(Integer.parseInt(params.get("goodsNum")));
            bean.setPayType("微信小程序-zh");
            // money must be a whole number, optionally followed by ".00": "6.00" becomes 6, while
            // "6.50" throws NumberFormatException.
            bean.setMoney(Integer.parseInt(params.get("money").replace(".00", "")));

            JrttPayDao jrttPayDao = new JrttPayDao(mContext);
            jrttPayDao.saveJrttPayData(bean);
        } catch (Exception e) {
            BaseZHwanCore.sendLog("保存支付信息发生异常");
        }
    }

    /**
     * The first Back press (repeat count 0) shows the confirm dialog and returns true, so Back
     * never closes the pay page directly. Key repeats and other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (closeDialog == null) {
                closeDialog = new SdkDialog_Type(mContext, new TgSdkResultListener() {
                    @Override
                    public void onCallback(int code, Bundle args) {
                        // Only code 2 from the confirm dialog cancels. It closes both dialogs,
                        // adds "支付取消" to the bundle and reports payCallback(2), then destroys the
                        // WebView; any other code leaves the pay page open.
                        if (code == 2) {
                            closeDialog.dismiss();
                            args.putString("errorMessage", "支付取消");
                            tgPlatFormListener.payCallback(2, args);
                            RyPayWebDialog.this.dismiss();
                            webView.destroy();
                        }
                    }
                }, "未成功支付，是否取消此次充值？", "取消", "确定");
            }
            closeDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
