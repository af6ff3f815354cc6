/*
 * Robolectric tests that call RyHalfScreenWebDialog's JavaScript bridge directly, against a local
 * HTTP server on 127.0.0.1. setUp fills a 400 KB package with seeded random bytes and records its
 * upper-case hex MD5. It then starts the server on a free port and opens the dialog in a blank
 * activity beside a created HeartbeatService. The download tests poll DownloadManager's shared
 * instance by package name until a state is reached, and read the page's view of the download
 * through getDownloadState. The other tests reach the WebViewClient through the WebView's shadow
 * to check link handling, the domain fallback and the stored conversion event.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsalia.downloadlibrary.download.DownloadInfo;
import com.evsalia.downloadlibrary.download.DownloadManager;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.downloader.DownloadPathManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Random;

/**
 * The web page's download bridge: downloading a game package, pausing and resuming it, the MD5
 * check of the file on disk and handing it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class HalfScreenWebDownloadTest {
    /**
     * 400 KB makes 25 pieces of 16 KB, and with 10 ms per piece a download lasts long enough to be
     * paused partway.
     */
    private final byte[] apk = new byte[400 * 1024];
    private HttpServer server;
    private String url;
    private String md5;
    private RyHalfScreenWebDialog.WebScriptInterface page;
    private ServiceController<HeartbeatService> heartbeat;
    private Activity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The fixed seed keeps the bytes, and so the MD5, the same on every run.
        new Random(7).nextBytes(apk);
        // %032X pads the positive digest to 32 upper-case hex digits and keeps the leading zeros
        // that BigInteger would drop.
        md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        // Port 0 lets the system pick a free port, which url reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the package slowly, in 16 KB pieces, and from an offset when a Range is asked.
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the digits of the Range header are kept, so "bytes=204800-" resumes at offset
            // 204800.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A resumed request answers 206 with only the remaining length, e.g. 409600 - 204800 =
            // 204800 bytes.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, apk.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < apk.length; i += 16 * 1024) {
                    out.write(apk, i, Math.min(16 * 1024, apk.length - i));
                    out.flush();
                    // This pause after each piece keeps a download in flight long enough for the
                    // pause test to catch it.
                    Thread.sleep(10);
                }
            } catch (Exception ignored) {
                // the client stopped reading (paused)
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        heartbeat = Robolectric.buildService(HeartbeatService.class).create();
        // apkInfoList is static, so it is cleared to keep entries from an earlier test out of this
        // one.
        HeartbeatService.apkInfoList.clear();
        RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(activity, "about:blank", new RequestManager(activity));
        dialog.show();
        // WebScriptInterface is an inner class, so it is built on this dialog and the tests call
        // its methods as the page's scripts would.
        page = dialog.new WebScriptInterface();
        // The WebView's id is looked up by name at run time.
        webView = dialog.findViewById(activity.getResources().getIdentifier("half_screen_web_view", "id", activity.getPackageName()));
    }

    @After
    public void tearDown() {
        // destroy pairs with the create in setUp, and stopping the server with delay 0 cuts off
        // any piece still being sent.
        heartbeat.destroy();
        server.stop(0);
    }

    /**
     * Polls every 50 ms for up to 200 tries, about 10 seconds, and returns the last info seen even
     * when the state never came (null if the package never appeared), so callers assert on the
     * state.
     */
    private static DownloadInfo waitFor(String packageName, int state) throws InterruptedException {
        DownloadInfo info = null;
        for (int i = 0; i < 200; i++) {
            info = DownloadManager.getInstance(null).getDownloadInfo(packageName);
            if (info != null && info.getCurrentState() == state) {
                break;
            }
            Thread.sleep(50);
        }
        return info;
    }

    private JSONObject state() throws Exception {
        // Each test downloads one package, so the first entry of the page's JSON array is the one
        // just started.
        return new JSONArray(page.getDownloadState()).getJSONObject(0);
    }

    @Test
    public void aDownloadedPackagePassesTheMd5Check() throws Exception {
        assertTrue(page.download(url, "com.example.game", "game.apk"));
        // The state is asserted on waitFor's result, so a timeout fails here and shows the last
        // state seen.
        assertEquals(DownloadManager.STATE_DOWNLOADED, waitFor("com.example.game", DownloadManager.STATE_DOWNLOADED).getCurrentState());
        assertEquals(100, state().getInt("progress"));

        // The MD5 given is the upper-case form computed in setUp.
        page.fileAlreadyDownloaded("com.example.game", "game.apk", md5);
        assertEquals(page.STATE_MD5_MATCH, state().getInt("currentState"));
        assertTrue(page.install("com.example.game"));
        // install is checked through the media scan it leaves behind for the file in the download
        // directory.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(new DownloadPathManager().getDownloadDir(), "game.apk").getAbsolutePath()));
        // A wrong MD5 for the same file turns the entry to STATE_ERROR with its progress reset to
        // 0.
        page.fileAlreadyDownloaded("com.example.game", "game.apk", "0123456789ABCDEF0123456789ABCDEF");
        assertEquals(DownloadManager.STATE_ERROR, state().getInt("currentState"));
        assertEquals(0, state().getInt("progress"));
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        page.download(url, "com.example.paused", "paused.apk");
        // Waits up to 200 tries of 10 ms for the page to report at least 10 of 100, so the pause
        // lands partway through.
        for (int i = 0; i < 200 && state().getInt("progress") < 10; i++) {
            Thread.sleep(10);
        }
        page.pause("com.example.paused");
        DownloadInfo paused = waitFor("com.example.paused", DownloadManager.STATE_PAUSED);
        assertEquals(DownloadManager.STATE_PAUSED, paused.getCurrentState());
        // DownloadInfo.getProgress is a fraction between 0 and 1, unlike the page's 0 to 100.
        assertTrue(paused.getProgress() > 0 && paused.getProgress() < 1);

        // Asking again for the same package resumes it, the server's Range branch sends the rest,
        // and the MD5 check below shows the two parts join into the original bytes.
        page.download(url, "com.example.paused", "paused.apk");
        assertEquals(DownloadManager.STATE_DOWNLOADED, waitFor("com.example.paused", DownloadManager.STATE_DOWNLOADED).getCurrentState());
        page.fileAlreadyDownloaded("com.example.paused", "paused.apk", md5);
        assertEquals(page.STATE_MD5_MATCH, state().getInt("currentState"));
    }

    @Test
    public void aMissingPackageEndsInError() throws Exception {
        // The server has no context that matches /missing.apk, so it answers 404.
        page.download(url.replace("game.apk", "missing.apk"), "com.example.missing", "missing.apk");
        assertEquals(DownloadManager.STATE_ERROR, waitFor("com.example.missing", DownloadManager.STATE_ERROR).getCurrentState());
    }

    @Test
    public void onlyTheSdksOwnPagesOpenBesideTheBridge() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false lets the WebView load the SDK's agreement page itself, while true for an outside
        // address means the client took the link over, here by starting a browser view intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, OutilString.USER_AGREEMENT));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/news", browser.getDataString());
    }

    @Test
    public void aQqLinkWithoutQqInstalledIsIgnored() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, as on
        // a device without QQ, yet the link is still reported as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mqqwpa://im/chat?chat_type=wpa&uin=10001"));
    }

    @Test
    public void aFirstPageThatFailsMovesToTheConfiguredDomain() {
        // DomainConfig is a shared singleton, so the finally block resets it for the other tests.
        DomainConfig.INSTANCE.setDomains("h5-a.invalid");
        try {
            // The load fails before a page is committed: the view has no address yet.
            shadowOf(webView).getWebViewClient().onReceivedError(new WebView(activity), WebViewClient.ERROR_HOST_LOOKUP,
                    "net::ERR_NAME_NOT_RESOLVED", "http://" + OutilString.BASE_DOMAIN + "/h5/page");
            // Only the host changes: BASE_DOMAIN gives way to the configured domain and the path
            // /h5/page is kept.
            assertEquals("http://h5-a.invalid/h5/page", shadowOf(webView).getLastLoadedUrl());
        } finally {
            DomainConfig.INSTANCE.setDomains(null);
        }
    }

    @Test
    public void thePagesConversionEventIsTheLastOneStored() {
        // The same uid gets two events, and the DAO's last-event query must return the second.
        page.setConversionEvent("1001", ConversionEventBean.CERTIFICATION_SURPLUS_30_ALERT);
        page.setConversionEvent("1001", ConversionEventBean.CERTIFICATION_USER_ACTION);

        ConversionEventBean last = new ConversionEventDao(heartbeat.get()).queryLastEvent();
        assertEquals("1001", last.getUid());
        assertEquals(ConversionEventBean.CERTIFICATION_USER_ACTION, last.getEvent());
        // The stored time is in seconds, so it is compared with the current milliseconds divided
        // by 1000, allowing 5 seconds of drift.
        assertTrue(Math.abs(Long.parseLong(last.getTime()) - System.currentTimeMillis() / 1000) < 5);
    }
}
