/*
 * Robolectric scenarios that run the whole SDK through the Sdk helper: launch, log in as an
 * account, then answer the real-name and play-time dialogs that appear. In these tests the
 * backend's realNameLimit decides the path: 2 holds the game's login callback back until real name
 * is answered, 0 shows no anti-addiction notice, and left unchanged the login goes through before
 * the notice. Per-user limits live in the SharedPreferences file game_time_data_<uid>, which
 * played() writes before making the counter check the time. Dialogs are found in
 * ZsPlatform.dialogs and driven by view id names. The last three tests read what the heartbeat and
 * the login stored through their DAOs.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravaRa.view.RyLoginDialog;
import com.ixlerex.tzchannellibrary.Sdk;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.db.DeviceMonitorBean;
import com.lanvadex.db.DeviceMonitorDao;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.mobile.auth.gatewayauth.AliAuthLoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Real name and anti-addiction after a login, the play-time limits, the real-name web page, the
 * heartbeat's expiry check and the device record.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {
    private static final String ADULT_CARD = "110101199001011234";
    /**
     * The middle eight digits are the date ten years before today, so the holder is ten years old
     * whatever day the test runs, and the card keeps ADULT_CARD's 6 + 8 + 4 layout.
     */
    private static final String MINOR_CARD = "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";

    @After
    public void tearDown() {
        // realNameLimit is a shared static setting on Sdk.backend, so it is put back after every
        // test that changed it.
        Sdk.backend.realNameLimit = 1;
    }

    /**
     * Returns the first dialog of that type that is showing, or null, and skips those that are
     * closed.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ZsPlatform.dialogs) {
            if (type.isInstance(dialog) && dialog.isShowing()) return type.cast(dialog);
        }
        return null;
    }

    /**
     * Waits through Sdk.waitFor until such a dialog shows, then looks it up again to return it.
     */
    private static <T extends Dialog> T await(Class<T> type) {
        Sdk.waitFor(() -> shown(type) != null);
        return shown(type);
    }

    private static SharedPreferences limits(String uid) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) Sdk.view(dialog, id)).getText().toString();
    }

    /** Opens the real-name dialog from the anti-addiction notice and submits a name and card. */
    private static RyAntiAddictionSystemDialog answer(String card) {
        RyAntiAddictionSystemDialog notice = await(RyAntiAddictionSystemDialog.class);
        Sdk.click(notice, "btn_real_name_authentication");
        RyUserInfoRealNameDialog realName = await(RyUserInfoRealNameDialog.class);
        Sdk.type(realName, "et_user_name", "张三");
        Sdk.type(realName, "et_user_id_card", card);
        Sdk.click(realName, "btn_submit");
        // The notice is returned rather than the real-name dialog, because the callers check
        // whether the notice closes once the answer is handled.
        return notice;
    }

    /** The play time the counter would have reached by now; the counter starts again as at login. */
    private static void played(String uid, int minutes) {
        // commit writes synchronously, so the value is in place before updateOnlineTime runs.
        limits(uid).edit().putInt("game_time", minutes).commit();
        GameTimeStatisticUtil.updateOnlineTime(RuntimeEnvironment.getApplication(), uid, ZSwanCore.getInstance().getRequestManager());
    }

    private static RyHalfScreenWebDialog.WebScriptInterface page(RyHalfScreenWebDialog dialog) {
        WebView webView = Sdk.view(dialog, "half_screen_web_view");
        // The bridge is registered on the WebView under the name "android", and the shadow hands
        // back the object the page's scripts call.
        return (RyHalfScreenWebDialog.WebScriptInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void anAdultsAnswerHandsOnTheLoginThatARequiredRealNameHeldBack() {
        Sdk sdk = Sdk.launch();
        // This is set after launch and before login, so it holds for this login.
        Sdk.backend.realNameLimit = 2;
        String uid = Sdk.loginAs("rn_adult", "secret1");
        // The game has not been told of the login yet, because real name is still being asked.
        assertNull(sdk.last("LoginSuccess(" + uid + ", "));
        RyAntiAddictionSystemDialog notice = answer(ADULT_CARD);

        sdk.awaitGame("LoginSuccess(" + uid + ", ");
        // age_certification 2 marks an adult here, and the minor test below expects 1.
        assertEquals(2, limits(uid).getInt("age_certification", 0));
        Sdk.waitFor(() -> !notice.isShowing());
        sdk.finish();
    }

    @Test
    public void aMinorsAnswerSetsTheLimitAndTheLimitLogsOut() {
        Sdk sdk = Sdk.launch();
        Sdk.backend.realNameLimit = 2;
        String uid = Sdk.loginAs("rn_minor", "secret1");
        RyAntiAddictionSystemDialog notice = answer(MINOR_CARD);
        sdk.awaitGame("LoginSuccess(" + uid + ", ");
        assertEquals(1, limits(uid).getInt("age_certification", 0));
        // A minor's daily limit is stored as 60 minutes.
        assertEquals(60, limits(uid).getInt("game_limit_time", 0));
        Sdk.waitFor(() -> !notice.isShowing());

        // Reaching the 60-minute limit brings up the limit dialog.
        played(uid, 60);
        RyGameTimeLimitDialog limit = await(RyGameTimeLimitDialog.class);
        assertEquals("未成年人每日游戏时长不超过60分钟", text(limit, "tv_limit_content"));
        Sdk.click(limit, "btn_limit_confirm");
        // Confirming logs out: the uid is emptied and the login dialog comes back.
        assertEquals("", LoginInfomayi.zhognshangUid);
        Sdk.waitFor(() -> Sdk.top() instanceof RyLoginDialog);
        sdk.finish();
    }

    @Test
    public void closingTheAskedRealNameAtTheLimitLeadsToTheRealNamePage() {
        Sdk sdk = Sdk.launch();
        String uid = Sdk.loginAs("rn_tourist", "secret1");
        sdk.awaitGame("LoginSuccess(" + uid + ", ");
        RyAntiAddictionSystemDialog notice = await(RyAntiAddictionSystemDialog.class);
        // game_time is set to 60 while the notice is still open, so closing it finds the time used
        // up.
        limits(uid).edit().putInt("game_time", 60).commit();

        Sdk.click(notice, "iv_close");
        RyGameTimeLimitDialog limit = await(RyGameTimeLimitDialog.class);
        assertEquals("未实名认证前游戏时长将受到控制，请尽快补全实名信息。", text(limit, "tv_limit_content"));
        Sdk.click(limit, "btn_limit_confirm");
        RyHalfScreenWebDialog web = await(RyHalfScreenWebDialog.class);
        WebView webView = Sdk.view(web, "half_screen_web_view");
        // The real-name page is loaded with the player's uid as its first query parameter.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + uid));

        // The page certifies the player as an adult: its close icon no longer logs out.
        page(web).updateAntiAddictionInfo(uid, true, "", 0);
        page(web).setUserAge(30);
        assertEquals(2, limits(uid).getInt("age_certification", 0));
        assertEquals(30, LoginInfomayi.age);
        Sdk.click(web, "iv_dialog_dismiss_portrait");
        assertFalse(web.isShowing());
        assertEquals(uid, LoginInfomayi.zhognshangUid);
        sdk.finish();
    }

    @Test
    public void aTouristIsRemindedWithHalfAnHourLeft() throws Exception {
        Sdk sdk = Sdk.launch();
        // With 0 the login goes through and no notice follows.
        Sdk.backend.realNameLimit = 0;
        String uid = Sdk.loginAs("rn_reminded", "secret1");
        sdk.awaitGame("LoginSuccess(" + uid + ", ");
        assertNull(shown(RyAntiAddictionSystemDialog.class));

        // 30 minutes played leaves 30 of the tourist's 60, which brings up the reminder whose
        // button leads to the real-name page.
        played(uid, 30);
        RyGameTimeLimitDialog limit = await(RyGameTimeLimitDialog.class);
        assertTrue(text(limit, "tv_limit_content").endsWith("今日剩余游戏时间还有 30 分钟。"));
        assertEquals("前往认证", text(limit, "btn_limit_confirm"));
        Sdk.click(limit, "btn_limit_confirm");
        RyHalfScreenWebDialog web = await(RyHalfScreenWebDialog.class);

        // The page closes itself from its own thread, as a WebView's bridge calls in.
        Throwable[] failure = new Throwable[1];
        // dismissDialog runs on a plain thread, as a WebView bridge call would, and an exception
        // there reaches the handler instead of the test, so it is stored and checked below.
        Thread bridge = new Thread(page(web)::dismissDialog);
        bridge.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        bridge.start();
        bridge.join();
        // Idles so that any work the bridge passed to the main thread has run before isShowing is
        // checked.
        Sdk.idle();
        assertNull(failure[0]);
        assertFalse(web.isShowing());
        assertEquals(uid, LoginInfomayi.zhognshangUid);
        sdk.finish();
    }

    @Test
    public void aRefusedAnswerKeepsTheLoginBackAndClosingLogsOut() {
        Sdk sdk = Sdk.launch();
        Sdk.backend.realNameLimit = 2;
        String uid = Sdk.loginAs("rn_refused", "secret1");
        // A six-digit card is refused, so an error dialog shows while the real-name dialog and the
        // notice stay up.
        RyAntiAddictionSystemDialog notice = answer("110101");
        Sdk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RyShowActionDialog);
        assertEquals("身份证号码有误", ((RyShowActionDialog) ShadowDialog.getLatestDialog()).getActionText().toString());
        assertTrue(shown(RyUserInfoRealNameDialog.class) != null && notice.isShowing());

        // Backing out of the form and then closing the notice logs out, and the game never hears
        // of the login.
        Sdk.click(shown(RyUserInfoRealNameDialog.class), "iv_back");
        Sdk.click(notice, "iv_close");
        assertEquals("", LoginInfomayi.zhognshangUid);
        Sdk.waitFor(() -> Sdk.top() instanceof RyLoginDialog);
        assertNull(sdk.last("LoginSuccess(" + uid + ", "));
        sdk.finish();
    }

    @Test
    public void theHeartbeatUploadsNothingWithoutAConversionTime() throws Exception {
        // The log is cleared first, so the message checked below comes from this start of the
        // service.
        ShadowLog.clear();
        Sdk sdk = Sdk.launch();
        // Launching starts HeartbeatService, and the intent it received is reused to build the
        // service under test.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
        ConversionEventBean opened = new ConversionEventDao(sdk.activity).queryLastEvent();
        // The launch itself stores an OPEN conversion event.
        assertEquals(ConversionEventBean.OPEN, opened.getEvent());

        // startCommand(0, 1) means no flags and start id 1.
        Robolectric.buildService(HeartbeatService.class, started).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("zss").stream().anyMatch(l -> l.msg.equals("没有注入时间戳")));
        // The wait gives a background upload time to reach the backend before the check that none
        // arrived.
        Thread.sleep(1500);
        assertNull(Sdk.backend.lastRequest("conversion"));
        sdk.finish();
    }

    @Test
    public void aLoginRecordsTheDevice() {
        Sdk sdk = Sdk.launch();
        String uid = Sdk.loginAs("rn_device", "secret1");
        DeviceMonitorBean device = new DeviceMonitorDao(sdk.activity).queryLastDeviceData();
        assertEquals(uid, device.getUid());
        // The device is the manufacturer and model joined by one space, and the screen is two
        // digit groups joined by x.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, device.getDevice());
        assertTrue(device.getScreen().matches("\\d+x\\d+"));
        assertEquals(ConversionEventBean.LOGIN_SUCCESS, new ConversionEventDao(sdk.activity).queryLastEvent().getEvent());
        sdk.finish();
    }

    @Test
    public void aOneTapLoginRecordsItsLimits() {
        Sdk sdk = Sdk.launch();
        shadowOf(sdk.activity.getSystemService(TelephonyManager.class)).setLine1Number("+86 13912345678");
        // Runs the one-tap login directly, with ZsPlatform's init object and the core's request
        // manager.
        AliAuthLoginUtil.INSTANCE.doAliAuthLogin(sdk.activity, ZsPlatform.init, null, ZSwanCore.getInstance().getRequestManager(), 1, null);
        // awaitGame returns the whole callback line, whose uid must match the one the SDK now
        // holds.
        String login = sdk.awaitGame("LoginSuccess(");
        String uid = LoginInfomayi.zhognshangUid;
        assertTrue(login.startsWith("LoginSuccess(" + uid + ", "));
        // The one-tap login also leaves a tourist message in the uid's limits file.
        assertEquals("您当前为游客模式，每日游戏时长不超过60分钟", limits(uid).getString("tourist_toast_message", ""));
        sdk.finish();
    }
}
