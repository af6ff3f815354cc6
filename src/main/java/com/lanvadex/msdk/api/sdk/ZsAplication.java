/*
 * Application subclass whose onCreate, after the base call, hands itself to ZsReport's shared
 * instance.
 */
package com.lanvadex.msdk.api.sdk;

import android.app.Application;

import com.soldano.report.ZsReport;

public class ZsAplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ZsReport.getInstance().onApplication(this);
    }
}
