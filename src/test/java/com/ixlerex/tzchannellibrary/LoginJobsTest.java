/*
 * Drives the SDK's login, register, account switch, logout and exit flows end to end under
 * Robolectric, through the Sdk helper. Each test clicks and types into the dialog on top, waits
 * for the asynchronous reply and then checks three things: what the game was told, what was saved
 * and which dialog shows. Results come from the strings in sdk.game, read while holding its lock,
 * from LoginInfomayi's static fields and from Sdk.backend's recorded requests and SMS codes.
 * Several tests pick the login screen by overwriting loginStyle in ZSwanCore's private config
 * through reflection before calling login or changeAccount. Every test that launches the Sdk ends
 * with sdk.finish().
 */
package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyConversionAccountLoginDialog;
import com.bravaRa.view.RyConversionAccountRegisterDialog;
import com.bravaRa.view.RyConversionLoginDialog;
import com.bravaRa.view.RyConversionPhoneLoginDialog;
import com.bravaRa.view.RyLoginDialog;
import com.bravaRa.view.RyRegisterAgreementViewDialog;
import com.bravaRa.view.RyRegisterPhoneViewDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.RyTraditionalLoginDialog;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyAlertDialog;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.HostChecker;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Login, register, switch account, logout and exit, through the dialogs as a player uses them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Seed shared by name() and phone(), taken from the clock so that names differ between runs;
     * each call advances it by one.
     */
    private static int serial = (int) (System.nanoTime() % 1000000);

    /**
     * Serial 42 gives "player42".
     */
    private static String name() {
        return "player" + serial++;
    }

    /**
     * Builds an 11-digit number: 139 followed by the serial zero-padded to eight digits, so serial
     * 42 gives "13900000042".
     */
    private static String phone() {
        return String.format("139%08d", serial++);
    }

    /** The text of the SDK's message box on screen, or null. */
    private static String message() {
        // Only the most recent dialog is checked. A message box that is covered by a newer dialog,
        // or already dismissed, therefore reads as null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof RyShowActionDialog && d.isShowing() ? ((RyShowActionDialog) d).getActionText().toString() : null;
    }

    /**
     * Dismisses whatever dialog is latest, so it must be called only while the message box is on
     * top.
     */
    private static void closeMessage() {
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String text(Dialog d, String id) {
        return ((TextView) Sdk.view(d, id)).getText().toString();
    }

    /** Sets a key of the config that ZSwanCore read at start, as another zs_config.properties would. */
    private static void config(String key, String value) throws Exception {
        // The key is set on the Properties object ZSwanCore already holds, so the next login or
        // changeAccount call that reads it sees the new value.
        Field f = ZSwanCore.class.getDeclaredField("config");
        f.setAccessible(true);
        ((Properties) f.get(ZSwanCore.getInstance())).setProperty(key, value);
    }

    private static Dialog welcome() {
        // ZsPlatform.dialogs is searched instead of the latest dialog, because the welcome box can
        // sit under other dialogs. Only one that is still showing counts, so a dismissed welcome
        // gives null.
        for (Dialog d : ZsPlatform.dialogs) {
            if (d instanceof RyLoginWelcomeDialog && d.isShowing()) return d;
        }
        return null;
    }

    /** Waits for the n-th LoginSuccess the game gets and returns its uid. */
    private static String loginUid(Sdk sdk, int n) {
        // Login callbacks arrive asynchronously, so this waits until at least n LoginSuccess
        // strings exist; n counts from 1.
        Sdk.waitFor(() -> logins(sdk).size() >= n);
        String got = logins(sdk).get(n - 1);
        // The uid is the text between "LoginSuccess(" and the first comma, so
        // "LoginSuccess(123456, abc)" gives "123456".
        String uid = got.substring("LoginSuccess(".length(), got.indexOf(','));
        // The whole string must match LoginInfomayi's current uid and token, so the n-th callback
        // must also be the session now held. The uid must be exactly six digits.
        assertEquals("LoginSuccess(" + LoginInfomayi.zhognshangUid + ", " + LoginInfomayi.zhognshangToken + ")", got);
        assertTrue(uid.matches("\\d{6}"));
        return uid;
    }

    private static List<String> logins(Sdk sdk) {
        List<String> l = new ArrayList<>();
        // The lock on sdk.game is held while copying, since callbacks may be added while a test
        // waits. The copy lets callers count and index entries without holding the lock.
        synchronized (sdk.game) {
            for (String s : sdk.game) if (s.startsWith("LoginSuccess")) l.add(s);
        }
        return l;
    }

    /** Registers an account on the login dialog of loginStyle 1 and returns its uid. */
    private static String registerOnLoginDialog(Sdk sdk, String name) {
        // Returns the uid of the first LoginSuccess, so it must run before any other login in the
        // same test.
        Sdk.loginAs(name, "secret1");
        return loginUid(sdk, 1);
    }

    /**
     * After registering, the login dialog must close and the welcome box must show the guest-mode
     * text. The account and password must head the saved list, and the float view must show.
     */
    @Test
    public void accountRegisterLogsTheNewPlayerInAndRemembersTheAccount() {
        Sdk sdk = Sdk.launch();
        Dialog login = Sdk.top();
        assertTrue(login instanceof RyLoginDialog);
        String name = name();
        registerOnLoginDialog(sdk, name);
        // lastRequest("register") gives the parameters of the newest register call the backend
        // received, so the typed name must have been sent.
        assertEquals(name, Sdk.backend.lastRequest("register").get("userName"));
        assertFalse(login.isShowing());
        assertEquals("您当前为游客模式，每日游戏时长不超过60分钟", text(welcome(), "tv_login_welcome"));
        assertEquals(name, SPUtils.getUserToList(sdk.activity).get(0).getAccount());
        assertEquals("secret1", SPUtils.getUserToList(sdk.activity).get(0).getUpwd());
        assertTrue(FloatViewManager.getFloatManager(sdk.activity).isShowing());
        sdk.finish();
    }

    @Test
    public void switchAccountLogsTheSavedAccountInAgain() {
        Sdk sdk = Sdk.launch();
        String name = name();
        String uid = registerOnLoginDialog(sdk, name);

        // switchAccount opens a new login dialog whose account tab is filled from the saved
        // account, with both name and password.
        IXLEREX.getInstance().switchAccount(sdk.activity);
        Dialog login = Sdk.top();
        assertTrue(login instanceof RyLoginDialog);
        Sdk.click(login, "tab_account_login");
        assertEquals(name, text(login, "et_account"));
        assertEquals("secret1", text(login, "et_password"));
        // The field is emptied first, so the later equality shows that the name came from the
        // picked entry and not from the prefill.
        Sdk.type(login, "et_account", "");
        Sdk.click(login, "iv_select_account"); // the saved accounts, to pick from
        RyAccountWindow saved = (RyAccountWindow) shadowOf(sdk.activity.getApplication()).getLatestPopupWindow();
        assertTrue(saved.isShowing());
        ListView list = saved.getView().findViewById(OutilTool.getIdByName("listaccuont", "id", sdk.activity));
        // The adapter's first row view is built directly and its tv_account_name clicked, which
        // acts as a tap on the first saved account.
        list.getAdapter().getView(0, null, list).findViewById(OutilTool.getIdByName("tv_account_name", "id", sdk.activity)).performClick();
        assertEquals(name, text(login, "et_account"));
        // The agreement box starts unticked, and logins are refused until it is ticked, as
        // loginDialogWantsEveryFieldAndTheAgreementBeforeAsking shows.
        Sdk.click(login, "iv_contract_check_box");
        Sdk.click(login, "btn_account_login");
        assertEquals(uid, loginUid(sdk, 2));
        // A login after switchAccount must also be recorded as ChangeAccountCallback with result 1
        // and the same uid.
        assertTrue(BaseZHwanCore.strings.contains("ChangeAccountCallback(1) uid=" + uid));
        assertFalse(login.isShowing());
        sdk.finish();
    }

    @Test
    public void phoneAndSmsCodeLogInAndRememberThePhone() {
        Sdk sdk = Sdk.launch();
        Dialog login = Sdk.top();
        String phone = phone();
        Sdk.type(login, "et_phone", phone);
        Sdk.click(login, "btn_get_sms_code");
        // The backend records the code it issued for each phone; sending is asynchronous, so the
        // test waits for it before typing it in.
        Sdk.waitFor(() -> Sdk.backend.lastSmsCode(phone) != null);
        Sdk.type(login, "et_sms_code", Sdk.backend.lastSmsCode(phone));
        Sdk.click(login, "iv_contract_check_box");
        Sdk.click(login, "btn_phone_login");
        loginUid(sdk, 1);
        assertEquals(phone, LoginInfomayi.zhognshangPhone);
        assertEquals(phone, SPUtils.getPhoneFromList(sdk.activity).get(0).getPhone());
        assertNotNull(welcome());
        sdk.finish();
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        Sdk sdk = Sdk.launch();
        Dialog login = Sdk.top();
        String phone = phone();
        Sdk.type(login, "et_phone", phone);
        Sdk.click(login, "btn_get_sms_code");
        Sdk.waitFor(() -> Sdk.backend.lastSmsCode(phone) != null);
        // Types 000000, or 111111 when the issued code happens to be 000000, so the typed code
        // always differs from the real one.
        Sdk.type(login, "et_sms_code", "000000".equals(Sdk.backend.lastSmsCode(phone)) ? "111111" : "000000");
        Sdk.click(login, "iv_contract_check_box");
        Sdk.click(login, "btn_phone_login");
        // The refusal shows a message box, leaves the dialog open and sends the game no
        // LoginSuccess.
        Sdk.waitFor(() -> message() != null);
        assertEquals("验证码错误", message());
        assertTrue(login.isShowing());
        assertTrue(logins(sdk).isEmpty());
        sdk.finish();
    }

    @Test
    public void loginDialogWantsEveryFieldAndTheAgreementBeforeAsking() {
        Sdk sdk = Sdk.launch();
        Dialog login = Sdk.top();
        // The newest login request is kept before any clicks. assertSame later proves that none of
        // the refused attempts reached the backend, since a new request would replace this map.
        Map<String, String> asked = Sdk.backend.lastRequest("login");
        Sdk.click(login, "tab_account_login");
        // Each click fails one check in turn: empty account, then empty password, then the
        // unticked agreement. Each message is closed before the next click, so message() reads the
        // new box.
        Sdk.click(login, "btn_account_login");
        assertEquals("请输入账号", message());
        closeMessage();
        Sdk.type(login, "et_account", name());
        Sdk.click(login, "btn_account_login");
        assertEquals("请输入密码", message());
        closeMessage();
        Sdk.type(login, "et_password", "secret1");
        Sdk.click(login, "btn_account_login");
        assertEquals("请阅读并同意用户协议", message());
        closeMessage();
        // Phone login with an empty phone field is refused with its own message before any
        // request.
        Sdk.click(login, "btn_phone_login");
        assertEquals("请输入手机号", message());
        assertSame(asked, Sdk.backend.lastRequest("login"));
        closeMessage();
        // The customer service icon opens a half-screen web dialog above the login.
        Sdk.click(login, "iv_customer_service");
        assertTrue(Sdk.top() instanceof RyHalfScreenWebDialog);
        sdk.finish();
    }

    @Test
    public void wrongPasswordIsRefused() {
        Sdk sdk = Sdk.launch();
        String name = name();
        registerOnLoginDialog(sdk, name);
        IXLEREX.getInstance().switchAccount(sdk.activity);
        Dialog login = Sdk.top();
        Sdk.click(login, "tab_account_login");
        // The account field still holds the prefilled saved name, so only the password is wrong.
        Sdk.type(login, "et_password", "wrong99");
        Sdk.click(login, "iv_contract_check_box");
        Sdk.click(login, "btn_account_login");
        Sdk.waitFor(() -> message() != null);
        assertEquals("密码错误", message());
        // The refused login leaves the token empty, and the single LoginSuccess is the one from
        // registering.
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertTrue(login.isShowing());
        assertEquals(1, logins(sdk).size());
        sdk.finish();
    }

    @Test
    public void unreachableBackendIsReported() {
        Sdk sdk = Sdk.launch();
        // Port 1 on localhost is set as the user host so that the request cannot connect; the
        // dialog must stay open and report a network error.
        HostChecker.INSTANCE.HOST_USER = "localhost:1";
        Dialog login = Sdk.top();
        Sdk.click(login, "tab_account_login");
        Sdk.type(login, "et_account", name());
        Sdk.type(login, "et_password", "secret1");
        Sdk.click(login, "iv_contract_check_box");
        Sdk.click(login, "btn_account_login");
        Sdk.waitFor(() -> message() != null);
        assertEquals("网络错误", message());
        assertTrue(login.isShowing());
        sdk.finish();
    }

    @Test
    public void traditionalDialogLogsInByPhoneAndLaterByTheDeviceAccountsToken() throws Exception {
        Sdk sdk = Sdk.launch();
        // A unique ANDROID_ID makes this run a new device. The second half expects the phone
        // account to be offered for this device even after local saves are cleared.
        Settings.Secure.putString(sdk.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + name());
        config("loginStyle", "2");
        ZSwanCore.getInstance().login(sdk.activity);
        Dialog tl = Sdk.top();
        assertTrue(tl instanceof RyTraditionalLoginDialog);
        assertEquals("账号注册", text(tl, "tv_title"));
        // The traditional dialog opens on its register view with a generated account name of 15
        // characters.
        assertEquals(15, text(tl, "et_register_account").length());
        Sdk.click(tl, "tv_phone_login_via_register_view");
        assertEquals("手机登录", text(tl, "tv_title"));
        String name = phone();
        Sdk.type(tl, "et_phone", name);
        Sdk.click(tl, "btn_get_sms_code");
        Sdk.waitFor(() -> Sdk.backend.lastSmsCode(name) != null);
        Sdk.type(tl, "et_sms_code", Sdk.backend.lastSmsCode(name));
        Sdk.click(tl, "iv_phone_contract_check_box");
        Sdk.click(tl, "btn_phone_login");
        String uid = loginUid(sdk, 1);
        assertFalse(tl.isShowing());

        SPUtils.clear(sdk.activity); // the game is installed again: no saved accounts
        ZSwanCore.getInstance().changeAccount(sdk.activity);
        Dialog again = Sdk.top();
        // The account field is filled asynchronously, so the test waits until the phone used above
        // appears there, with no accounts saved locally.
        Sdk.waitFor(() -> name.equals(text(again, "et_login_account")));
        assertEquals("账号登录", text(again, "tv_title"));
        Sdk.click(again, "iv_login_contract_check_box");
        Sdk.click(again, "btn_account_login");
        assertEquals(uid, loginUid(sdk, 2));
        assertFalse(again.isShowing());
        sdk.finish();
    }

    @Test
    public void pickedPhonesAndTheDevicesAccountsKeepTheirTokensOutOfTheLog() throws Exception {
        Sdk sdk = Sdk.launch();
        Settings.Secure.putString(sdk.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + name());
        registerOnLoginDialog(sdk, name()); // an account of this device
        String phone = phone();
        // The registered account's token and the saved phone's token must both stay out of every
        // log line.
        List<String> tokens = List.of(LoginInfomayi.zhognshangToken, "token" + phone);
        SPUtils.putPhoneToList(sdk.activity, phone, tokens.get(1));
        // The same pick is repeated on loginStyle 2 and 3, which the other tests show open the
        // traditional and the conversion dialogs.
        for (String style : new String[]{"2", "3"}) {
            config("loginStyle", style);
            ZSwanCore.getInstance().changeAccount(sdk.activity);
            Dialog login = Sdk.top();
            Sdk.settle();
            // The phone field is emptied so that the equality below proves the number came from
            // the picked entry.
            Sdk.type(login, "et_phone", "");
            Sdk.click(login, "iv_select_phone");
            PopupWindow saved = shadowOf(sdk.activity.getApplication()).getLatestPopupWindow();
            ListView list = saved.getContentView().findViewById(OutilTool.getIdByName("listaccuont", "id", sdk.activity));
            list.getAdapter().getView(0, null, list).findViewById(OutilTool.getIdByName("tv_account_name", "id", sdk.activity)).performClick();
            assertEquals(phone, text(login, "et_phone"));
            login.dismiss();
        }
        // Every log line written during the whole test is scanned for both tokens.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String token : tokens) assertFalse(item.msg, item.msg.contains(token));
        }
        sdk.finish();
    }

    @Test
    public void eyeIconShowsThePasswordInATextField() throws Exception {
        Sdk sdk = Sdk.launch();
        // The input type a shown password is expected to have: the text class with the
        // visible-password variation.
        int shown = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        config("loginStyle", "2");
        ZSwanCore.getInstance().login(sdk.activity);
        Dialog tl = Sdk.top();
        Sdk.click(tl, "iv_register_pwd_cleartext");
        assertEquals(shown, ((TextView) Sdk.view(tl, "et_register_password")).getInputType());
        // One click in the register view also switches the login view's password field to the
        // shown type.
        assertEquals(shown, ((TextView) Sdk.view(tl, "et_login_password")).getInputType());
        tl.dismiss();

        config("loginStyle", "5");
        BaseZHwanCore.isFirstUserApp = false; // a later start of the game
        ZSwanCore.getInstance().login(sdk.activity);
        Dialog acc = Sdk.top();
        assertTrue(acc instanceof RyAccountLoginViewDialog);
        Sdk.click(acc, "iv_eyes_open");
        // In the legacy account login view, the eye icon shows the password the same way.
        assertEquals(shown, ((TextView) Sdk.view(acc, "et_pwd")).getInputType());
        sdk.finish();
    }

    @Test
    public void aLoginDialogNeverShownCanBeDismissed() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is built with null for every argument after the activity and is never shown;
        // dismiss must still return and leave it hidden.
        RyAccountLoginViewDialog login = new RyAccountLoginViewDialog(game, null, null, null, null);
        login.dismiss();
        assertFalse(login.isShowing());
    }

    @Test
    public void conversionDialogOffersARandomAccountAndRecordsItsSteps() throws Exception {
        Sdk sdk = Sdk.launch();
        config("loginStyle", "3");
        ZSwanCore.getInstance().login(sdk.activity);
        Dialog cl = Sdk.top();
        assertTrue(cl instanceof RyConversionLoginDialog);
        ConversionEventDao events = new ConversionEventDao(sdk.activity);
        // ConversionEventDao exposes the recorded steps: 1002 on opening, 1004 after the account
        // tab, 1003 after switching login type, and 1006 with the new uid after login.
        assertEquals(1002, events.queryLastEvent().getEvent());
        Sdk.click(cl, "tab_account_login");
        assertEquals(1004, events.queryLastEvent().getEvent());
        Sdk.click(cl, "tv_switch_account_login_type");
        assertEquals(1003, events.queryLastEvent().getEvent());
        String name = name();
        Sdk.type(cl, "et_account", name);
        Sdk.type(cl, "et_password", "secret1");
        Sdk.click(cl, "iv_contract_check_box");
        Sdk.click(cl, "btn_account_login");
        String uid = loginUid(sdk, 1);
        assertEquals(1006, events.queryLastEvent().getEvent());
        assertEquals(uid, events.queryLastEvent().getUid());
        assertEquals(name, SPUtils.getUserToList(sdk.activity).get(0).getAccount());
        sdk.finish();
    }

    @Test
    public void conversionPhoneDialogLeadsToAccountRegisterAndAccountLogin() throws Exception {
        Sdk sdk = Sdk.launch();
        config("loginStyle", "4");
        ZSwanCore.getInstance().login(sdk.activity);
        Dialog cpl = Sdk.top();
        assertTrue(cpl instanceof RyConversionPhoneLoginDialog);
        Sdk.click(cpl, "tv_account_register");
        Dialog car = Sdk.top();
        assertTrue(car instanceof RyConversionAccountRegisterDialog);
        // The register dialog opens with an account name already filled in. The test registers
        // that name and later expects it in the account login dialog.
        String name = text(car, "et_account");
        Sdk.click(car, "iv_contract_check_box");
        Sdk.click(car, "btn_account_register");
        String uid = loginUid(sdk, 1);

        ZSwanCore.getInstance().changeAccount(sdk.activity);
        Sdk.click(Sdk.top(), "tv_account_login");
        Dialog cal = Sdk.top();
        assertTrue(cal instanceof RyConversionAccountLoginDialog);
        assertEquals(name, text(cal, "et_account"));
        Sdk.click(cal, "iv_contract_check_box");
        Sdk.click(cal, "btn_account_login");
        assertEquals(uid, loginUid(sdk, 2));
        assertTrue(BaseZHwanCore.strings.contains("ChangeAccountCallback(1) uid=" + uid));
        sdk.finish();
    }

    @Test
    public void legacyStyleRegistersTheOfferedAccountOnFirstUseAndLogsInAfter() throws Exception {
        Sdk sdk = Sdk.launch();
        // Storage writing is denied first, so saving the account card must wait for a permission
        // request.
        shadowOf(sdk.activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        config("loginStyle", "5");
        ZSwanCore.getInstance().login(sdk.activity);
        Dialog rv = Sdk.top();
        assertTrue(rv instanceof RyRegisterViewDialog);
        String name = text(rv, "et_account");
        assertFalse(name.isEmpty());
        Sdk.click(rv, "tv_submit");
        String uid = loginUid(sdk, 1);
        // After registering, the register view shows the new account in tvAccount.
        Sdk.waitFor(() -> text(rv, "tvAccount").equals(name));
        assertEquals("客服QQ：8000151", text(rv, "tv_client_service_qq"));
        // The account card is expected at DCIM/Camera/ry_<name>.png on external storage, and it is
        // absent until permission is granted.
        File card = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ry_" + name + ".png");
        assertFalse(card.exists());
        // ZSwanCore asked with its REQUEST_SAVE_IMAGE code; granting the permission and delivering
        // the result to the activity must write a non-empty card.
        assertEquals(ZSwanCore.REQUEST_SAVE_IMAGE, shadowOf(sdk.activity).getLastRequestedPermission().requestCode);
        shadowOf(sdk.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.activity.onRequestPermissionsResult(ZSwanCore.REQUEST_SAVE_IMAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(card.length() > 0);
        sdk.finish();

        sdk = Sdk.launch(); // the next start of the game: no longer the first use
        config("loginStyle", "5");
        ZSwanCore.getInstance().login(sdk.activity);
        Dialog acc = Sdk.top();
        assertTrue(acc instanceof RyAccountLoginViewDialog);
        assertEquals(name, text(acc, "et_account"));
        Sdk.click(acc, "tv_submit");
        assertEquals(uid, loginUid(sdk, 1));
        sdk.finish();
    }

    @Test
    public void legacyPhoneRegisterThenPasswordReset() throws Exception {
        Sdk sdk = Sdk.launch();
        config("loginStyle", "5");
        ZSwanCore.getInstance().login(sdk.activity);
        // rl_login_phone opens the phone register dialog on top of the register view.
        Sdk.click(Sdk.top(), "rl_login_phone");
        Dialog reg = Sdk.top();
        assertTrue(reg instanceof RyRegisterPhoneViewDialog);
        assertEquals("手机注册", text(reg, "tv_title"));
        String phone = phone();
        Sdk.type(reg, "et_account", phone);
        Sdk.click(reg, "tv_checked_code");
        Sdk.waitFor(() -> message() != null);
        assertEquals("验证码发送成功！", message());
        closeMessage();
        // The code is read after the message box closes, because the box only shows once the code
        // has been sent.
        Sdk.type(reg, "et_checked_code", Sdk.backend.lastSmsCode(phone));
        Sdk.type(reg, "et_pwd", "first11");
        Sdk.click(reg, "iv_checked"); // untick, then accept the agreement on its own page
        Sdk.click(reg, "tv_protocol");
        Dialog agreement = Sdk.top();
        assertTrue(agreement instanceof RyRegisterAgreementViewDialog);
        Sdk.click(agreement, "btn_register_agreemment");
        assertFalse(agreement.isShowing());
        Sdk.click(reg, "tv_submit");
        String uid = loginUid(sdk, 1);
        assertEquals(phone, LoginInfomayi.zhognshangPhone);

        // changeAccount, then the account entry, then the forgot-password entry leads to a reset
        // dialog titled for password recovery.
        ZSwanCore.getInstance().changeAccount(sdk.activity);
        Sdk.click(Sdk.top(), "rl_login_account");
        Sdk.click(Sdk.top(), "rl_login_forget_pwd");
        Dialog reset = Sdk.top();
        assertEquals("找回密码", text(reset, "tv_title"));
        Sdk.type(reset, "et_account", phone);
        Sdk.click(reset, "tv_checked_code");
        Sdk.waitFor(() -> message() != null);
        closeMessage();
        Sdk.type(reset, "et_checked_code", Sdk.backend.lastSmsCode(phone));
        Sdk.type(reset, "et_pwd", "second22");
        Sdk.click(reset, "tv_submit");
        // After the reset, the account login view must open filled with the phone and the new
        // password, and logging in gives the original uid.
        Sdk.waitFor(() -> Sdk.top() instanceof RyAccountLoginViewDialog);
        Dialog acc = Sdk.top();
        assertEquals(phone, text(acc, "et_account"));
        assertEquals("second22", text(acc, "et_pwd"));
        Sdk.click(acc, "tv_submit");
        assertEquals(uid, loginUid(sdk, 2));
        sdk.finish();
    }

    @Test
    public void oneTapSignsInWithTheDeviceNumberOrSaysWhyNot() throws Exception {
        Sdk sdk = Sdk.launch();
        // Setting phone_auth_package enables one-tap login. With no line number on the device, the
        // first tap shows a message and keeps the login dialog.
        config("phone_auth_package", "carrier.auth");
        ZSwanCore.getInstance().login(sdk.activity);
        Sdk.click(Sdk.top(), "tv_switch_login_type");
        assertEquals("本机号码获取失败，请使用其他方式登录", message());
        assertTrue(Sdk.top() instanceof RyLoginDialog);
        closeMessage();

        String phone = phone();
        TelephonyManager tm = (TelephonyManager) sdk.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The number is stored with a +86 prefix and a space. The login must report the bare
        // 11-digit phone, and the backend must receive it as authToken.
        shadowOf(tm).setLine1Number("+86 " + phone);
        Dialog login = Sdk.top();
        Sdk.click(login, "tv_switch_login_type");
        assertFalse(login.isShowing());
        loginUid(sdk, 1);
        assertEquals(phone, LoginInfomayi.zhognshangPhone);
        assertEquals(phone, Sdk.backend.lastRequest("phoneAuthLogin").get("authToken"));
        sdk.finish();
    }

    @Test
    public void weChatLoginIsHandedToWeChat() {
        Sdk sdk = Sdk.launch();
        // The bundle asks for third-party login type 1. When that app is not installed on the
        // emulated device, a toast says so.
        Bundle wx = new Bundle();
        wx.putString("appId", "wx0001");
        wx.putString("loginType", "1");
        ZSwanCore.getInstance().onCallbackThirdLogin(1, wx, null);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        sdk.finish();
    }

    @Test
    public void logoutForgetsTheSessionAndOpensTheLoginAgain() {
        Sdk sdk = Sdk.launch();
        registerOnLoginDialog(sdk, name());
        // zhuxiao is called, then Sdk.idle runs the work it posted before the checks.
        ZSwanCore.getInstance().zhuxiao(sdk.activity);
        Sdk.idle();
        assertEquals("", LoginInfomayi.zhognshangUid);
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertNull(OutilTool.getUserInfo(sdk.activity));
        assertNull(welcome());
        assertFalse(FloatViewManager.getFloatManager(sdk.activity).isShowing());
        // The game learns that the player left, not a login of the previous player; the login opens again
        assertEquals(1, logins(sdk).size());
        // The game gets LoginFail with the message and code 1, and no second LoginSuccess.
        assertEquals("LoginFail(已退出登录, 1)", sdk.last("LoginFail"));
        assertNull(IXLEREX.getInstance().getUserId());
        assertTrue(Sdk.top() instanceof RyLoginDialog);
        sdk.finish();
    }

    @Test
    public void exitAsksFirstAndReportsOnlyAYes() throws Exception {
        Sdk sdk = Sdk.launch();
        List<String> got = new ArrayList<>();
        // The proxy records each listener call as its name and first argument, such as
        // ExitCallback(1). Every listener method called here must therefore take at least one
        // argument, since a[0] is read.
        TgPlatFormListener game = (TgPlatFormListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TgPlatFormListener.class}, (p, m, a) -> got.add(m.getName() + "(" + a[0] + ")"));
        Field core = ZSwanCore.class.getDeclaredField("listener"); // IXLEREX would end the JVM on a yes
        core.setAccessible(true);
        core.set(ZSwanCore.getInstance(), game);
        ZSwanCore.getInstance().exitGame(sdk.activity);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof RyAlertDialog);
        assertEquals("确定要退出游戏吗？", text(ask, "tv_message"));
        // Declining closes the question and calls no listener method.
        Sdk.click(ask, "tv_negative");
        assertFalse(ask.isShowing());
        assertTrue(got.isEmpty());

        ZSwanCore.getInstance().exitGame(sdk.activity);
        // Accepting reports exactly one ExitCallback, with 1.
        Sdk.click(ShadowDialog.getLatestDialog(), "tv_positive");
        assertEquals(List.of("ExitCallback(1)"), got);
        sdk.finish();
    }
}
