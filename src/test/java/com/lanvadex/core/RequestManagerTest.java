package com.lanvadex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixlerex.tzchannellibrary.Sdk.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlerex.backend.BackendStandIn;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.HostChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final BackendStandIn backend = new BackendStandIn();
    private final RequestManager rm = new RequestManager(RuntimeEnvironment.getApplication());
    private String domain;

    /** Records the one callback a request gets and whether it ran on the main thread. */
    private static class Reply implements RequestCallBack {
        String kind, body;
        boolean onMain;

        private void got(String kind, String body) {
            this.kind = kind;
            this.body = body;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override public void onRequestSuccess(String r) { got("success", r); }
        @Override public void onRequestError(String r) { got("error", r); }
        @Override public void onRequestTimeout(String r) { got("timeout", r); }
    }

    @Before
    public void setUp() throws Exception {
        resetHostChecker();
        domain = "localhost:" + freePort();
        backend.start(Integer.parseInt(domain.substring(10)));
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        RequestManager.timeoutMillis = 10000;
        resetHostChecker();
    }

    @Test
    public void requestReachesBackendThroughHostCheck() {
        DomainConfig.INSTANCE.setDomains(domain);
        HostChecker.INSTANCE.checkHost(rm);
        waitFor(() -> domain.equals(HostChecker.INSTANCE.HOST_USER) && domain.equals(HostChecker.INSTANCE.HOST_MANAGE)
                && domain.equals(HostChecker.INSTANCE.HOST_API) && domain.equals(HostChecker.INSTANCE.HOST_MESSAGE)
                && domain.equals(HostChecker.INSTANCE.HOST_PAY) && domain.equals(HostChecker.INSTANCE.HOST_WEIXIN)
                && domain.equals(HostChecker.INSTANCE.HOST_UNION_USER) && domain.equals(HostChecker.INSTANCE.HOST_UNION_PAY));
        assertEquals(domain, HostChecker.INSTANCE.HOST_USER);

        Reply reply = new Reply();
        rm.Smcode("", "13800000000", "device", "phone_login", reply, true);
        waitFor(() -> reply.kind != null);
        assertEquals("success", reply.kind);
        assertTrue(reply.body, reply.body.contains("\"status\":true"));
        assertTrue(reply.onMain);
        assertNotNull(backend.lastSmsCode("13800000000"));
    }

    @Test
    public void unreachableBackendGivesErrorOnMainThread() throws Exception {
        HostChecker.INSTANCE.HOST_USER = "localhost:" + freePort();
        Reply reply = new Reply();
        rm.realname("张三", "110101199001011234", false, reply);
        waitFor(() -> reply.kind != null);
        assertEquals("error", reply.kind);
        assertTrue(reply.onMain);
    }

    @Test
    public void slowBackendGivesTimeoutOnMainThread() {
        HostChecker.INSTANCE.HOST_USER = domain;
        backend.delayMillis = 2000;
        RequestManager.timeoutMillis = 300;
        Reply reply = new Reply();
        rm.realname("张三", "110101199001011234", false, reply);
        waitFor(() -> reply.kind != null);
        assertEquals("timeout", reply.kind);
        assertTrue(reply.onMain);
    }

    @Test
    public void checkHostStopsAtEndOfList() throws Exception {
        String[] domains = {domain};
        Reply past = new Reply();
        rm.checkHost(OutilString.CHECK_HOST_USER_HIJACK, domains, 1, past);
        Reply last = new Reply();
        rm.checkHost(OutilString.CHECK_HOST_USER_HIJACK, domains, 0, last);
        waitFor(() -> last.kind != null);
        assertEquals("{\"status\":true}", last.body);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(past.kind);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** HostChecker is a singleton: start every test from a fresh host check. */
    private static void resetHostChecker() throws Exception {
        for (Field f : HostChecker.class.getDeclaredFields()) {
            if (f.getType() == int.class) {
                f.setAccessible(true);
                f.setInt(HostChecker.INSTANCE, -1);
            } else if (f.getType() == String.class) {
                f.set(HostChecker.INSTANCE, OutilString.BASE_DOMAIN);
            }
        }
    }
}
