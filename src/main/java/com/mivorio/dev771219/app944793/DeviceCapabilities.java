package com.mivorio.dev771219.app944793;

import android.os.Build;

public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /**
     * True where the device has no WallpaperManager (before API 5).
     */
    public static boolean isWallpaperUnsupported() {
        // Always false on API 5 and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
