package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.bravaRa.view.RyLoginDialog;
import com.bravaRa.view.com.RyPermissionDialog;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startGoesThroughThePermissionDialogToTheLogin() {
        BaseZHwanCore.strings.clear();
        Sdk sdk = Sdk.launch(false);
        assertTrue(Sdk.top() instanceof RyPermissionDialog);
        assertFalse(BaseZHwanCore.strings.contains("InitCallback(1)"));
        assertEquals("151", ZsPlatform.init.getGameid());
        assertEquals("1001", ZsPlatform.init.getPkid());
        assertTrue(DomainConfig.INSTANCE.getDomains().length == 1);

        Sdk.click(Sdk.top(), "tv_continue");
        sdk.activity.onRequestPermissionsResult(ZSwanCore.REQUEST_START_PERMISSIONS,
                new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        Sdk.idle();
        assertTrue(BaseZHwanCore.strings.contains("InitCallback(1)"));
        assertTrue(Sdk.top() instanceof RyLoginDialog);
        sdk.finish();
    }
}
