package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for the Android support library's ActivityCompat: hands the permission request on to
 * the framework (before Android 6 permissions are granted at install, so there is nothing to ask).
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
