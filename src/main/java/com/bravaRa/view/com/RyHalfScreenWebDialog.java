/*
 * Shows a web page in a dialog that takes six-sevenths of the screen height from the bottom in
 * portrait, or two-thirds of the width from the start edge in landscape, and bridges that page to
 * native code. The WebViewClient keeps SDK pages in the view and sends other http links and
 * QQ-scheme links to outside apps. On load or SSL errors it rewrites the URL onto the next
 * configured domain, tracked by retryDomainIndex. Page script reaches WebScriptInterface as
 * "android" to close the dialog, save anti-addiction data, log out, and start, pause, verify and
 * install APK downloads, whose states live in the shared HeartbeatService.apkInfoList. The close
 * buttons go through onClick, which prefers a set closeListener over the cancelable flag.
 */
package com.bravaRa.view.com;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.downloader.ApkInfo;
import com.lanvadex.msdk.api.downloader.DownloadPathManager;
import com.lanvadex.utils.DeviceInfoUtils;
import com.evsalia.downloadlibrary.download.DownloadInfo;
import com.evsalia.downloadlibrary.download.DownloadManager;
import com.evsalia.downloadlibrary.utils.Md5Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class RyHalfScreenWebDialog extends RYDialog implements View.OnClickListener {

    /**
     * Fetched in onCreate and given a DownloadPathManager there; the bridge's download, pause and
     * install calls use it, so they rely on onCreate having run.
     */
    private DownloadManager mDownloadManager;
    /**
     * When set, onClick hands the click to it instead of closing; setCloseListener ignores null,
     * so once set it cannot be cleared through that method.
     */
    View.OnClickListener closeListener;
    /**
     * Picks between dismiss() and close() plus zhuxiao in onClick when no close listener is set;
     * updateAntiAddictionInfo sets it to true, so after the page reports age data the buttons just
     * dismiss.
     */
    boolean cancelable;
    //记录切域名的下标
    private int retryDomainIndex = 0;


    /**
     * Only stores the arguments; the window, views and WebView are built in onCreate, which then
     * loads url.
     */
    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager, boolean cancelable) {
        super(context);
        this.url = url;
        this.requestManager = requestManager;
        this.cancelable = cancelable;
    }

    /**
     * Same as the full constructor with cancelable set to true.
     */
    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager) {
        this(context, url, requestManager, true);
    }

    WebView webView;
    String url;
    RequestManager requestManager;
    ImageView ivDialogDismissLandscape;
    ImageView ivDialogDismissPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are resolved by resource name at run time, so the layout must
        // define these names.
        View view = View.inflate(getContext(), OutilTool.getIdByName("ry_half_screen_web_dialog", "layout", getContext()), null);
        setContentView(view);
        // Back key and outside taps do not close the dialog; only the dismiss buttons and the page
        // bridge do.
        setCancelable(false);
        ivDialogDismissLandscape = (ImageView) view.findViewById(OutilTool.getIdByName("iv_dialog_dismiss_landscape", "id", getContext()));
        ivDialogDismissPortrait = (ImageView) view.findViewById(OutilTool.getIdByName("iv_dialog_dismiss_portrait", "id", getContext()));

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
            DisplayMetrics d = getContext().getResources().getDisplayMetrics();
            // 获取屏幕宽高
            if (OutilTool.isPortrait(getContext())) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                // Integer division comes first: for a 2340-pixel-high screen, 2340 / 7 = 334,
                // times 6 = 2004, a little under exact six-sevenths.
                lp1.height = (d.heightPixels / 7) * 6;
                lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Only the close button that matches the current orientation is shown; both share
                // the onClick handler.
                ivDialogDismissPortrait.setVisibility(View.VISIBLE);
                ivDialogDismissLandscape.setVisibility(View.GONE);
            } else {
                dialogWindow.setGravity(Gravity.START);
                // Same order for width: a 2340-pixel-wide landscape screen gives 2340 / 3 = 780,
                // times 2 = 1560 pixels against the start edge, at full height.
                lp1.width = (d.widthPixels / 3) * 2;
                lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ivDialogDismissPortrait.setVisibility(View.GONE);
                ivDialogDismissLandscape.setVisibility(View.VISIBLE);
            }
        }

        mDownloadManager = DownloadManager.getInstance(getContext());
        mDownloadManager.setPathManager(new DownloadPathManager());

        webView = (WebView) view.findViewById(OutilTool.getIdByName("half_screen_web_view", "id", getContext()));

        // JavaScript must be on for the page to call the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load go to the network, so each retry on another domain is a
        // fresh request.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                BaseZHwanCore.sendLog("Loading: " + url);

                // Only the SDK's own pages load here, where the page bridge "android" is; any other
                // site opens in the browser.
                if ((url.startsWith("http") || url.startsWith("https")) && isSdkPage(url)) {
                    // Returning false lets this WebView load the page itself, keeping the bridge
                    // available to it.
                    return false;
                } else if (url.startsWith("http") || url.startsWith("mqqwpa://") || url.startsWith("mqqapi://") || url.startsWith("mqqopensdkapi://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("zss", "No app opens " + url);
                    }
                    return true;
                }

                // Any other scheme is dropped: returning true means neither the WebView nor
                // another app opens it.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the request, so the page is not shown; recovery
                // comes only from reloading on another domain below.
                super.onReceivedSslError(view, handler, error);
                Log.e("zss", "onReceivedSslError, ErrorHandler: " + handler + " SslError: " + error);
                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0) {
                    String url = view.getUrl() != null ? view.getUrl() : error.getUrl();   // 首页未载入时为出错地址
                    // A URL still on the default domain starts the cycle: the index resets to 0,
                    // the host text becomes domains[0], and the index moves to 1.
                    if (url.contains(OutilString.BASE_DOMAIN)) {
                        retryDomainIndex = 0;
                        Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        // String.replace swaps every occurrence of the domain, including any in
                        // the path or query.
                        url = url.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        webView.loadUrl(url);
                        retryDomainIndex += 1;
                        return;
                    }
                    // Later failures replace the first configured domain found in the URL with
                    // domains[retryDomainIndex]; with three domains, failures move through
                    // domains[1] and domains[2], then at index 3 nothing reloads and the error
                    // stands.
                    if (retryDomainIndex < domains.length){
                        for (String domain : domains) {
                            if (url.contains(domain)) {
                                Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                                url = url.replace(domain, domains[retryDomainIndex]);
                                webView.loadUrl(url);
                                retryDomainIndex += 1;
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Uses the same domain rotation as the SSL handler and shares retryDomainIndex, so
                // SSL and load errors together advance one index.
                Log.e("zss", "onReceivedError, ERROR_CODE: " + errorCode + ", Description: " + description + ", URL: " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                String[] domains = DomainConfig.INSTANCE.getDomains();
                if (domains != null && domains.length > 0) {
                    String url = view.getUrl() != null ? view.getUrl() : failingUrl;   // 首页未载入时为出错地址
                    if (url.contains(OutilString.BASE_DOMAIN)) {
                        retryDomainIndex = 0;
                        Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        url = url.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]);
                        webView.loadUrl(url);
                        retryDomainIndex += 1;
                        return;
                    }
                    if (retryDomainIndex < domains.length){
                        for (String domain : domains) {
                            if (url.contains(domain)) {
                                Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                                url = url.replace(domain, domains[retryDomainIndex]);
                                webView.loadUrl(url);
                                retryDomainIndex += 1;
                                return;
                            }
                        }
                    }
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // Page script sees this object as window.android and may call only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(new WebScriptInterface(), "android");

        // Loading comes after the clients and bridge are set, so the first page's errors and calls
        // are already handled.
        webView.loadUrl(url);

        BaseZHwanCore.sendLog("HalfScreenWeb: " + url);
        ivDialogDismissLandscape.setOnClickListener(this);
        ivDialogDismissPortrait.setOnClickListener(this);
    }


    /**
     * Needs onCreate to have created webView; before that the field is null.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * The SDK's own pages are on the default domain or on one of the configured domains
     * (host[:port]) that the host check and the error handlers move them to.
     */
    private boolean isSdkPage(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // URLs with no host part never count as SDK pages.
        if (host == null) {
            return false;
        }
        // Host names are compared without regard to case.
        if (host.equalsIgnoreCase(OutilString.BASE_DOMAIN)) {
            return true;
        }
        String[] domains = DomainConfig.INSTANCE.getDomains();
        if (domains != null) {
            for (String domain : domains) {
                // A configured entry may carry a port: host h on port 8443 is also tested as
                // "h:8443"; with no port in the URL getPort() is -1, so the second test is "h:-1".
                if (domain.equalsIgnoreCase(host) || domain.equalsIgnoreCase(host + ":" + uri.getPort())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        // FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY hide the status and navigation bars
        // while the dialog shows.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Each time the system changes the bar visibility, the same flags are set again so the
        // dialog stays immersive.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.e("zssdk", "Cancelable: " + cancelable);
        // A set close listener takes over entirely; otherwise cancelable chooses a plain dismiss
        // or close() followed by zhuxiao.
        if (closeListener == null) {
            if (cancelable) {
                dismiss();
            } else {
                close();
                ZSwanCore.getInstance().zhuxiao(getContext());
            }
        } else {
            closeListener.onClick(v);
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        if (listener != null) {
            closeListener = listener;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // removeAllViews then destroy release the WebView, so this instance cannot load pages
        // after it is dismissed.
        webView.removeAllViews();
        webView.destroy();
    }

    class WebScriptInterface {

        /**
         * State codes 7 and 8 that fileAlreadyDownloaded writes into ApkInfo alongside
         * DownloadManager's STATE_ERROR and STATE_NONE; the page reads them back through
         * getDownloadState.
         */
        int STATE_MD5_VERIFYING = 0x007;
        int STATE_MD5_MATCH = 0x008;

        @JavascriptInterface
        public void dismissDialog() {
            BaseZHwanCore.sendLog("H5 调用 dismiss()");
            // The page calls on its own thread; the dialogs and this WebView close on the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }

        @JavascriptInterface
        public void updateAntiAddictionInfo(String uid, boolean isAdult, String gameTimeLimitAlertMsg, int gameLimitTime) {
            BaseZHwanCore.sendLog("更新防沉迷信息：uid=" + uid + ", isAdult=" + isAdult + ", gameTimeLimitAlertMsg=" + gameTimeLimitAlertMsg + ", gameLimitTime=" + gameLimitTime);
            // Once age data arrives the dialog counts as cancelable, so the close buttons then
            // simply dismiss.
            cancelable = true;
            // Each user has a separate preferences file named by uid, for example
            // "game_time_data_123" for uid 123.
            SharedPreferences.Editor edit = getContext().getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE).edit();
            if (isAdult) {
                // Adults store 2 and no limit fields; minors store 1 together with the alert
                // message and limit time.
                edit.putInt("age_certification", 2);
            } else {
                edit.putString("game_time_limit_alert_message", gameTimeLimitAlertMsg);
                edit.putInt("game_limit_time", gameLimitTime);
                edit.putInt("age_certification", 1);
                // The count reads the new limit, so it is saved before the count starts again.
                edit.apply();
                GameTimeStatisticUtil.updateOnlineTime(getContext(), LoginInfomayi.zhognshangUid, requestManager);
            }
            // Both branches clear this flag and apply; for minors it is a second apply after the
            // one above.
            edit.putBoolean("pay_but_not_certification", false);
            edit.apply();
            // Resets a shared static value that GameTimeStatisticUtil holds.
            GameTimeStatisticUtil.antiAddictionPayType = 0;
        }

        @JavascriptInterface
        public void setUserAge(int age) {
            BaseZHwanCore.sendLog("更新用户年龄信息：" + age + "岁");
            // Stored in a static field, so the age is visible to other code in the process.
            LoginInfomayi.age = age;
        }

        @JavascriptInterface
        public void logout() {
            BaseZHwanCore.sendLog("H5 调用账号下线");
            // Posted to the main thread; zhuxiao runs before close().
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ZSwanCore.getInstance().zhuxiao(getContext());
                    close();
                }
            });

        }

        @JavascriptInterface
        public void setConversionEvent(String name, int channel) {
            // Forwards the page's event name and channel number to ConversionMonitor with this
            // dialog's context.
            ConversionMonitor.INSTANCE.recordEvent(getContext(), name, channel);
        }

        @JavascriptInterface
        public String getInstalledApps() {
            BaseZHwanCore.sendLog("获取已安装应用列表");
            // The page gets the list's toString() text, not a JSON array.
            return DeviceInfoUtils.getInstalledAppPackageList(getContext()).toString();
        }

        @JavascriptInterface
        public void launchApp(String pkName) {
            BaseZHwanCore.sendLog("试图打开 " + pkName);
            // Only packages in the installed list are launched; any other name is ignored without
            // a result.
            if (DeviceInfoUtils.getInstalledAppPackageList(getContext()).contains(pkName)) {
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkName);
                getContext().startActivity(intent);
            }
        }

        @JavascriptInterface
        public boolean download(String url, String packageName, String fileName) {
            BaseZHwanCore.sendLog("启动下载。URL：" + url + "，PackageName：" + packageName + "，FileName：" + fileName);
            // Without storage permission it asks through the owner activity and returns false, so
            // the page has to call again after the grant.
            int writeFileRequest = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeFileRequest != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getOwnerActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 0x01);
                return false;
            } else {

                // Records are keyed by package name, the same value used as the unique key when
                // building, so a repeat call for a package reuses the stored record's URL and
                // name.
                DownloadInfo downloadInfo = DownloadManager.getInstance(getContext()).getDownloadInfo(packageName);
                ApkInfo downloadedApkInfo = new ApkInfo();

                if (downloadInfo == null) {
                    downloadInfo = new DownloadInfo.Builder().setDownloadUrl(url)
                            .setPackageName(packageName)
                            .setName(fileName)
                            .setUniqueKey(packageName)
                            .build();
                    downloadedApkInfo.setPackageName(packageName);
                    downloadedApkInfo.setFileName(fileName);
                    downloadedApkInfo.setDownloadUrl(url);
                    BaseZHwanCore.sendLog(packageName + " 未下载过，新建下载");
                } else {
                    downloadedApkInfo.setPackageName(downloadInfo.getPackageName());
                    downloadedApkInfo.setFileName(downloadInfo.getName());
                    downloadedApkInfo.setDownloadUrl(downloadInfo.getDownloadUrl());
                    BaseZHwanCore.sendLog(packageName + " 已下载过");
                }

                // An entry counts as present only when URL, package name and file name all equal
                // this call's arguments.
                boolean isInTaskList = false;
                if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
                    for (ApkInfo apkInfo : HeartbeatService.apkInfoList) {
                        if (apkInfo.getDownloadUrl().equals(url) && apkInfo.getPackageName().equals(packageName) && apkInfo.getFileName().equals(fileName)) {
                            isInTaskList = true;
                            break;
                        }
                    }
                }
                if (!isInTaskList) {
                    // The shared list is created on first use.
                    if (HeartbeatService.apkInfoList == null) {
                        HeartbeatService.apkInfoList = new ArrayList<>();
                    }
                    HeartbeatService.apkInfoList.add(downloadedApkInfo);
                    BaseZHwanCore.sendLog("加到任务列表：" + HeartbeatService.apkInfoList.toString());
                }
                // The download is started whether or not the task was already listed.
                mDownloadManager.download(downloadInfo);
                return true;
            }
        }


        @JavascriptInterface
        public void pause(String packageName) {
            BaseZHwanCore.sendLog(packageName + " 暂停下载");
            // Pauses by package name, the key the download record was created under.
            mDownloadManager.pause(packageName);
        }

        @JavascriptInterface
        public void fileAlreadyDownloaded(String packageName, String fileName, String md5fromServer) {
            BaseZHwanCore.sendLog("File: " + fileName + "    网络 MD5: " + md5fromServer);
            // Matching entries are marked as verifying before the permission check, so the page
            // sees state 7 even when permission is then requested.
            if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
                for (ApkInfo apkInfo : HeartbeatService.apkInfoList) {
                    if (apkInfo.getPackageName().equals(packageName)) {
                        apkInfo.setCurrentState(STATE_MD5_VERIFYING);
                    }
                }
            }
            int writeFileRequest = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeFileRequest != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getOwnerActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 0x01);
            } else {
                // The file is looked for as games/fileName inside the public Downloads directory.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "games");
                File file = new File(dir, fileName);
                if (file.exists()) {
                    BaseZHwanCore.sendLog("是否主线程：" + (Looper.getMainLooper() == Looper.myLooper()));
                    // The local hash is upper-cased and compared case-sensitively, so the server's
                    // MD5 must be upper-case hex to match.
                    String md5FromLocal = Md5Utils.md5(file).toUpperCase();
                    Log.i("zss", "本地文件 MD5：" + md5FromLocal);
                    if (md5FromLocal.equals(md5fromServer)) {
                        // On a match every entry for the package gets progress 100 and state 8.
                        for (ApkInfo apkInfo : HeartbeatService.apkInfoList) {
                            if (apkInfo.getPackageName().equals(packageName)) {
                                apkInfo.setProgress(100);
                                apkInfo.setCurrentState(STATE_MD5_MATCH);
                            }
                        }
                    } else {
                        Log.e("zss", "Download NOT Complete: " + fileName);
                        // A mismatch resets progress to 0 and marks the entry STATE_ERROR.
                        for (ApkInfo apkInfo : HeartbeatService.apkInfoList) {
                            if (apkInfo.getPackageName().equals(packageName)) {
                                apkInfo.setProgress(0);
                                apkInfo.setCurrentState(DownloadManager.STATE_ERROR);
                            }
                        }
                    }
                } else {
                    // A missing file resets progress to 0 with STATE_NONE, so the page can offer
                    // the download again.
                    if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
                        for (ApkInfo apkInfo : HeartbeatService.apkInfoList) {
                            if (apkInfo.getPackageName().equals(packageName)) {
                                apkInfo.setProgress(0);
                                apkInfo.setCurrentState(DownloadManager.STATE_NONE);
                            }
                        }
                    }
                }

            }
        }

        @JavascriptInterface
        public boolean install(String packageName) {
            BaseZHwanCore.sendLog(packageName + " 启动安装");
            // Uses the same permission gate as download: false means permission was requested and
            // nothing was installed.
            int writeFileRequest = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeFileRequest != PackageManager.PERMISSION_GRANTED) {
                BaseZHwanCore.sendLog("未申请存储权限");
                ActivityCompat.requestPermissions(getOwnerActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 0x01);
                return false;
            } else {
                // Installation is delegated to the download manager by package name.
                mDownloadManager.install(getContext(), packageName);
                return true;
            }
        }

        @JavascriptInterface
        public String getDownloadState() {
            // Builds a JSON array from each non-null entry's toJson(); a null or empty list gives
            // "[]".
            if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (ApkInfo apkInfo : HeartbeatService.apkInfoList) {
                    if (apkInfo != null) {
                        jsonArray.put(apkInfo.toJson());
                    }
                }
                BaseZHwanCore.sendLog("GetDownloadState: " + jsonArray.toString());
                return jsonArray.toString();
            }
            return "[]";
        }
    }
}
