/*
 * Drives the start of the game under Robolectric. A launch shows a permission dialog over the
 * welcome page, and granting the permission lets init report success and brings up the login. With
 * no network, the start waits behind a retry dialog. A test-pack overlay lists the init log and
 * closes on a second tap. Tests that look for "InitCallback(1)" clear the static
 * BaseZHwanCore.strings before launching, so entries from an earlier test cannot satisfy the
 * check. The private helpers find a view among the activity's content children, resolve ids by
 * name and send a tap as a down and up pair.
 */
package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaRa.view.RyLoginDialog;
import com.bravaRa.view.com.RyPermissionDialog;
import com.bravaRa.view.com.Ry_TestView;
import com.bravaRa.view.com.Ry_WelcomePage;
import com.bravaRa.view.com.dialog.RySdkNetworkErrorDialog;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startGoesThroughThePermissionDialogToTheLogin() {
        BaseZHwanCore.strings.clear();
        Sdk sdk = Sdk.launch(false);
        assertTrue(Sdk.top() instanceof RyPermissionDialog);
        assertNotNull(inContent(sdk.activity, Ry_WelcomePage.class));
        assertFalse(BaseZHwanCore.strings.contains("InitCallback(1)"));
        // Init has read the game id and pack id by the time the permission dialog shows, before
        // the permission is granted.
        assertEquals("151", ZsPlatform.init.getGameid());
        assertEquals("1001", ZsPlatform.init.getPkid());
        assertTrue(DomainConfig.INSTANCE.getDomains().length == 1);

        // Continuing is followed by a simulated grant of READ_PHONE_STATE under the core's own
        // request code, and Sdk.idle() then lets the posted work run before the checks.
        Sdk.click(Sdk.top(), "tv_continue");
        sdk.activity.onRequestPermissionsResult(ZSwanCore.REQUEST_START_PERMISSIONS,
                new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        Sdk.idle();
        assertTrue(BaseZHwanCore.strings.contains("InitCallback(1)"));
        // Once init has reported success, the welcome page is no longer a child of the content
        // view.
        assertNull(inContent(sdk.activity, Ry_WelcomePage.class));
        assertTrue(Sdk.top() instanceof RyLoginDialog);
        sdk.finish();
    }

    @Test
    public void withoutANetworkTheStartWaitsForARetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so it can be put back later, letting the retry succeed.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline to the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        BaseZHwanCore.strings.clear();
        Sdk sdk = Sdk.launch();
        Dialog offline = Sdk.top();
        assertTrue(offline instanceof RySdkNetworkErrorDialog);
        assertEquals("网络异常，请检查网络连接", Sdk.<TextView>view(offline, "hxmayi_id_dialog_title").getText().toString());

        // A retry while still offline closes that dialog and shows a new error dialog, and init is
        // not reported.
        Sdk.click(offline, "button1");
        assertFalse(offline.isShowing());
        assertTrue(Sdk.top() instanceof RySdkNetworkErrorDialog);
        assertFalse(BaseZHwanCore.strings.contains("InitCallback(1)"));

        // With the network back, a retry on the new dialog lets init finish and open the login.
        shadowOf(cm).setActiveNetworkInfo(online);
        Sdk.click(Sdk.top(), "button1");
        assertTrue(BaseZHwanCore.strings.contains("InitCallback(1)"));
        assertTrue(Sdk.top() instanceof RyLoginDialog);
        sdk.finish();
    }

    @Test
    public void theTestPackOverlayListsTheLogAndClosesOnADoubleTap() throws Exception {
        BaseZHwanCore.strings.clear();
        Sdk sdk = Sdk.launch();
        // The sample config is a release pack (packType -1) and init reads packType from that asset,
        // which a test cannot swap; so the core's own step that init takes for a test pack is run here.
        Method showTestView = ZSwanCore.class.getDeclaredMethod("showTestView");
        showTestView.setAccessible(true);
        showTestView.invoke(ZSwanCore.getInstance());
        // The overlay is added straight to the activity's content view, so inContent finds it.
        Ry_TestView overlay = inContent(sdk.activity, Ry_TestView.class);
        assertNotNull(overlay);
        ListView log = overlay.findViewById(id(overlay, "lv"));
        TextView first = log.getAdapter().getView(0, null, log).findViewById(android.R.id.text1);
        // The log's first row carries the init parameters, the same gameid 151 and pkid 1001
        // checked in the first test.
        assertTrue(first.getText().toString().startsWith("init: gameid=151 pkid=1001 &appid=10001"));

        View close = overlay.findViewById(id(overlay, "iv_close"));
        // One tap leaves the same overlay in place; only the second tap removes it.
        tap(close);
        assertSame(overlay, inContent(sdk.activity, Ry_TestView.class));
        tap(close);
        assertNull(inContent(sdk.activity, Ry_TestView.class));
        sdk.finish();
    }

    @Test
    public void theOverlaysPollingEndsWithTheActivity() throws Exception {
        Sdk sdk = Sdk.launch();
        Method showTestView = ZSwanCore.class.getDeclaredMethod("showTestView");
        showTestView.setAccessible(true);
        showTestView.invoke(ZSwanCore.getInstance());
        // The wait ends once some thread is running code of an inner class of Ry_TestView.
        Sdk.waitFor(StartTest::overlayPolling);
        sdk.finish();
        // The polling thread gets a second after the activity finishes before the check that it
        // has gone.
        Thread.sleep(1000);
        assertFalse(overlayPolling());
    }

    /** Whether a thread is running the overlay's log poll. */
    private static boolean overlayPolling() {
        // Scans every live thread's stack for a frame whose class name begins with Ry_TestView's
        // name plus "$", meaning a nested or anonymous class of the overlay.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(Ry_TestView.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    private static int id(View v, String name) {
        // getIdentifier returns 0 when the package has no id of that name, and findViewById(0)
        // then finds nothing.
        return v.getResources().getIdentifier(name, "id", v.getContext().getPackageName());
    }

    private static void tap(View v) {
        // Sends a down and then an up event at (1, 1) with zero times, then lets posted work run
        // through Sdk.idle().
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Sdk.idle();
    }

    private static <T extends View> T inContent(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children of android.R.id.content are checked, so a view nested deeper yields
        // null, as does no match.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }
}
