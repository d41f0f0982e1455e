package com.mivorio.dev771219.app944793;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * Read only before API 9, where the "set as" chooser cannot take a saved file: the wallpaper
     * is then written straight from the asset.
     */
    public static boolean useChooser() {
        return false;
    }

    /**
     * True on devices whose "set as" chooser may be missing (MIUI), which have their own
     * wallpaper picker instead.
     */
    public static boolean hasFallback() {
        // equalsIgnoreCase is called on the literal, so a null manufacturer gives false rather
        // than an exception.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Opens the system wallpaper picker.
     */
    public static void runFallback(Activity activity) {
        // Starting this throws if no activity handles the action.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
