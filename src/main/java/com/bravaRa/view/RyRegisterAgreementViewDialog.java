/*
 * Shows a remote registration agreement in a WebView inside a dialog and reports the user's choice
 * through a result listener. onCreate sets the theme, inflates the layout and calls initView,
 * which binds the views, wires the buttons, configures the WebView and builds the agreement URL
 * from the init bean and a configured agreement type. The isError flag is shared between the two
 * WebView clients: the WebViewClient sets it on a load error, and the WebChromeClient reads it
 * when progress reaches 100. Depending on that check, exactly one of three frames is shown:
 * loading, page or failure.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

/**
 * Shows the registration agreement page in a WebView. Accept reports onSuccess to the listener;
 * back or cancel reports onFailure. The login-view callbacks below are left empty.
 */
public class RyRegisterAgreementViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    private View rootView;
    private Context context;
    private ZSResultListener zeListener;
    Button btn_register_submit;
    Button regist_agreement_load_again;
    WebView regist_agreement_text_webview;
    private FrameLayout zapaywebView_loadingLinear;
    private FrameLayout register_agreement_load_fail;
    private FrameLayout zapaywebView_layout;
    /**
     * Set only by onReceivedError and cleared only by the retry button, so an error stays recorded
     * until the user retries.
     */
    private boolean isError = false;
    private InitBeanmayi init;
    /**
     * The listener is called without a null check on back, cancel and accept, so it must be
     * non-null. View lookups wait for onCreate because no content view exists yet.
     */
    public RyRegisterAgreementViewDialog(Context context,ZSResultListener mListener,InitBeanmayi init) {
        super(context);
        this.context = context;
        this.zeListener = mListener;
        this.init = init;
    }
    private RyLoginPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme, layout and every view id are looked up by name and type in the host package,
        // so those names must exist there exactly as written.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        rootView = View.inflate(context, OutilTool.getIdByName("ry_register_agreemment_text_layout", "layout", context.getPackageName(), context), null);
        setContentView(rootView);
        // initView must run after setContentView, because its findViewById calls search the
        // inflated root.
        initView();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    public void initView() {

        ImageView iv_back = (ImageView) findViewById(OutilTool.getIdByName("iv_back", "id", context.getPackageName(), context));
        btn_register_submit = (Button) findViewById(OutilTool.getIdByName("btn_register_agreemment", "id", context.getPackageName(), context));
        regist_agreement_load_again = (Button) findViewById(OutilTool.getIdByName("regist_agreement_load_again", "id", context.getPackageName(), context));
        regist_agreement_text_webview = (WebView) findViewById(OutilTool.getIdByName("zspaywebView", "id", context.getPackageName(), context));
        zapaywebView_loadingLinear = (FrameLayout) findViewById(OutilTool.getIdByName("zapaywebView_loadingLinear", "id", context.getPackageName(), context));
        register_agreement_load_fail = (FrameLayout) findViewById(OutilTool.getIdByName("register_agreement_load_fail", "id", context.getPackageName(), context));
        zapaywebView_layout = (FrameLayout) findViewById(OutilTool.getIdByName("zapaywebView_layout", "id", context.getPackageName(), context));

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed, which destroys the WebView, before failure is reported
                // with an empty message.
                dismiss();
                zeListener.onFailure("");

            }
        });

        btn_register_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting reports success with an empty Bundle, so the agreement page itself
                // returns no data.
                dismiss();
                zeListener.onSuccess(new Bundle());

            }
        });

        regist_agreement_load_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag before reload lets a successful retry reach showWebView.
                // Without this, the old error would keep the failure frame up after a good load.
                isError = false;
                regist_agreement_text_webview.reload();

            }
        });

        // The loading frame covers the WebView until the first progress report reaches 100.
        showLoadingView();
        regist_agreement_text_webview.getSettings().setJavaScriptEnabled(true);
        regist_agreement_text_webview.getSettings().setSupportZoom(true);
        regist_agreement_text_webview.getSettings().setBuiltInZoomControls(true);
        regist_agreement_text_webview.getSettings().setUseWideViewPort(true);
        regist_agreement_text_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        regist_agreement_text_webview.getSettings().setLoadWithOverviewMode(true);
        regist_agreement_text_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓冲的模式
        // Alerts and confirms are accepted without any UI, so a page's confirm() always resolves
        // as true.
        regist_agreement_text_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, progress 40 shows the loading frame, 100 with no error shows the
                // page, and 100 after onReceivedError shows the failure frame.
                if (newProgress == 100) {
                    if (!isError) {
                        showWebView();
                    } else {
                        showfaillayout();
                    }
                } else {
                    showLoadingView();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        regist_agreement_text_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL beginning with "http", https included, returns false and loads inside
                // this WebView. Any other scheme returns true and is not loaded at all.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false;
                } else {
                    return true;
                }
            }

            //网页加载报错的时候调用
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the flag is recorded here; the frame switch waits until onProgressChanged
                // reports 100.
                isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView webView, final String s) {

            }
        });

        // When the config file has no registerType entry, "2" is used. The value is sent as the
        // agreement_type query parameter.
        String registerType = OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("registerType","2");

        BaseZHwanCore.sendLog("registerType = ", registerType);

        // A test value of 1 selects the test endpoint, and any other value selects the production
        // endpoint. Only the production URL is logged. Both URLs carry the same query, with osid
        // fixed at 1.
        if(1 == init.getTest()){

            regist_agreement_text_webview.loadUrl(OutilString.ApiGetRegisterAgreementUrltest + "?gid=" + init.getGameid() + "&appid=" + init.getAppid() + "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&osid=1" + "&pid=" + init.getplatform()+"&agreement_type="+registerType);

        }else {

            regist_agreement_text_webview.loadUrl(OutilString.ApiGetRegisterAgreementUrl + "?gid=" + init.getGameid() + "&appid=" + init.getAppid() + "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&osid=1" + "&pid=" + init.getplatform()+"&agreement_type="+registerType);
            BaseZHwanCore.sendLog(OutilString.ApiGetRegisterAgreementUrl + "?gid=" + init.getGameid() + "&appid=" + init.getAppid() + "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&osid=1" + "&pid=" + init.getplatform()+"&agreement_type="+registerType);

        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count must be 0, so holding back fires only once. Returning true consumes the
        // key, so the base dialog's own back handling does not also run. onFailure is reported
        // even if the dialog was no longer showing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (this.isShowing()) {
                this.dismiss();
            }
            zeListener.onFailure("");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    //正在加载
    private void showLoadingView() {
        // Each of the three show methods makes exactly one frame VISIBLE and sets the other two to
        // GONE.
        zapaywebView_loadingLinear.setVisibility(View.VISIBLE);
        zapaywebView_layout.setVisibility(View.GONE);
        register_agreement_load_fail.setVisibility(View.GONE);
    }
    //加载页面显示
    private void showWebView() {
        zapaywebView_loadingLinear.setVisibility(View.GONE);
        register_agreement_load_fail.setVisibility(View.GONE);
        zapaywebView_layout.setVisibility(View.VISIBLE);
    }
    //加载页面失败
    private void showfaillayout(){
        zapaywebView_loadingLinear.setVisibility(View.GONE);
        zapaywebView_layout.setVisibility(View.GONE);
        register_agreement_load_fail.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The WebView is cleared and destroyed before the base dismiss. Back, cancel and accept
        // all call dismiss before notifying the listener.
        regist_agreement_text_webview.removeAllViews();
        regist_agreement_text_webview.destroy();
        super.dismiss();
    }

    /**
     * Not part of the login-view interface; it ignores the account and password it is given.
     */
    public void userRegister(String account, String password) {

    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    @Override
    public void registOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {

    }

    @Override
    public void loginOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener tgPlatFormListener, Bundle bundle, String account, String password) {

    }

    /**
     * Presenter failures are ignored here; load failures reach the user only through the failure
     * frame driven by isError.
     */
    @Override
    public void setOnfailture(int code, String msg) {

    }
}
