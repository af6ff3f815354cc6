package com.bravaRa.view.com;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers of the pay dialogs.
 */
public class PayWebDialog {

    /**
     * Whether an app with this package name is installed, such as WeChat before a mini-program
     * payment.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only whether the package exists; a missing package throws
            // NameNotFoundException, read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
