/*
 * Runs the SDK's start-up as a printed walk-through. main starts the backend on
 * BackendStandIn.DEFAULT_PORT, runs this class through JUnitCore, stops the backend in a finally
 * block and exits with 0 only when the run succeeded. The start test launches SDKBaseActivity,
 * wraps the game's listener so each callback is printed, and plays the player's part on the
 * permission screen and then the login screen, each only if it is on top. After each step settle
 * pumps the main looper, and printScreen empties the SDK's log buffer and prints the visible texts
 * of every showing dialog.
 */
package com.ixlerex.tzchannellibrary;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerex.backend.BackendStandIn;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;
import com.bravaRa.view.RyLoginDialog;
import com.bravaRa.view.com.RyPermissionDialog;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start in its host: starts the backend stand-in, launches SDKBaseActivity under
 * Robolectric as Android would, and prints the SDK's log, the texts of the dialogs on screen and
 * each callback the game's ISDKListener receives. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn();
        backend.start(BackendStandIn.DEFAULT_PORT);
        Result result;
        try {
            // runClasses honours the class's RunWith, so the test runs under Robolectric even when
            // started from main.
            result = JUnitCore.runClasses(Launcher.class);
        } finally {
            backend.stop();
        }
        // Failures are printed with their full stack traces before the exit status is chosen.
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<SDKBaseActivity> controller = Robolectric.buildActivity(SDKBaseActivity.class);
        // setup takes the activity through create, start and resume, as a launch on Android would.
        controller.setup();
        // SDKBaseActivity is itself the game's ISDKListener, and the wrapper prints each callback
        // from here on before passing it to the activity.
        IXLEREX.getInstance().setListener(printing(controller.get()));
        settle();
        printScreen();
        if (Sdk.top() instanceof RyPermissionDialog) {
            System.out.println("== The player taps 继续 and grants the permissions");
            Sdk.click(Sdk.top(), "tv_continue");
            // The permissions the activity asked for are read back from its shadow.
            String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission
            // asked for is reported as granted.
            int[] granted = new int[asked.length];
            // The application's shadow is granted the same permissions, so later checks agree with
            // the result delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // Robolectric records the request without answering it, so the result is delivered by
            // hand under the SDK's request code.
            controller.get().onRequestPermissionsResult(ZSwanCore.REQUEST_START_PERMISSIONS, asked, granted);
            settle();
            printScreen();
        }
        if (Sdk.top() instanceof RyLoginDialog) {
            System.out.println("== The player registers the account player01 on the account tab");
            Dialog login = Sdk.top();
            Sdk.click(login, "tab_account_login");
            Sdk.click(login, "tv_switch_account_login_type");
            Sdk.type(login, "et_account", "player01");
            Sdk.type(login, "et_password", "secret01");
            Sdk.click(login, "iv_contract_check_box");
            Sdk.click(login, "btn_account_login");
            settle();
            printScreen();
        }
    }

    /**
     * Twenty rounds of running the main looper's queue and then sleeping 100 ms, about two
     * seconds, so work from background threads gets posted and then run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    private static void printScreen() {
        System.out.println("== SDK log");
        // The static log list is copied for printing and cleared afterwards, so each print shows
        // only the lines logged since the previous one.
        for (String line : new ArrayList<>(BaseZHwanCore.strings)) System.out.println("  " + line);
        BaseZHwanCore.strings.clear();
        System.out.println("== On screen");
        // A copy of the dialog list is walked, and closed dialogs are skipped.
        for (Dialog dialog : new ArrayList<>(ZsPlatform.dialogs)) {
            if (!dialog.isShowing()) continue;
            System.out.println("  [" + dialog.getClass().getSimpleName() + "]");
            List<String> texts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), texts);
            for (String t : texts) System.out.println("    " + t);
        }
    }

    /**
     * Walks the view tree depth first and adds each visible TextView's text in layout order, and a
     * view that is not VISIBLE hides its whole subtree.
     */
    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty EditText is shown by its hint in parentheses, so empty fields still appear
            // in the print.
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) text = "(" + tv.getHint() + ")";
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Prints each callback, then hands it on to the game's activity. */
    static ISDKListener printing(final ISDKListener game) {
        // Each method prints before it forwards, so the printed lines follow the order of the
        // SDK's callbacks.
        return new ISDKListener() {
            public void PaySuccess(String msg) { print("PaySuccess(" + msg + ")"); game.PaySuccess(msg); }
            public void PayFail(String msg, int code) { print("PayFail(" + msg + ", " + code + ")"); game.PayFail(msg, code); }
            public void PayCancel() { print("PayCancel()"); game.PayCancel(); }
            // passport is passed on to the game but left out of the printed line.
            public void LoginSuccess(String uid, String token, String passport) { print("LoginSuccess(" + uid + ", " + token + ")"); game.LoginSuccess(uid, token, passport); }
            public void LoginFail(String msg, int code) { print("LoginFail(" + msg + ", " + code + ")"); game.LoginFail(msg, code); }
            public void exit() { print("exit()"); game.exit(); }
            public void exitanCancel() { print("exitanCancel()"); game.exitanCancel(); }
            public void ReLoginSuccess(String uid, String token) { print("ReLoginSuccess(" + uid + ")"); game.ReLoginSuccess(uid, token); }
            // Only the second argument is printed, and all three are passed on.
            public void goodsLssue(String a, String b, String c) { print("goodsLssue(" + b + ")"); game.goodsLssue(a, b, c); }
            public void CallCarrierPay() { print("CallCarrierPay()"); game.CallCarrierPay(); }
        };
    }

    static void print(String line) {
        System.out.println("ISDKListener." + line);
    }
}
