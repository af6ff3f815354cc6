package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravaRa.view.RyLoginDialog;
import com.bravaRa.view.RyPayWebDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.bravaRa.view.com.dialog.ry_hxmayi_SdkDialog_logout;
import com.bytedance.applog.AppLog;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.HostChecker;
import com.soldano.wxminpay.activity.MiniProgramPayActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Pay through IXLEREX.pay as a game calls it, and each route the cashier page hands on. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Counts orders across every test run in this JVM; the count is appended to nanoTime so each
     * order string differs from the last.
     */
    private static int orders;
    private Sdk sdk;
    private String order;

    @Before
    public void logIn() {
        sdk = Sdk.launch();
        Sdk.loginAs("payer01", "secret01");
        order = "G" + System.nanoTime() + "_" + (++orders);
    }

    /**
     * Resets the plugin result that paidOrderReachesPaySuccessAndThePayReport forces to "00". It
     * then dismisses the SDK's dialogs and destroys the activity, so nothing carries into the next
     * test.
     */
    @After
    public void end() {
        IpaynowPlugin.setResultForTest(null);
        sdk.finish();
    }

    /** The game's pay call; returns the cashier it opens. */
    private RyPayWebDialog pay(String money) {
        // Cleared first so awaitGame sees only this payment's answer;
        // ipaynowRoutePlacesTheOrderAndAnswersUnpaid pays twice and would otherwise read the first
        // PayFail.
        sdk.game.clear();
        IXLEREX.getInstance().pay(sdk.activity, "{\"order_no\":\"" + order + "\",\"server_id\":\"s1\",\"money\":\"" + money
                + "\",\"goods_id\":\"g60\",\"goods_name\":\"60钻石\",\"goods_num\":\"1\",\"role_name\":\"剑客#1\",\"role_id\":\"r9\"}");
        // Runs the work that pay posts to the main looper, so the cashier is showing before it is
        // taken from the top.
        Sdk.idle();
        return (RyPayWebDialog) Sdk.top();
    }

    /** The bridge call the cashier page makes when the player picks a pay way. */
    private void pick(RyPayWebDialog cashier, String route) {
        // The bridge object is the one the cashier registered on its WebView under the name
        // "android"; its money comes from the cashier's own URL, so it matches what the page was
        // opened with.
        WebView page = Sdk.view(cashier, "zspaywebView");
        ((RyPayWebDialog.JsAObj) shadowOf(page).getJavascriptInterface("android")).fromWebOpenPay(1, "",
                "{\"payName\":\"" + route + "\",\"gameOrder\":\"" + order + "\",\"money\":\"" + cashierMoney(page)
                        + "\",\"goodsId\":\"g60\",\"goodsName\":\"60钻石\",\"goodsNum\":\"1\",\"goods\":\"60 diamonds\"}");
        Sdk.idle();
    }

    /**
     * Reads the money out of the cashier URL. For "...&money=6.00&uid=..." indexOf finds
     * "&money=", and adding its 7 characters lands on "6". The value runs to the next '&', giving
     * "6.00". Money must not be the last parameter, since indexOf('&', at) would then be -1.
     */
    private static String cashierMoney(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        int at = url.indexOf("&money=") + 7;
        return url.substring(at, url.indexOf('&', at));
    }

    /**
     * Adds a package named com.tencent.mm to the shadow package manager, so SDK code that checks
     * whether that app is installed finds it.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("0102")};   // not WeChat's own
        shadowOf(sdk.activity.getPackageManager()).installPackage(wechat);
    }

    /**
     * Checks the URL the cashier loads. It starts with the server, game and the role name, with
     * '#' percent-encoded as %23. It carries the order, uid, money, account and pkid. Its sign is
     * the MD5 of uid, token, order, money and the key string, concatenated in that order.
     */
    @Test
    public void cashierOpensWithTheGamesOrder() {
        String uid = IXLEREX.getInstance().getUserId();
        RyPayWebDialog cashier = pay("6.00");
        assertTrue(cashier.isShowing());
        String url = shadowOf((WebView) Sdk.view(cashier, "zspaywebView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(OutilString.PAY_TYPE_SWITCH + "?server=s1&game=151&role=剑客%231&"));
        assertTrue(url, url.contains("&gameOrder=" + order + "&") && url.contains("&uid=" + uid + "&")
                && url.contains("&money=6.00&") && url.contains("&account=payer01&") && url.contains("&pkid=1001&"));
        assertTrue(url, url.contains("&sign=" + RequestManager.getMd5(uid + IXLEREX.getInstance().getToken() + order
                + "6.00" + "PAY_SIGN_KEY_PLACEHOLDER") + "&"));
    }

    @Test
    public void aCashierThatFailsBeforeItsPageMovesToTheConfiguredDomain() {
        WebView page = Sdk.view(pay("6.00"), "zspaywebView");
        String url = shadowOf(page).getLastLoadedUrl();
        // The first load fails before its page is committed: the view has no address yet.
        shadowOf(page).getWebViewClient().onReceivedError(new WebView(sdk.activity), WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(url.replace(OutilString.BASE_DOMAIN, DomainConfig.INSTANCE.getDomains()[0]), shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Route 11 is tried twice. Without the com.tencent.mm package it stops with a toast and
     * PayFail code 1005. With the package installed and no plugin result forced, the order is sent
     * in payRegist. It still ends as PayFail, and the cashier closes.
     */
    @Test
    public void ipaynowRoutePlacesTheOrderAndAnswersUnpaid() {
        pick(pay("6.00"), "11");
        assertEquals("需要安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("PayFail(, 1005)", sdk.awaitGame("Pay"));

        installWeChat();
        // A new cashier for the same order number, because order is set only in logIn.
        RyPayWebDialog cashier = pay("6.00");
        pick(cashier, "11");
        assertEquals("PayFail(, 1005)", sdk.awaitGame("Pay"));
        assertEquals(order, Sdk.backend.lastRequest("payRegist").get("gameOrder"));
        assertEquals("11", Sdk.backend.lastRequest("payRegist").get("payName"));
        assertFalse(cashier.isShowing());
    }

    @Test
    public void paidOrderReachesPaySuccessAndThePayReport() {
        installWeChat();
        // Emptied so the event read at index 0 is the one this payment records.
        AppLog.events.clear();
        IpaynowPlugin.setResultForTest("00");
        pick(pay("6.00"), "11");
        assertEquals("PaySuccess()", sdk.awaitGame("Pay"));
        Sdk.backend.markPaid(order);
        Sdk.waitFor(() -> Sdk.backend.lastRequest("payStatus") != null
                && order.equals(Sdk.backend.lastRequest("payStatus").get("gameOrder")) && !AppLog.events.isEmpty());
        assertEquals("purchase 60 diamonds/60钻石/g60 x1 via 微信小程序-现在 6¥ success=true", AppLog.events.get(0));
    }

    /** The mini-program route as the cashier starts it; returns the started pay activity. */
    private ActivityController<MiniProgramPayActivity> miniProgram() {
        // Route 99 answers by starting MiniProgramPayActivity rather than calling back the game.
        installWeChat();
        pick(pay("6.00"), "99");
        // getNextStartedActivity removes the intent it returns, so the poll stores the one it
        // finds in this array instead of asking again.
        Intent[] next = new Intent[1];
        Sdk.waitFor(() -> (next[0] = shadowOf(sdk.activity).getNextStartedActivity()) != null);
        Intent started = next[0];
        assertEquals(MiniProgramPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(order, started.getStringExtra("gameOrder"));
        assertEquals("gh_pay_program", started.getStringExtra("userName"));
        // setup runs create, start and resume on the pay activity. The game has no callback yet,
        // so the tests below wait for the first Pay answer.
        ActivityController<MiniProgramPayActivity> wx = Robolectric.buildActivity(MiniProgramPayActivity.class, started).setup();
        assertTrue(sdk.game.isEmpty());
        return wx;
    }

    /**
     * Pausing and resuming with no answer ends the payment as PayFail and finishes the pay
     * activity.
     */
    @Test
    public void miniProgramRouteOpensWeChatWhichIsMissing() {
        ActivityController<MiniProgramPayActivity> wx = miniProgram();
        wx.pause().resume();   // back from WeChat without its answer
        assertEquals("PayFail(, 1005)", sdk.awaitGame("Pay"));
        assertTrue(wx.get().isFinishing());
    }

    /**
     * A response with no extMsg fails the payment and finishes the pay activity.
     */
    @Test
    public void miniProgramAnswerWithoutMessageFailsThePayment() {
        ActivityController<MiniProgramPayActivity> wx = miniProgram();
        wx.get().onResp(new WXLaunchMiniProgram.Resp());   // no extMsg
        assertEquals("PayFail(, 1005)", sdk.awaitGame("Pay"));
        assertTrue(wx.get().isFinishing());
    }

    /**
     * Route 1 needs no com.tencent.mm package. It is sent in payRegist and, with the order never
     * marked paid, shows 订单未支付 and fails.
     */
    @Test
    public void otherRouteGoesThroughTheServer() {
        pick(pay("6.00"), "1");
        assertEquals("PayFail(, 1005)", sdk.awaitGame("Pay"));
        assertEquals("1", Sdk.backend.lastRequest("payRegist").get("payName"));
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Money "0" gets the order refused. A message dialog shows the reason with a 确定 button, and
     * the game gets PayFail after that button is clicked.
     */
    @Test
    public void refusedOrderShowsTheReason() {
        installWeChat();
        pick(pay("0"), "99");
        Sdk.waitFor(() -> Sdk.top() instanceof ry_hxmayi_SdkDialog_logout);
        Dialog refusal = Sdk.top();
        assertEquals("订单信息有误", ((TextView) Sdk.view(refusal, "hxmayi_id_dialog_message")).getText().toString());
        assertEquals("确定", ((TextView) Sdk.view(refusal, "button1")).getText().toString());
        Sdk.click(refusal, "button1");
        assertEquals("PayFail(, 1005)", sdk.awaitGame("Pay"));
    }

    @Test
    public void expiredLoginLeadsBackToTheLogin() {
        installWeChat();
        // A password change elsewhere ends the session.
        Object before = Sdk.backend.lastRequest("changePwd");
        ZSwanCore.getInstance().getRequestManager().changePwd("1", "secret01", "secret01", false, null);
        Sdk.waitFor(() -> Sdk.backend.lastRequest("changePwd") != before);
        pick(pay("6.00"), "99");
        Sdk.waitFor(() -> Sdk.top() instanceof ry_hxmayi_SdkDialog_logout);
        Dialog expired = Sdk.top();
        assertEquals("去登录", ((TextView) Sdk.view(expired, "button1")).getText().toString());
        Sdk.click(expired, "button1");
        assertTrue(Sdk.top() instanceof RyLoginDialog);
        // Going back to the login ends the attempt with no Pay callback at all.
        assertNull(sdk.last("Pay"));
    }

    /**
     * Back opens an SdkDialog_Type confirmation. The first answer leaves the cashier open and the
     * game without callbacks. The second ends in PayCancel with both dialogs closed.
     */
    @Test
    public void backKeyAsksBeforeCancelling() {
        RyPayWebDialog cashier = pay("6.00");
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = Sdk.top();
        assertTrue(ask instanceof SdkDialog_Type);
        assertEquals("未成功支付，是否取消此次充值？", ((TextView) Sdk.view(ask, "hxmayi_id_dialog_title")).getText().toString());
        Sdk.click(ask, "button1");   // 取消: go on paying
        assertFalse(ask.isShowing());
        assertTrue(cashier.isShowing() && sdk.game.isEmpty());

        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Sdk.click(Sdk.top(), "button2");   // 确定: cancel the payment
        assertEquals("PayCancel()", sdk.awaitGame("Pay"));
        assertFalse(cashier.isShowing() || ask.isShowing());
    }

    @Test
    public void unreachableBackendFailsThePayment() throws Exception {
        installWeChat();
        try (ServerSocket s = new ServerSocket(0)) {
            HostChecker.INSTANCE.HOST_PAY = "localhost:" + s.getLocalPort();
        }
        pick(pay("6.00"), "11");
        assertEquals("PayFail(, 1005)", sdk.awaitGame("Pay"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络错误"));
    }
}
