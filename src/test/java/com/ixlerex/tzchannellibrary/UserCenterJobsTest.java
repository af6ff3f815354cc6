/*
 * Drives the floating ball and the user centre after a login. Most tests launch the game and log
 * in a fresh account. They usually back out of the bind-phone prompt and open the centre from the
 * ball. Each then works one tab, entry page or share route, checking messages, view states, stored
 * preferences and the requests Sdk.backend received. Helpers reach a page's JavaScript bridge
 * named "android" by reflection, either on the test thread or on a separate thread. A shadow makes
 * the main WebView calls fail off the main looper, as they would on a device. After every test the
 * static unread count is reset and the launched Sdk is finished.
 */
package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravaRa.view.RyLoginDialog;
import com.bravaRa.view.RyShareDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.RyBandingPhoneDialog;
import com.bravaRa.view.com.RyGameTimeLimitDialog;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyUserCenterDialog;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.HostChecker;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RedPacketBenefitsData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.ServerSocket;

/** The floating ball and the user centre, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    /**
     * Every account in these tests logs in with this password; only the password test changes it.
     */
    private static final String PWD = "secret01";
    /**
     * The message expected when the centre is first opened after a start.
     */
    private static final String TIP = "参加活动即可领取新手红包";
    private Sdk sdk;

    @After
    public void finish() {
        // Tests set this static count to 1, and it would otherwise carry over into the next test.
        BaseZHwanCore.unreadCount = 0;
        // sdk stays null if a test failed before launching.
        if (sdk != null) sdk.finish();
    }

    /** Starts the game and logs in the account; an account with no phone is asked to bind one first. */
    private RyBandingPhoneDialog login(String account) {
        // Kept in the field so the @After method can finish it.
        sdk = Sdk.launch();
        Sdk.loginAs(account, PWD);
        // Accounts used here start with no phone, so the login ends at the bind prompt.
        Sdk.waitFor(() -> Sdk.top() instanceof RyBandingPhoneDialog);
        return (RyBandingPhoneDialog) Sdk.top();
    }

    /** Taps the ball; the first opening after a start shows the red-packet tip, which is closed here. */
    private RyUserCenterDialog open() {
        // The ball is tapped only after the backend has opened the red-packet entrance, so the
        // centre opens with that tab present.
        Sdk.waitFor(RedPacketBenefitsData.getInstance()::isEntranceOpen);
        Sdk.tap(sdk.floatBall());
        Sdk.settle();
        // The tip shows only on the first opening after a start, so open() fits once per start; a
        // later opening taps the ball directly.
        assertEquals(TIP, Sdk.message());
        return (RyUserCenterDialog) Sdk.top();
    }

    private RyUserCenterDialog loginAndOpen(String account) {
        // Backing out of the prompt closes it without binding.
        Sdk.click(login(account), "iv_back");
        return open();
    }

    private static String text(Dialog d, String id) {
        return ((TextView) Sdk.view(d, id)).getText().toString();
    }

    private static boolean shown(Dialog d, String id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return Sdk.view(d, id).getVisibility() == View.VISIBLE;
    }

    /** Calls the page's JS bridge "android" as the page would. */
    private static void js(WebView web, String method, Object... args) throws Exception {
        call(web, method, args);
        Sdk.idle();
    }

    private static void call(WebView web, String method, Object... args) throws Exception {
        // The bridge object is read from the shadow by the name it was registered under.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Every declared method with a matching name is invoked with the same arguments; a name
        // with no match invokes nothing.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // Lets methods that are not public be invoked too.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /** As js, but on a thread of its own, as the WebView calls its bridge. */
    private static void jsFromBridgeThread(WebView web, String method, Object... args) throws Exception {
        // The one-element array lets the lambda hand its exception back, since it cannot assign a
        // local of the enclosing method.
        Exception[] thrown = new Exception[1];
        Thread bridge = new Thread(() -> {
            try {
                call(web, method, args);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        // join makes the bridge call finish before the check and before Sdk.idle() runs the work
        // it posted to the main thread.
        bridge.join();
        // An exception from the bridge thread, such as one thrown by ThreadCheckedWebView, is
        // rethrown on the test thread so the test fails.
        if (thrown[0] != null) throw thrown[0];
        Sdk.idle();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; getPrimaryClip() returns null when nothing has
        // been copied, so this then throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Sends for a code and submits it on the user centre's phone tab. */
    private static void bindPhone(RyUserCenterDialog c, String phone) {
        Sdk.click(c, "tab_phone_binding");
        Sdk.type(c, "et_tel_tab_phone", phone);
        Sdk.click(c, "btn_get_sms_code_tab_phone");
        Sdk.settle();
        assertEquals("验证码发送成功", Sdk.message());
        // The code the backend sent to that phone is typed, so the bind succeeds.
        Sdk.type(c, "et_sms_code_tab_phone", Sdk.backend.lastSmsCode(phone));
        Sdk.click(c, "btn_bind_phone_submit");
        Sdk.settle();
        assertEquals("绑定成功", Sdk.message());
    }

    @Test
    public void theBallOpensTheUserCentreWithTheAccountsState() {
        Sdk.click(login("ucball01"), "iv_back");
        assertTrue(FloatViewManager.getFloatManager(sdk.activity).isShowing());
        // The ball's second child is a dot that stays visible while the account has no real name.
        View dot = ((android.view.ViewGroup) sdk.floatBall()).getChildAt(1);
        assertEquals("no real name yet", View.VISIBLE, dot.getVisibility());

        RyUserCenterDialog c = open();
        assertEquals("账号:ucball01", text(c, "tv_user_uid"));
        assertEquals("  绑定手机  ", text(c, "tv_user_phone"));
        assertEquals("  实名认证  ", text(c, "tv_real_name"));
        assertTrue(shown(c, "iv_real_name_tab_red_dot"));
        assertTrue(text(c, "tv_marquee_announcement").startsWith("欢迎来到游戏"));
        assertTrue("entrance opened by the backend", shown(c, "tab_red_packet_benefits") && shown(c, "view_red_packet_benefits"));

        Sdk.click(c, "tv_real_name");
        assertTrue(shown(c, "view_real_name_verify") && shown(c, "ll_real_name_editor"));
        Sdk.click(c, "iv_close");
        assertFalse(c.isShowing());
    }

    @Test
    public void realNameTabCertifiesAnAdult() {
        RyUserCenterDialog c = loginAndOpen("ucreal01");
        Sdk.click(c, "tab_real_name_verify");
        Sdk.type(c, "et_user_name", "张三");
        // A valid ID number of an adult; after success the centre shows it masked to its first
        // three and last three characters, 110***234.
        Sdk.type(c, "et_user_id_card", "110101199001011234");
        Sdk.click(c, "btn_real_name_submit");
        Sdk.settle();
        assertEquals("实名认证成功  你已认证为成年玩家", Sdk.message());
        assertTrue(shown(c, "ll_real_name_verified_info"));
        assertEquals("110***234", text(c, "tv_real_name"));
        // Certifying hides the ball's dot.
        assertEquals(View.GONE, ((android.view.ViewGroup) sdk.floatBall()).getChildAt(1).getVisibility());
        // Age state is stored per uid: 2 here for an adult, 1 for a minor in the next test, and -1
        // is only this check's default.
        assertEquals(2, sdk.activity.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, 0)
                .getInt("age_certification", -1));
    }

    @Test
    public void realNameTabCertifiesAMinorWithItsTimeLimit() {
        RyUserCenterDialog c = loginAndOpen("ucreal02");
        // Half an hour played as a tourist: the count goes on under the new limit, with no tourist reminder.
        sdk.activity.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, 0).edit().putInt("game_time", 30).commit();
        Sdk.click(c, "tab_real_name_verify");
        Sdk.type(c, "et_user_name", "李四");
        Sdk.type(c, "et_user_id_card", "11010120150101002X");
        Sdk.click(c, "btn_real_name_submit");
        Sdk.settle();
        assertEquals("实名认证成功  你已认证为未成年玩家", Sdk.message());
        android.content.SharedPreferences sp = sdk.activity.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, 0);
        assertEquals(1, sp.getInt("age_certification", -1));
        // A minor gets a 60-minute daily limit; with 30 minutes already played, no limit dialog
        // appears after the settle below.
        assertEquals(60, sp.getInt("game_limit_time", -1));
        assertEquals("未成年人每日游戏时长不超过60分钟", sp.getString("game_time_limit_alert_message", ""));
        Sdk.settle();
        assertFalse(Sdk.top() instanceof RyGameTimeLimitDialog);
    }

    @Test
    public void phoneTabBindsThePhone() {
        RyUserCenterDialog c = loginAndOpen("ucphone01");
        Sdk.click(c, "tab_phone_binding");
        assertTrue(shown(c, "ll_phone_binding_editor"));
        bindPhone(c, "13800000101");
        assertTrue(shown(c, "ll_phone_bound_info"));
        // Phones are masked the same way, with 13800000101 shown as 138***101.
        assertEquals("138***101", text(c, "tv_user_phone"));
        // Checks the bind request the backend received, not only what the centre shows.
        assertEquals("13800000101", Sdk.backend.lastRequest("bindPhone").get("phone"));
    }

    @Test
    public void passwordTabSetsANewPasswordBySmsCode() {
        RyUserCenterDialog c = loginAndOpen("ucpwd01");
        Sdk.click(c, "tab_password_management");
        // Without a phone the password tab shows the unbound notice, and its link leads to
        // binding.
        assertTrue("no phone to send a code to", shown(c, "tv_phone_unbound"));
        Sdk.click(c, "tv_bind_phone_tab_pwd");
        bindPhone(c, "13800000201");
        Sdk.click(c, "tab_password_management");
        assertTrue(shown(c, "ll_password_editor"));
        Sdk.type(c, "et_tel_tab_pwd", "13800000201");
        Sdk.click(c, "btn_get_sms_code_tab_pwd");
        Sdk.settle();
        assertEquals("验证码发送成功", Sdk.message());
        Sdk.type(c, "et_sms_code_tab_pwd", Sdk.backend.lastSmsCode("13800000201"));
        Sdk.type(c, "et_new_pwd_tab_pwd", "newpass88");
        Sdk.click(c, "btn_new_pwd_confirm");
        Sdk.settle();
        assertEquals("密码修改成功", Sdk.message());
        // The code field is emptied after a successful change.
        assertEquals("", text(c, "et_sms_code_tab_pwd"));

        // Changing account and logging in with the new password shows the backend holds the
        // changed password.
        Sdk.click(c, "iv_user_change_account");
        Sdk.loginAs("ucpwd01", "newpass88");
    }

    @Test
    public void officialPagesLoadForThePlayerAndCopyText() throws Exception {
        RyUserCenterDialog c = loginAndOpen("ucgroup01");
        String uid = LoginInfomayi.zhognshangUid;
        Sdk.click(c, "tab_official_group");
        WebView group = Sdk.view(c, "view_official_group");
        assertEquals(View.VISIBLE, group.getVisibility());
        // The group page is loaded with the player's uid followed by a token parameter.
        assertTrue(shadowOf(group).getLastLoadedUrl().startsWith(OutilString.WEBVIEW_GAME_GROUP_URL + "?uid=" + uid + "&token="));
        js(group, "copyText", "QQ群 123456");
        assertEquals("QQ群 123456", clipboard());

        Sdk.click(c, "tab_official_account");
        WebView account = Sdk.view(c, "view_official_account");
        // Switching tabs shows the new page and sets the previous one to GONE.
        assertTrue(account.getVisibility() == View.VISIBLE && group.getVisibility() == View.GONE);
        assertTrue(shadowOf(account).getLastLoadedUrl().startsWith(OutilString.WEBVIEW_WECHAT_ACCOUNT_URL + "?uid=" + uid));
    }

    @Test
    public void entryPagesOpenAndReadingAMessageClearsItsDot() throws Exception {
        // Set before login so the centre opens with the unread dot shown.
        BaseZHwanCore.unreadCount = 1;
        RyUserCenterDialog c = loginAndOpen("ucpages01");
        assertTrue(shown(c, "iv_message_unread_red_dot"));
        Sdk.click(c, "ll_user_game_msg");
        RyWebViewDialog page = (RyWebViewDialog) Sdk.top();
        assertEquals("消息中心", text(page, "tv_title"));
        WebView web = Sdk.view(page, "zspaywebView");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&osid=1&ac=UserMessages"));
        // fromWebOperation with 1 clears the count and hides the dot as INVISIBLE rather than
        // GONE.
        js(web, "fromWebOperation", 1, "");
        assertEquals(0, BaseZHwanCore.unreadCount);
        assertEquals(View.INVISIBLE, Sdk.view(c, "iv_message_unread_red_dot").getVisibility());
        // fromWebDismiss closes the page and leaves the centre on top.
        js(web, "fromWebDismiss");
        assertTrue(Sdk.top() == c);

        // Each row holds the entry's id, the page title it should show and the ending its URL
        // should have.
        String[][] entries = {{"ll_user_client_service", "客服中心", "&ac=CustomSevice"}, {"ll_user_gift", "礼包", "&ac=Weal"},
                {"ll_user_complain", "投诉", "&osid=1"}};
        for (String[] e : entries) {
            Sdk.click(c, e[0]);
            page = (RyWebViewDialog) Sdk.top();
            assertEquals(e[1], text(page, "tv_title"));
            assertTrue(e[0], shadowOf((WebView) Sdk.view(page, "zspaywebView")).getLastLoadedUrl().endsWith(e[2]));
            // Each page is closed before the next entry is clicked.
            Sdk.click(page, "iv_back");
        }
        // page still refers to the last row's page, the complaint page, which uses its own base
        // URL.
        assertTrue(shadowOf((WebView) Sdk.view(page, "zspaywebView")).getLastLoadedUrl().startsWith(OutilString.COMPLAIN_WEB_VIEW_URL));
    }

    /** Android's WebView refuses a call from any thread but its own; Robolectric's does not check. */
    @Implements(WebView.class)
    public static class ThreadCheckedWebView extends ShadowWebView {
        private static void check() {
            // A plain Java thread has no looper, so myLooper() returns null there, which is not
            // the main looper.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
            }
        }

        /**
         * Only loadUrl, reload and destroy are checked; other WebView methods keep the default
         * shadow.
         */
        @Override
        @Implementation
        protected void loadUrl(String url) {
            check();
            super.loadUrl(url);
        }

        @Override
        @Implementation
        protected void reload() {
            check();
            super.reload();
        }

        @Override
        @Implementation
        protected void destroy() {
            check();
            super.destroy();
        }
    }

    @Test
    @Config(shadows = ThreadCheckedWebView.class)
    public void theMessagePageReloadsAndClosesFromItsBridgeThread() throws Exception {
        BaseZHwanCore.unreadCount = 1;
        RyUserCenterDialog c = loginAndOpen("ucbridge01");
        Sdk.click(c, "ll_user_game_msg");
        RyWebViewDialog page = (RyWebViewDialog) Sdk.top();
        WebView web = Sdk.view(page, "zspaywebView");
        // If the bridge reloaded on its own thread, check() would throw and the helper would
        // rethrow; one recorded reload shows the call reached the WebView on the main thread.
        jsFromBridgeThread(web, "reload");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Closing from the bridge thread must also dismiss the page and destroy its WebView on the
        // main thread.
        jsFromBridgeThread(web, "fromWebDismiss");
        assertFalse(page.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(0, BaseZHwanCore.unreadCount);
        assertTrue(Sdk.top() == c);

        Sdk.click(c, "ll_user_gift");
        // fromWebClose with 1 closes the gift page and the centre under it, so no dialog is left
        // on top.
        jsFromBridgeThread(Sdk.view(Sdk.top(), "zspaywebView"), "fromWebClose", 1, "");
        assertNull(Sdk.top());
    }

    @Test
    public void shareGoesToQqWeChatOrTheClipboard() {
        RyUserCenterDialog c = loginAndOpen("ucshare01");
        // The shared text is a fixed prefix plus the page URL with gid 151 and pkid 1001.
        String link = "苍穹游戏：" + OutilString.ApiGetPage + "?gid=151&pkid=1001";
        Sdk.click(c, "ll_user_share");
        Sdk.click(Sdk.top(), "iv_share_qq");
        // The first share option starts a send intent aimed at a given package and returns to the
        // centre.
        Intent qq = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals(link, qq.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Sdk.top() == c);

        Sdk.click(c, "ll_user_share");
        Sdk.click(Sdk.top(), "iv_share_wx");
        // No such app is installed under Robolectric, so the second option only shows a toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        Sdk.click(c, "ll_user_share");
        assertTrue(Sdk.top() instanceof RyShareDialog);
        Sdk.click(Sdk.top(), "iv_share_link");
        assertEquals("已复制到粘贴板", Sdk.message());
        assertEquals(link, clipboard());
        // The share is reported to the backend; settling lets the request arrive before it is
        // checked.
        Sdk.settle();
        assertEquals(LoginInfomayi.zhognshangUid, Sdk.backend.lastRequest("share").get("uid"));
    }

    @Test
    public void changeAccountLogsOutToTheLoginAndTheNextAccountGetsTheBall() {
        RyUserCenterDialog c = loginAndOpen("ucswap01");
        String first = LoginInfomayi.zhognshangUid;
        Sdk.click(c, "iv_user_change_account");
        assertFalse(c.isShowing());
        assertFalse(FloatViewManager.getFloatManager(sdk.activity).isShowing());
        // Logging out reaches the game as LoginFail with code 1.
        assertEquals("the game hears of the logout", "LoginFail(已退出登录, 1)", sdk.last("LoginFail"));
        // The first account's LoginSuccess was heard exactly once, so the logout did not trigger a
        // second login.
        assertEquals(1, sdk.game.stream().filter(g -> g.startsWith("LoginSuccess(" + first)).count());
        assertTrue(Sdk.top() instanceof RyLoginDialog);

        // The next account meets the bind prompt too, and after it the ball is shown again.
        Sdk.loginAs("ucswap02", PWD);
        Sdk.waitFor(() -> Sdk.top() instanceof RyBandingPhoneDialog);
        Sdk.click(Sdk.top(), "iv_back");
        assertTrue(FloatViewManager.getFloatManager(sdk.activity).isShowing());
        Sdk.tap(sdk.floatBall());
        Sdk.settle();
        assertEquals("账号:ucswap02", text(Sdk.top(), "tv_user_uid"));
    }

    @Test
    public void redPacketTabJoinsTheActivityThenOpensItsPage() {
        RyUserCenterDialog c = loginAndOpen("ucred01");
        // The first click sends a join request and then opens the page in a half-screen dialog
        // that replaces the centre.
        Sdk.click(c, "red_packet_landing_image");
        Sdk.settle();
        assertEquals(LoginInfomayi.zhognshangUid, Sdk.backend.lastRequest("joinBenefit").get("uid"));
        assertTrue(Sdk.top() instanceof RyHalfScreenWebDialog);
        String url = shadowOf((WebView) Sdk.view(Sdk.top(), "half_screen_web_view")).getLastLoadedUrl();
        // Only the page opened right after joining carries an &sdkver= parameter.
        assertTrue(url.startsWith(OutilString.RED_PACKET_BENEFIT_WEB + "?uid=" + LoginInfomayi.zhognshangUid) && url.contains("&sdkver="));
        assertFalse(c.isShowing());
        Sdk.top().dismiss();

        Sdk.tap(sdk.floatBall());
        Sdk.settle();
        // On the second opening in the same start, the tip is not shown again.
        assertNull("the tip shows once", Sdk.message());
        RyUserCenterDialog again = (RyUserCenterDialog) Sdk.top();
        Sdk.click(again, "red_packet_landing_image");
        // Once joined, the click opens the page at once, with no join request in between.
        assertTrue("joined: the page opens at once", Sdk.top() instanceof RyHalfScreenWebDialog);
        assertFalse(shadowOf((WebView) Sdk.view(Sdk.top(), "half_screen_web_view")).getLastLoadedUrl().contains("&sdkver="));
    }

    @Test
    public void anAccountWithoutPhoneIsAskedToBindOneAndCanBindThere() {
        RyBandingPhoneDialog prompt = login("ucprompt01");
        // The prompt names the account and asks for a phone.
        assertEquals("账号ucprompt01安全级别低，请绑定手机", text(prompt, "tv_mark"));
        assertTrue(shown(prompt, "rl_remind"));
        Sdk.type(prompt, "et_phone", "13800000301");
        Sdk.click(prompt, "tv_checked_code");
        Sdk.settle();
        assertEquals("验证码已发送", Sdk.message());
        Sdk.type(prompt, "et_checked_code", Sdk.backend.lastSmsCode("13800000301"));
        Sdk.click(prompt, "tv_submit");
        Sdk.settle();
        assertEquals("绑定成功", Sdk.message());
        // A successful bind closes the prompt, and the centre then shows the masked phone.
        assertFalse(prompt.isShowing());
        assertEquals("138***301", text(open(), "tv_user_phone"));
    }

    @Test
    public void theBindPromptComesOnceADayAndDontRemindTellsTheBackend() {
        RyBandingPhoneDialog prompt = login("ucprompt02");
        // Ticking the box and backing out sends ignoreLoginDays with the uid.
        Sdk.click(prompt, "iv_checked");
        Sdk.click(prompt, "iv_back");
        Sdk.settle();
        assertEquals(LoginInfomayi.zhognshangUid, Sdk.backend.lastRequest("ignoreLoginDays").get("uid"));

        // Logging out with zhuxiao and logging in the same account again no longer brings up the
        // prompt.
        ZSwanCore.getInstance().zhuxiao(sdk.activity);
        Sdk.idle();
        Sdk.loginAs("ucprompt02", PWD);
        Sdk.settle();
        assertFalse(Sdk.top() instanceof RyBandingPhoneDialog);
    }

    @Test
    public void smsCodeMustBeGivenAndRight() {
        RyUserCenterDialog c = loginAndOpen("ucsms01");
        Sdk.click(c, "tab_phone_binding");
        // A seven-digit number is refused at once, with no wait for the backend.
        Sdk.type(c, "et_tel_tab_phone", "1380000");
        Sdk.click(c, "btn_get_sms_code_tab_phone");
        assertEquals("输入手机号码有误", Sdk.message());
        Sdk.type(c, "et_tel_tab_phone", "13800000401");
        // Submitting with an empty code is also refused before any request.
        Sdk.click(c, "btn_bind_phone_submit");
        assertEquals("请输入验证码", Sdk.message());
        Sdk.type(c, "et_sms_code_tab_phone", "12345");
        Sdk.click(c, "btn_bind_phone_submit");
        // A wrong code does reach the backend, hence the settle before the message.
        Sdk.settle();
        assertEquals("验证码错误", Sdk.message());
        assertTrue(shown(c, "ll_phone_binding_editor"));
        assertEquals("  绑定手机  ", text(c, "tv_user_phone"));
    }

    @Test
    public void anIdCardTheBackendRefusesLeavesTheAccountUncertified() {
        RyUserCenterDialog c = loginAndOpen("ucreal03");
        Sdk.click(c, "tab_real_name_verify");
        Sdk.type(c, "et_user_name", "王五");
        // An ID number with an impossible birth year, which the backend refuses.
        Sdk.type(c, "et_user_id_card", "110101299901011234");
        Sdk.click(c, "btn_real_name_submit");
        Sdk.settle();
        assertEquals("身份证号码有误", Sdk.message());
        assertTrue(shown(c, "ll_real_name_editor") && shown(c, "iv_real_name_tab_red_dot"));
    }

    @Test
    public void anUnreachableBackendIsReported() throws Exception {
        RyUserCenterDialog c = loginAndOpen("ucdown01");
        // Port 0 picks a free port, and closing the socket right away leaves nothing listening
        // there, so requests to HOST_USER fail with a network error.
        try (ServerSocket closed = new ServerSocket(0)) {
            HostChecker.INSTANCE.HOST_USER = "localhost:" + closed.getLocalPort();
        }
        Sdk.click(c, "tab_real_name_verify");
        Sdk.type(c, "et_user_name", "赵六");
        Sdk.type(c, "et_user_id_card", "110101199001011234");
        Sdk.click(c, "btn_real_name_submit");
        Sdk.settle();
        assertEquals("网络错误", Sdk.message());
        assertTrue(shown(c, "ll_real_name_editor"));
    }
}
