/*
 * Shows a web page inside a dialog with loading, page and failure panels, and exposes a JavaScript
 * bridge named "android" to the page. Callers construct it, call setWebUrl, then show; on first
 * show onCreate inflates the layout and initView wires the views, settings and clients, and show
 * then sets the title and loads the URL. Progress callbacks switch between the three panels using
 * the isError flag that load errors set. Bridge methods run on the WebView's own thread and post
 * UI work through the context cast to Activity, so the context must be an Activity. dismiss
 * notifies the listener with null and destroys the WebView.
 */
package com.bravaRa.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.utils.SystemUtils;
import com.bravaRa.view.com.RyComDialog;
import com.bravaRa.view.com.RyShowActionDialog;

public class RyWebViewDialog extends RyComDialog {

    private  Context  context;

    private String webUrl;

    private String title;

    private View rootView;

    private CornersWebView webview;

    private FrameLayout flLoadingLinear;

    private FrameLayout flViewLayout, flLoad_fail;
    private Button btnLoadAgain;
    /**
     * Set by onReceivedError and cleared only by the load-again button; read when progress reaches
     * 100 to choose the failure panel over the page.
     */
    private boolean isError = false;

    private TextView tvRef ;
    private TextView tvTitle;
    private ZSResultListener listener;
    private RyShowActionDialog tgShowActionDialog;

    public RyWebViewDialog(Context context) {
        super(context);
        this.context=context;
    }

    public RyWebViewDialog(Context context, ZSResultListener listener) {
        super(context);
        this.context=context;
        this.listener=listener;
    }

    /**
     * Style and layout ids are resolved by name from the host package; initView must follow
     * setContentView because it finds its views inside rootView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext()
                .setTheme(
                        OutilTool.getIdByName(
                                "ry_style_dialog",
                                "style",
                                context.getPackageName(),
                                context));

        rootView = View.inflate(context,
                OutilTool.getIdByName(
                        "ry_webview_layout",
                        "layout",
                        context.getPackageName(),
                        context), null);
        setContentView(rootView);
        initView();
    }

    /**
     * Only stores the values; they are applied in show, so this must be called before show to take
     * effect.
     */
    public void setWebUrl(String webUrl,String title) {
        this.webUrl = webUrl;
        this.title = title;
    }


    @SuppressLint({"JavascriptInterface", "ResourceType"})
    public void initView() {
        ImageView ivBack = findViewById(OutilTool.getIdByName(
                "iv_back",
                "id",
                context.getPackageName(),
                context));
        btnLoadAgain = (Button) findViewById(OutilTool.getIdByName(
                "regist_agreement_load_again",
                "id",
                context.getPackageName(),
                context));
        webview = ((CornersWebView) findViewById(OutilTool.getIdByName(
                "zspaywebView",
                "id",
                context.getPackageName(),
                context)));
        flLoadingLinear = ((FrameLayout) findViewById(OutilTool.getIdByName(
                "zapaywebView_loadingLinear",
                "id",
                context.getPackageName(),
                context)));
        flLoad_fail = ((FrameLayout) findViewById(OutilTool.getIdByName(
                "register_agreement_load_fail",
                "id",
                context.getPackageName(),
                context)));
        flViewLayout = ((FrameLayout) findViewById(OutilTool.getIdByName(
                "zapaywebView_layout",
                "id",
                context.getPackageName(),
                context)));
        tvTitle = ((TextView) findViewById(OutilTool.getIdByName(
                "tv_title",
                "id",
                context.getPackageName(),
                context)));
        tvRef = ((TextView) findViewById(OutilTool.getIdByName(
                "tv_ref",
                "id",
                context.getPackageName(),
                context)));
        // The refresh text is hidden, although its click handler is still attached below.
        tvRef.setVisibility(View.GONE);
        btnLoadAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag before reloading lets a successful retry show the page instead
                // of the failure panel when progress reaches 100.
                isError = false;
                webview.reload();
            }
        });

        // The dialog starts on the loading panel until the first progress callback.
        this.showLoadingView();
        WebSettings localWebSettings = this.webview.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setSupportZoom(true);
        localWebSettings.setBuiltInZoomControls(true); //support zoom
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webview.setWebChromeClient(new WebChromeClient() {
            // Alerts and confirms are accepted with no UI, and returning true stops the WebView
            // from showing its own dialog; a page's confirm() therefore always receives true.
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                result.confirm();
                return true;
            }

            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                result.confirm();
                return true;
            }

            // Any progress below 100 shows loading; at 100 the flag decides. Example: a failed
            // load calls onReceivedError, isError becomes true, progress reaches 100 and the
            // failure panel appears.
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    if (isError) {
                        showfaillayout();
                    } else {
                        showWebView();
                    }
                } else {
                    showLoadingView();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        this.webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webView,
                                                    String url) {
                BaseZHwanCore.sendLog("Loading: " + url);
                if (!url.startsWith("http")
                        && !url.startsWith("https")) {
                    if (url.startsWith("mqqwpa://") || url.startsWith("mqqapi://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }
                    return true;
                }
                return false;
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onPageFinished(WebView webView, String url) {
            }
        });
        // Page scripts reach the inner class's annotated methods as window.android.
        this.webview.addJavascriptInterface(
                new DemoJavaScriptInterface(), "android");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RyWebViewDialog.this.isShowing()) {
                    RyWebViewDialog.this.dismiss();
                }
            }
        });
        tvRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webview.reload();
            }
        });
    }

    @Override
    public void show() {
        // super.show() must come first because on the first show it runs onCreate, which creates
        // tvTitle and webview; a null or empty title shows as empty text.
        super.show();
        tvTitle.setText(TextUtils.isEmpty(title)?"":title);
        webview.loadUrl(webUrl);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is consumed and closes the dialog; repeated key events from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (RyWebViewDialog.this.isShowing()) {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of the three panel helpers makes exactly one of loading, page or failure visible and
     * hides the other two.
     */
    private void showLoadingView() {
        flLoadingLinear.setVisibility(View.VISIBLE);
        flViewLayout.setVisibility(View.GONE);
        flLoad_fail.setVisibility(View.GONE);
    }

    private void showWebView() {
        flLoadingLinear.setVisibility(View.GONE);
        flLoad_fail.setVisibility(View.GONE);
        flViewLayout.setVisibility(View.VISIBLE);
    }

    private void showfaillayout() {
        flLoadingLinear.setVisibility(View.GONE);
        flViewLayout.setVisibility(View.GONE);
        flLoad_fail.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // Every dismissal, whether from the back icon, back key or a bridge call, notifies the
        // listener with null, and the WebView is then destroyed.
        super.dismiss();
        if (listener!=null){
            listener.onSuccess(null);
        }
        webview.removeAllViews();
        webview.destroy();
    }

    final class DemoJavaScriptInterface {

        @JavascriptInterface
        public void reload() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(webUrl)) {
                        webview.loadUrl(webUrl);
                        webview.reload();
                    }
                }
            });
        }



        /**
         * 跳转到腾讯QQ
         */
        @JavascriptInterface
        public void fromWebOpenQQ(final String qqNumber) {
            BaseZHwanCore.sendLog("fromWebOpenQQ:qqNumber=" + qqNumber);
            SystemUtils.openQQ(context, qqNumber);
        }

        /**
         * 返回到上一页
         */
        @JavascriptInterface
        public void fromWebGoBack(final int code,final String data) {
            BaseZHwanCore.sendLog("fromWebGoBack:code=" + code + "\ndata=" + data);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Navigates back within the WebView history when possible; otherwise closes
                    // the whole dialog.
                    if (webview != null && webview.canGoBack()) {
                        BaseZHwanCore.sendLog("goback");
                        webview.goBack();
                    } else {
                        RyWebViewDialog.this.dismiss();
                        BaseZHwanCore.sendLog("dismiss");
                    }
                }
            });
        }


        /**
         * 隐藏webview
         */
        @JavascriptInterface
        public void fromWebClose(final int code,final String data) {
            BaseZHwanCore.sendLog("fromWebClose:code=" + code + "\ndata=" + data);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }

        /**
         * 从网页触发关闭整个Dialog的事件
         */
        @JavascriptInterface
        public void fromWebDismiss() {
            BaseZHwanCore.sendLog("FromWebDismiss()");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RyWebViewDialog.this.dismiss();
                }
            });
        }

        /**
         * 复制文本到剪切板
         */
        @JavascriptInterface
        public void fromWebCopy(final int code,final String data) {
            BaseZHwanCore.sendLog("fromWebCopy:code=" + code + "\ndata=" + data);
            // Null or empty text is ignored, so the clipboard is left unchanged.
            if(!TextUtils.isEmpty(data)){
                SystemUtils.copyTextToBoard(context, data);
            }
        }


        @JavascriptInterface
        public void fromWebOperation(final int code, final String data){
            BaseZHwanCore.sendLog("fromWebOperation:code=" + code + "\ndata=" + data);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only WEB_OP_READ (1) notifies the listener with null while the dialog stays
                    // open; any other code is just logged.
                    if(code == WEB_OP_READ){
                        if (listener!=null){
                            listener.onSuccess(null);
                        }
                    }
                }
            });

        }

        /**
         * 加入QQ群
         *
         * @param key 前腾讯给的免费的加群链接的key
         */
        @JavascriptInterface
        public boolean joinQQGroup(String key) {
            // Runs on the bridge thread and returns its boolean straight to the calling script.
            return SystemUtils.joinQQGroup(context, key);
        }

    }

    /**
     * One RyShowActionDialog is created and reused; while it is showing, further text is dropped,
     * so a second call during the first message displays nothing new.
     */
    public void showTost(String text) {
        //避免多个Tost堆叠，只显示出一个
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            // The text is set after show and the dialog made non-cancelable, so back cannot close
            // it.
            tgShowActionDialog.setActionText(text);
            tgShowActionDialog.setCancelable(false);
        }
    }
    /**
     * Operation code that fromWebOperation treats as the read signal.
     */
    private static final int WEB_OP_READ = 1;
}
