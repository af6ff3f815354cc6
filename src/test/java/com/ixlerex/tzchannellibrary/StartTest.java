package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchingTheActivityInitsFromTheConfig() {
        Robolectric.buildActivity(SDKBaseActivity.class).setup();
        assertTrue(BaseZHwanCore.strings.contains("InitCallback(1)"));
        assertEquals("151", ZsPlatform.init.getGameid());
        assertEquals("1001", ZsPlatform.init.getPkid());
        assertEquals("localhost:18931", DomainConfig.INSTANCE.getDomains()[0]);
    }
}
