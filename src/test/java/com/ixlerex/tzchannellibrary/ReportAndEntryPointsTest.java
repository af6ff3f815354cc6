package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.AppLog;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.lanvadex.means.H5MiniGameActivity;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ReportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportAndEntryPointsTest {
    /**
     * A full pause, stop, restart and resume brings up the login dialog. Registering a new account
     * there, registering and paying an order, and sending its pay report lead to a testLog upload
     * with each step flagged "1".
     */
    @Test
    public void aLifecycleRoundIsCountedInTestLogAndUploadedWithAPayEvent() {
        Sdk sdk = Sdk.launch();
        // Kept so the wait below ends only on a testLog request newer than any from earlier tests.
        Map<String, String> before = Sdk.backend.lastRequest("testLog");
        // A test pack, as its config's packType would set it (the sample config is a release pack).
        ZsConfig.packType = 7;
        // The finally puts packType back to -1 even when an assertion fails, so later tests do not
        // run as a test pack.
        try {
            sdk.controller.pause().stop().restart().resume();
            Dialog login = Sdk.top();
            Sdk.click(login, "tab_account_login");
            Sdk.click(login, "tv_switch_account_login_type");
            // A fresh name each run, such as pack12345678 (nanoTime mod 100000000, at most 8
            // digits). The switch to registering above always applies.
            Sdk.type(login, "et_account", "pack" + System.nanoTime() % 100000000);
            Sdk.type(login, "et_password", "secret1");
            Sdk.click(login, "iv_contract_check_box");
            Sdk.click(login, "btn_account_login");
            sdk.awaitGame("LoginSuccess");

            // The pay page's order, registered and paid; then its report as the pay page starts it.
            String gameOrder = "T" + System.nanoTime();
            HashMap<String, String> order = new HashMap<>();
            order.put("gameOrder", gameOrder);
            order.put("money", "6.00");
            order.put("goods", "60元宝");
            order.put("goodsName", "元宝");
            order.put("goodsId", "g60");
            order.put("goodsNum", "1");
            // Sent with no callback; the wait matches on gameOrder so an older payRegist request
            // is not taken for this one.
            ZSwanCore.getInstance().getRequestManager().payRegist(order, null, false);
            Sdk.waitFor(() -> Sdk.backend.lastRequest("payRegist") != null
                    && gameOrder.equals(Sdk.backend.lastRequest("payRegist").get("gameOrder")));
            Sdk.backend.markPaid(gameOrder);
            // The pay way name passed here reappears in the purchase event checked below.
            new ReportData().sendReportPay(sdk.activity, order, "微信小程序-zh", gameOrder);
            Sdk.waitFor(() -> Sdk.backend.lastRequest("testLog") != before);

            Map<String, String> upload = Sdk.backend.lastRequest("testLog");
            assertEquals("7", upload.get("packType"));
            assertEquals("151", upload.get("gid"));
            // Each lifecycle, register and pay flag must be "1"; the flag name is the assertion
            // message.
            for (String flag : new String[]{"onInit", "onCreate", "onStart", "onResume", "onRegister", "onPay"}) {
                assertEquals(flag, "1", upload.get(flag));
            }
            assertTrue(AppLog.events.contains("init appId=166 channel=1"));
            assertTrue(AppLog.events.contains("register type=mobile success=true"));
            assertTrue(AppLog.events.contains("purchase 60元宝/元宝/g60 x1 via 微信小程序-zh 6¥ success=true"));
        } finally {
            ZsConfig.packType = -1;
        }
        sdk.finish();
    }

    /**
     * reportUserData fills ZsPlatform.init at once, but the roleInfo requests arrive later. So
     * they are polled: first type loginServer, then postRoleLevel after roleUpgrade raises the
     * level to 4.
     */
    @Test
    public void roleDataIsKeptAndSentInTheGamesOrder() {
        Sdk sdk = Sdk.launch();
        IXLEREX.getInstance().reportUserData(sdk.activity, "{\"is_reg\":1,\"server_id\":\"s9\",\"server_name\":\"九服\","
                + "\"role_id\":\"r42\",\"role_nick\":\"勇者\",\"level\":\"3\",\"create_role_time\":\"1700000000\",\"vip_level\":\"2\"}");
        assertEquals("s9", ZsPlatform.init.getServer());
        assertEquals("r42", ZsPlatform.init.getRoleid());
        Sdk.waitFor(() -> role("loginServer"));

        IXLEREX.getInstance().roleUpgrade(sdk.activity, "{\"server_id\":\"s9\",\"role_id\":\"r42\",\"role_nick\":\"勇者\",\"level\":\"4\"}");
        Sdk.waitFor(() -> role("postRoleLevel"));
        Map<String, String> sent = Sdk.backend.lastRequest("roleInfo");
        assertEquals("s9", sent.get("serverId"));
        assertEquals("勇者", sent.get("rolename"));
        assertEquals("4", sent.get("roleLevel"));
        assertEquals("151", sent.get("gid"));
        sdk.finish();
    }

    /**
     * True once the latest roleInfo request is for role r42 with the given type; false while none
     * has been sent.
     */
    private static boolean role(String type) {
        Map<String, String> sent = Sdk.backend.lastRequest("roleInfo");
        return sent != null && "r42".equals(sent.get("roleid")) && type.equals(sent.get("type"));
    }

    /**
     * With two domains under the reserved .invalid name, the page moves from BASE_DOMAIN to
     * h5-a.invalid, then to h5-b.invalid:8080 with its port kept. A further error leaves the last
     * URL loaded. A failure on an uncommitted view, whose failing URL names BASE_DOMAIN, loads
     * h5-a.invalid again.
     */
    @Test
    public void theMiniGamePageFallsBackThroughTheDomainsAndClosesOnDestroy() throws Exception {
        Sdk sdk = Sdk.launch();
        DomainConfig.INSTANCE.setDomains("h5-a.invalid, h5-b.invalid:8080");
        String page = "http://" + OutilString.BASE_DOMAIN + "/h5/minigame?gid=151";
        // Under Robolectric startActivity only records the intent; building from that recorded
        // intent gives the activity its url extra.
        sdk.activity.startActivity(new Intent(sdk.activity, H5MiniGameActivity.class).putExtra("url", page));
        Intent started = shadowOf(sdk.activity).getNextStartedActivity();
        ActivityController<H5MiniGameActivity> game = Robolectric.buildActivity(H5MiniGameActivity.class, started).setup();
        WebView web = game.get().findViewById(game.get().getResources()
                .getIdentifier("web_view_mini_game", "id", game.get().getPackageName()));
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        assertEquals("http://h5-a.invalid/h5/minigame?gid=151", shadow.getLastLoadedUrl());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", web.getUrl());
        assertEquals("http://h5-b.invalid:8080/h5/minigame?gid=151", shadow.getLastLoadedUrl());
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", web.getUrl());
        assertEquals("http://h5-b.invalid:8080/h5/minigame?gid=151", shadow.getLastLoadedUrl());
        // A load that fails before its page is committed: the view has no address yet.
        WebView uncommitted = new WebView(game.get());
        assertNull(uncommitted.getUrl());
        client.onReceivedError(uncommitted, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        assertEquals("http://h5-a.invalid/h5/minigame?gid=151", shadow.getLastLoadedUrl());

        assertFalse(game.get().isFinishing());
        // The object the page reaches as "android" has a public destroy, called here by
        // reflection. It finishes the activity, and game.destroy then ends its lifecycle.
        Object page2 = shadow.getJavascriptInterface("android");
        Method destroy = page2.getClass().getMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(page2);
        assertTrue(game.get().isFinishing());
        game.destroy();
        sdk.finish();
    }
}
