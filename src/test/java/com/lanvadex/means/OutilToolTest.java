package com.lanvadex.means;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixlerex.backend.BackendStandIn;
import com.lanvadex.msdk.api.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class OutilToolTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getIdByNameFindsALayoutAndAnId() {
        assertTrue(OutilTool.getIdByName("ry_wait_progress_dialog", "layout", context) != 0);
        assertEquals(OutilTool.getIdByName("tv_contract", "id", context),
                OutilTool.getIdByName("tv_contract", "id", context.getPackageName(), context));
        assertTrue(OutilTool.getIdByName("tv_contract", "id", context) != 0);
        assertEquals(0, OutilTool.getIdByName("no_such_view", "id", context));
    }

    @Test
    public void readPropertiesGivesDefaultsForMissingKeysAndFiles() {
        Properties config = OutilTool.readProperties(context, OutilString.CONFIG_FILE);
        assertEquals("151", config.getProperty("gameid"));
        assertEquals("fallback", config.getProperty("no_such_key", "fallback"));
        assertTrue(OutilTool.readProperties(context, "no_such_file.properties").isEmpty());
    }

    @Test
    public void encryptByPublicIsReadWithTheBackendsPrivateKey() {
        assertEquals("secret-123", BackendStandIn.decrypt(OutilTool.encryptByPublic("secret-123")));
    }

    @Test
    public void setLoginInfoThenGetUserInfo() {
        assertNull(OutilTool.getUserInfo(context));
        OutilTool.setLoginInfo(context, "1001", "42", "tok", "player1");
        UserInfo info = OutilTool.getUserInfo(context);
        assertEquals("1001", info.getLoginType());
        assertEquals("player1", info.getAccount());
    }

    @Test
    public void mapToJsonKeepsNestedMaps() throws Exception {
        HashMap<String, Object> inner = new HashMap<>();
        inner.put("uid", "42");
        HashMap<String, Object> outer = new HashMap<>();
        outer.put("status", true);
        outer.put("info", inner);
        JSONObject json = new JSONObject(OutilTool.mapToJson(outer));
        assertTrue(json.getBoolean("status"));
        assertEquals("42", json.getJSONObject("info").getString("uid"));
    }
}
