/*
 * Robolectric tests of setting a photo as wallpaper, run on every grid (by long-pressing its
 * second thumbnail) and on every viewer opened at index 1 (through its menu item or a long press).
 * assertOfferedAsWallpaper judges a successful request: the second photo's asset bytes are written
 * to a numbered file under Pictures, a media scan is broadcast for that file, a MediaStore row is
 * inserted, and an ACTION_CHOOSER wraps ACTION_ATTACH_DATA. Other tests cover the permission
 * rationale and result, the fallback picker, setting the wallpaper directly, a refusing
 * WallpaperManager and an empty photo entry.
 */
package com.mivorio.dev771219.app944793;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Set as wallpaper, through every gallery grid and every viewer, each at its second photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The number of successful saves so far in this test; wallpaperFile uses it to predict the
     * next file name. JUnit makes a new instance for each test, so it starts at 0.
     */
    private int saves = 0;

    @Test
    public void aLongPressedThumbnailIsSavedAndOfferedAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        for (String className : GalleryGridTest.galleryClasses()) {
            Activity gallery = open(className);
            askForWallpaper(gallery);
            assertOfferedAsWallpaper(gallery);
        }
    }

    @Test
    public void theViewersPhotoIsSavedAndOfferedAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        for (String className : PhotoViewerTest.viewerClasses()) {
            Activity viewer = open(className);
            askForWallpaper(viewer);
            assertOfferedAsWallpaper(viewer);

            // a long press on the shown photo offers the same
            ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
            View photo = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The shown page is the child whose left edge equals the pager's scroll offset.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    photo = pager.getChildAt(i).findViewById(R.id.photo);
                }
            }
            // The second save for this viewer, so the expected file name moves on by one.
            viewer.onContextItemSelected(wallpaperItem(photo));
            assertOfferedAsWallpaper(viewer);
        }
    }

    @Test
    public void withoutPermissionTheRationaleAsksFirstAndAGrantGoesOn() throws Exception {
        // With a rationale due, each screen shows a dialog before it asks for the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (String className : screenClasses()) {
            // The permission is denied again on each pass, because a later step grants it.
            shadowOf(app).denyPermissions(STORAGE);
            Activity screen = open(className);

            askForWallpaper(screen);
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            assertNull(className, shadowOf(screen).getLastRequestedPermission());

            askForWallpaper(screen);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The screens request the permission with code 2, and the result below must use the
            // same code.
            assertEquals(className, 2, shadowOf(screen).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            shadowOf(screen).getNextStartedActivity(); // the system's permission prompt

            shadowOf(app).grantPermissions(STORAGE);
            // A grant delivered as the system would deliver it must resume the save that was
            // waiting.
            screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertOfferedAsWallpaper(screen);
        }
    }

    @Test
    public void aDeniedOrCancelledRequestDoesNothing() {
        for (String className : screenClasses()) {
            Activity screen = open(className);
            // No rationale is set here, so the request goes out at once, without a dialog.
            askForWallpaper(screen);
            assertEquals(className, 2, shadowOf(screen).getLastRequestedPermission().requestCode);
            shadowOf(screen).getNextStartedActivity(); // the system's permission prompt

            screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            // An empty result, as when the request is cancelled, must be ignored without throwing.
            screen.onRequestPermissionsResult(2, new String[0], new int[0]);
            assertNull(className, shadowOf(screen).getNextStartedActivity());
            // With saves at 0, this is the first name, wallpaper.png, which must not exist.
            assertFalse(className, wallpaperFile().exists());
        }
    }

    @Test
    public void withNoSetAsAppAXiaomiDeviceOpensTheWallpaperPicker() {
        // Sets the manufacturer that WallpaperHelper.hasFallback checks for.
        ShadowBuild.setManufacturer("Xiaomi");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.wallpaper.picker";
        picker.activityInfo.name = "Picker";
        // Registers an app for ACTION_SET_WALLPAPER, so the fallback resolves while activity
        // checking is on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);

        for (String className : screenClasses()) {
            Activity screen = askForWallpaperWithNoSetAsApp(className);
            assertEquals(className, Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
            // The fallback leaves the wallpaper to the picker, so none is set directly.
            assertNull(className, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyAndToldOnce() {
        int toasts = 0;
        for (String className : screenClasses()) {
            askForWallpaperWithNoSetAsApp(className);
            assertNotNull(className, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

            // Two change broadcasts, yet the toast count rises by one per screen, so only the
            // first may produce a toast.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(className, ++toasts, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void aWallpaperThatCannotBeSetIsToldAsFailed() {
        int toasts = 0;
        for (String className : screenClasses()) {
            // RefusingWallpaperManager throws from setStream, so the direct set fails.
            askForWallpaperWithNoSetAsApp(className);
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(className, ++toasts, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(shadows = EmptySecondPhotoEntry.class)
    public void anEmptyPhotoEntryIsNeitherSavedNorOffered() {
        shadowOf(app).grantPermissions(STORAGE);
        for (String className : screenClasses()) {
            Activity screen = open(className);
            askForWallpaper(screen);
            assertNull(className, shadowOf(screen).getNextStartedActivity());
            // Not even the Wallpapers Ml folder is created.
            assertFalse(className, wallpaperFile().getParentFile().exists());
        }
    }

    /** Each gallery's photo_files array holds an empty second entry, as a resource loads it. */
    @Implements(Resources.class)
    public static class EmptySecondPhotoEntry extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected String[] getStringArray(int id) {
            // Calls the real getStringArray, bypassing this shadow.
            String[] array = reflector(Unshadowed.class, resources).getStringArray(id);
            // Only arrays whose entry name ends in _photo_files are changed; titles and other
            // arrays pass through unchanged.
            if (resources.getResourceEntryName(id).endsWith("_photo_files")) {
                // Index 1 is the second photo, the one every screen here asks for.
                array[1] = new String("");
            }
            return array;
        }

        @ForType(Resources.class)
        interface Unshadowed {
            @Direct
            String[] getStringArray(int id);
        }
    }

    /** The system refuses every wallpaper. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected void setStream(InputStream data) throws IOException {
            throw new IOException("refused");
        }
    }

    private static List<String> screenClasses() {
        List<String> classes = new ArrayList<String>(GalleryGridTest.galleryClasses());
        classes.addAll(PhotoViewerTest.viewerClasses());
        return classes;
    }

    private static Activity open(String className) {
        try {
            // Viewers open at their second photo; askForWallpaper picks a grid's second cell
            // itself.
            return Robolectric.buildActivity(GalleryGridTest.activityClass(className),
                    new Intent().putExtra("index_position", 1)).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A grid's second thumbnail long-pressed, or a viewer's menu item. */
    private static void askForWallpaper(Activity screen) {
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler);
        if (grid != null) {
            screen.onContextItemSelected(wallpaperItem(grid.getChildAt(1)));
        } else {
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        }
    }

    private Activity askForWallpaperWithNoSetAsApp(String className) {
        // Clears any wallpaper set for an earlier screen, so the null and non-null checks see only
        // this one.
        ShadowWallpaperManager.reset();
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, starting an intent that no app resolves throws, so a screen
        // reaching for the set-as chooser finds none.
        shadowOf(app).checkActivities(true);
        Activity screen = open(className);
        askForWallpaper(screen);
        return screen;
    }

    private static void clickDialogButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the view and returns the context menu's wallpaper item. */
    private static MenuItem wallpaperItem(View view) {
        // A fresh context menu that the view fills through its own listeners, as a long press
        // would.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // The wallpaper entry is found by group id 1, not by its title or item id.
            if (menu.getItem(i).getGroupId() == 1) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no wallpaper item");
    }

    /** The file the next save writes: wallpaper.png, then wallpaper1.png, wallpaper2.png... */
    private File wallpaperFile() {
        // For example, saves 0 gives Pictures/Wallpapers Ml/wallpaper.png, and saves 2 gives
        // wallpaper2.png.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Wallpapers Ml"), "wallpaper" + (saves == 0 ? "" : saves) + ".png");
    }

    private void assertOfferedAsWallpaper(Activity screen) throws IOException {
        File saved = wallpaperFile();
        // Incremented now, so this save's MediaStore insert is at index saves - 1 and the next
        // call predicts the next name.
        saves++;
        try (InputStream asset = app.getAssets().open(PhotoViewerTest.assetPath(screen, "_photo_files", 1))) {
            // The saved file must hold the asset's exact bytes.
            assertArrayEquals(screen.getClass().getSimpleName(), asset.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());

        // Reading the next started activity pops it, so each check sees only the latest request.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent points at a MediaStore content URI, not at the file path.
        assertEquals(MediaStore.AUTHORITY, attach.getData().getAuthority());
        assertEquals(saved.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements()
                .get(saves - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }
}
