package android.app.wallpaper;

/**
 * An SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its method
 * signatures; SDK 35 lacks it, and without this empty stand-in WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
