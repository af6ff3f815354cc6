package com.lanvadex.msdk.api.sdk;

import android.app.Application;

public class ZsAplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
