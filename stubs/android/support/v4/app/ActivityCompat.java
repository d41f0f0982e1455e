/*
 * Stand-in for the support library's ActivityCompat (only r7 is served, without the permission
 * calls): the permission calls go to the Activity's own API 23 methods, and invalidateOptionsMenu,
 * which r7's FragmentActivity calls, is kept.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23; the library also handles older releases.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
