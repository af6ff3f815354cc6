package com.lanvadex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoUtils {

    /**
     * Package names of the apps installed on the device (as far as this app may see them).
     */
    public static List<String> getInstalledAppPackageList(Context context) {
        List<String> packages = new ArrayList<>();
        // Flag 0 asks for no extra package details. The list comes back in the order the
        // PackageManager gives, and each call builds a new one.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }
}
