/*
 * Shows a web page passed in the launching intent's "url" extra inside a WebView. When a load
 * fails with an SSL or load error, it reloads the same address with its host part swapped for one
 * of the domains from DomainConfig. onCreate reads the address and then calls webViewConfig, which
 * sets up the settings, clients and a JavaScript bridge before the first load. Both error
 * callbacks share retryDomainIndex to pick the next configured domain. Page script can close the
 * activity by calling destroy() on the object exposed as "android".
 */
package com.lanvadex.means;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.DomainConfig;

public class H5MiniGameActivity extends Activity {
    String url;
    /**
     * Position in the configured domain list to use on the next failure. It is reset to 0 when the
     * failing address still holds the base domain, and grows by one after each switch, so the
     * domains are tried once each, in list order.
     */
    private int retryDomainIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at runtime through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(this, "ry_activity_h5_mini_game"));
        Intent intent = getIntent();
        // May be null if the extra is missing; the value is kept in the field and only loaded at
        // the end of webViewConfig.
        url = intent.getStringExtra("url");
        BaseZHwanCore.sendLog("MiniGame URL: " + url);
        webViewConfig();
    }

    /**
     * WebView 配置
     */
    private void webViewConfig() {
        WebView mWebView = findViewById(ResourceUtil.getViewId(this, "web_view_mini_game"));

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Page scripts reach WebScriptInterface as window.android; only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(new WebScriptInterface(), "android");

        //https http混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http subresources; this setting exists only from Lollipop
            // on, hence the version check.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BaseZHwanCore.sendLog("MiniGame Started: " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.e("zss","onReceivedSslError, ErrorHandler: " + handler + " SslError: " + error);
                // Example with domains {a, b}: a failure on a base-domain URL loads it with a and
                // sets the index to 1; a later failure on a URL holding a loads it with b, index
                // 2; after that the else-if test fails and no further reload happens.
                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0) {
                    String url = view.getUrl() != null ? view.getUrl() : error.getUrl();   // 当前页面地址，首页未载入时为出错地址
                    if (url.contains(OutilString.BASE_DOMAIN)) {
                        //基础域名出错时从配置中的第一个域名开始切换
                        retryDomainIndex = 0;
                        Log.e("zss","切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        String nextUrl = url.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        mWebView.loadUrl(nextUrl);
                        retryDomainIndex ++;
                    } else if (retryDomainIndex < domains.length) {
                        for (String domain : domains) {
                            if (url.contains(domain)) {
                                Log.e("zss","切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                                String nextUrl = url.replace(domain, domains[retryDomainIndex]);
                                mWebView.loadUrl(nextUrl);
                                retryDomainIndex ++;
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("zss","onReceivedError, ERROR_CODE: " + errorCode + ", Description: " + description + ", URL: " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Repeats the SSL-error domain switching for errors reported through this
                // overload, sharing the same index, so a failure of either kind advances through
                // the one list.
                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0) {
                    String url = view.getUrl() != null ? view.getUrl() : failingUrl;   // 当前页面地址，首页未载入时为出错地址
                    if (url.contains(OutilString.BASE_DOMAIN)) {
                        //基础域名出错时从配置中的第一个域名开始切换
                        retryDomainIndex = 0;
                        Log.e("zss","切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        String nextUrl = url.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        mWebView.loadUrl(nextUrl);
                        retryDomainIndex ++;
                    } else if (retryDomainIndex < domains.length) {
                        for (String domain : domains) {
                            if (url.contains(domain)) {
                                Log.e("zss","切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                                String nextUrl = url.replace(domain, domains[retryDomainIndex]);
                                mWebView.loadUrl(nextUrl);
                                retryDomainIndex ++;
                                break;
                            }
                        }
                    }
                }
            }
        });
        // The clients are set before this first load so that its failures already trigger the
        // domain switching.
        mWebView.loadUrl(url);
    }

    class WebScriptInterface {
        @JavascriptInterface
        public void destroy() {
            finish();
        }
    }
}
