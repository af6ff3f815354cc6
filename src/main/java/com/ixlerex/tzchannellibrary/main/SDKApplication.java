/*
 * Uses ZsAplication's startup unchanged; onCreate only calls the superclass.
 */
package com.ixlerex.tzchannellibrary.main;

import com.lanvadex.msdk.api.sdk.ZsAplication;

public class SDKApplication extends ZsAplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
