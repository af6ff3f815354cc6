package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravaRa.view.com.RyShowActionDialog;
import com.ixlerex.backend.BackendStandIn;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.HostChecker;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RedPacketBenefitsData;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the backend stand-in on a free port, SDKBaseActivity launched as Android would with
 * the host check pointed at the stand-in, and the game's ISDKListener callbacks recorded.
 */
public class Sdk {
    /**
     * One backend for every test in the JVM, started on the first launch.
     */
    public static final BackendStandIn backend = new BackendStandIn();
    private static String domain;

    public final List<String> game = Collections.synchronizedList(new ArrayList<>());
    public ActivityController<SDKBaseActivity> controller;
    public SDKBaseActivity activity;

    /** Launches the game's activity with the start permissions already granted. */
    public static Sdk launch() {
        return launch(true);
    }

    public static Sdk launch(boolean granted) {
        startBackend();
        // Static SDK state is reset so that no login, dialog or red-packet flag carries over from
        // an earlier test.
        LoginInfomayi.clear();
        ZsPlatform.dialogs.clear();
        RedPacketBenefitsData.getInstance().setIsEntranceOpen(false);
        RedPacketBenefitsData.getInstance().setHasBenefitTipsShown(false);
        // Normal permissions are granted at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        if (granted) {
            // launch(false) leaves these runtime permissions ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Sdk sdk = new Sdk();
        sdk.controller = Robolectric.buildActivity(SDKBaseActivity.class);
        sdk.activity = sdk.controller.get();
        sdk.controller.setup();
        // Set after setup, so callbacks made during setup are not recorded.
        IXLEREX.getInstance().setListener(sdk.recorder(sdk.activity));
        // Runs after setup, because the start's own host check must end before the fields are
        // reset.
        pointHostCheckAtBackend();
        return sdk;
    }

    public void finish() {
        // The activity's windows go with it; a dialog's own timer (the login welcome) would
        // otherwise dismiss it during the next test.
        for (Dialog d : new ArrayList<>(ZsPlatform.dialogs)) {
            if (d.isShowing()) d.dismiss();
        }
        controller.pause().stop().destroy();
        idle();
    }

    private static synchronized void startBackend() {
        // domain is set only after the backend has started, so a failed start is tried again on
        // the next launch.
        if (domain != null) return;
        try {
            int port;
            // Binding port 0 finds a free port. The socket is closed before the backend binds it.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            backend.start(port);
            domain = "localhost:" + port;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the real host check again, with the stand-in as the configured domain. */
    private static void pointHostCheckAtBackend() {
        // Host fields and retry indexes are paired by position, so HostChecker's i-th String field
        // goes with its i-th int field.
        List<Field> hosts = new ArrayList<>(), indexes = new ArrayList<>();
        for (Field f : HostChecker.class.getDeclaredFields()) {
            if (f.getType() == int.class || f.getType() == String.class) {
                f.setAccessible(true);
                (f.getType() == int.class ? indexes : hosts).add(f);
            }
        }
        // The start's own check (on the config's domains) shares the retry indexes: let each group
        // end first, on a host or past the end of the list.
        waitFor(() -> {
            for (int i = 0; i < hosts.size(); i++) {
                // A group still runs while its host is BASE_DOMAIN and its index points inside the
                // domain list.
                if (OutilString.BASE_DOMAIN.equals(checkerValue(hosts.get(i)))
                        && (int) checkerValue(indexes.get(i)) < DomainConfig.INSTANCE.getDomains().length) return false;
            }
            return true;
        });
        try {
            // Index -1 and host BASE_DOMAIN make checkHost start every group from its first
            // domain.
            for (Field f : indexes) f.setInt(HostChecker.INSTANCE, -1);
            for (Field f : hosts) f.set(HostChecker.INSTANCE, OutilString.BASE_DOMAIN);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // The backend's address becomes the only configured domain.
        DomainConfig.INSTANCE.setDomains(domain);
        HostChecker.INSTANCE.checkHost(ZSwanCore.getInstance().getRequestManager());
        // Every group's chain ends here, so no answer is left for a later test whose start runs no check.
        waitFor(() -> hosts.stream().allMatch(f -> domain.equals(checkerValue(f))));
    }

    private static Object checkerValue(Field f) {
        try {
            return f.get(HostChecker.INSTANCE);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The floating ball, if the SDK has made it. */
    public View floatBall() {
        try {
            Field f = FloatViewManager.class.getDeclaredField("mFloatMenuView");
            f.setAccessible(true);
            return (View) f.get(FloatViewManager.getFloatManager(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view as a finger would (down, then up on the same spot). */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events land at (5, 5), 50 ms apart, so the view sees them as one tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** The text of the message box on screen (RyShowActionDialog), which is then closed; null if none. */
    public static String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so the most recent open message box is the one read.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof RyShowActionDialog && shown.get(i).isShowing()) {
                shown.get(i).dismiss();
                idle();
                // The dialog is dismissed and idled first; its text is read afterwards.
                return ((RyShowActionDialog) shown.get(i)).getActionText().toString();
            }
        }
        return null;
    }

    /**
     * Logs in through the login dialog's account tab, registering the account there first when the
     * stand-in does not know it; returns the uid once the login dialog has closed.
     */
    public static String loginAs(String account, String pwd) {
        Dialog login = top();
        click(login, "tab_account_login");
        // For an account the backend does not know, the switch leads to registration.
        if (!backend.hasAccount(account)) click(login, "tv_switch_account_login_type");
        type(login, "et_account", account);
        type(login, "et_password", pwd);
        click(login, "iv_contract_check_box");
        click(login, "btn_account_login");
        // Waits for the dialog to close, not for LoginSuccess, so it also works where no listener
        // records the login.
        waitFor(() -> !login.isShowing());
        return LoginInfomayi.zhognshangUid;
    }

    /** The dialog on top of the SDK's dialogs. */
    public static Dialog top() {
        List<Dialog> dialogs = ZsPlatform.dialogs;
        // Searches from the end of the list, so the last dialog still showing counts as on top.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String id) {
        int resId = dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName());
        View v = dialog.findViewById(resId);
        assertTrue("no view " + id, v != null);
        return (T) v;
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the stand-in answers on other threads). */
    public static void waitFor(BooleanSupplier done) {
        // Gives up after 10 s with a "timed out" failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // The sleep lets the backend threads answer between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles until every request sent so far has been answered and its callback has run. */
    public static void settle() {
        ThreadPoolExecutor requests;
        try {
            Field f = RequestManager.class.getDeclaredField("EXECUTOR");
            f.setAccessible(true);
            requests = (ThreadPoolExecutor) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        final int[] calm = {0};
        // The pool and the looper must be quiet for 5 polls in a row (about 50 ms), since a
        // callback can send a new request. Any busy poll sets the count back to 0; that branch
        // always yields false.
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? ++calm[0] >= 5 : (calm[0] = 0) > 0);
    }

    /** Waits for the game to receive a callback starting with the given text, and returns it. */
    public String awaitGame(String prefix) {
        waitFor(() -> last(prefix) != null);
        return last(prefix);
    }

    public String last(String prefix) {
        // Iterating a synchronizedList needs its lock, or a callback added on another thread could
        // break the loop.
        synchronized (game) {
            for (int i = game.size() - 1; i >= 0; i--) {
                if (game.get(i).startsWith(prefix)) return game.get(i);
            }
        }
        return null;
    }

    private ISDKListener recorder(final ISDKListener activity) {
        return new ISDKListener() {
            public void PaySuccess(String msg) { game.add("PaySuccess(" + msg + ")"); }
            public void PayFail(String msg, int code) { game.add("PayFail(" + msg + ", " + code + ")"); }
            public void PayCancel() { game.add("PayCancel()"); }
            public void LoginSuccess(String uid, String token, String passport) { game.add("LoginSuccess(" + uid + ", " + token + ")"); }
            public void LoginFail(String msg, int code) { game.add("LoginFail(" + msg + ", " + code + ")"); }
            // Forwards to the activity, so the game still exits as it would without the recorder.
            public void exit() { game.add("exit()"); activity.exit(); }
            public void exitanCancel() { game.add("exitanCancel()"); }
            public void ReLoginSuccess(String uid, String token) { game.add("ReLoginSuccess(" + uid + ")"); }
            // Only the second argument is recorded.
            public void goodsLssue(String a, String b, String c) { game.add("goodsLssue(" + b + ")"); }
            public void CallCarrierPay() { game.add("CallCarrierPay()"); }
        };
    }
}
