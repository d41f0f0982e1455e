package com.mivorio.dev771219.app944793;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHOTO_2 = "Gallery196940/gallery_944793_771219_196940/photo_2.png";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLongPressedThumbnailIsSavedAndOfferedAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Gallery196940 gallery = Robolectric.buildActivity(Gallery196940.class).setup().visible().get();

        gallery.onContextItemSelected(wallpaperItem(thumbnail(gallery, 1)));
        assertOfferedAsWallpaper(gallery, PHOTO_2, "wallpaper.png");

        // a second save takes the next free name
        gallery.onContextItemSelected(wallpaperItem(thumbnail(gallery, 1)));
        assertOfferedAsWallpaper(gallery, PHOTO_2, "wallpaper1.png");
    }

    @Test
    public void theViewersPhotoIsSavedAndOfferedAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Gallery196940_Content viewer = Robolectric.buildActivity(Gallery196940_Content.class,
                new Intent().putExtra("index_position", 1)).setup().visible().get();

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertOfferedAsWallpaper(viewer, PHOTO_2, "wallpaper.png");

        // a long press on the shown photo offers the same
        View photo = null;
        for (int i = 0; i < viewer.pager.getChildCount(); i++) {
            View page = viewer.pager.getChildAt(i);
            if (page.getLeft() == viewer.pager.getScrollX()) {
                photo = page.findViewById(R.id.photo);
            }
        }
        viewer.onContextItemSelected(wallpaperItem(photo));
        assertOfferedAsWallpaper(viewer, PHOTO_2, "wallpaper1.png");
    }

    @Test
    public void withoutPermissionTheRationaleAsksFirstAndAGrantGoesOn() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        Gallery196940 gallery = Robolectric.buildActivity(Gallery196940.class).setup().visible().get();

        gallery.onContextItemSelected(wallpaperItem(thumbnail(gallery, 1)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        gallery.onContextItemSelected(wallpaperItem(thumbnail(gallery, 1)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        shadowOf(gallery).getNextStartedActivity(); // the system's permission prompt

        shadowOf(app).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOfferedAsWallpaper(gallery, PHOTO_2, "wallpaper.png");
    }

    @Test
    public void aDeniedOrCancelledRequestDoesNothing() {
        Gallery196940_Content viewer = Robolectric.buildActivity(Gallery196940_Content.class).setup().visible().get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(viewer).getNextStartedActivity(); // the system's permission prompt

        viewer.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        viewer.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(wallpaperFile("wallpaper.png").exists());
    }

    @Test
    public void withNoSetAsAppAXiaomiDeviceOpensTheWallpaperPicker() {
        ShadowBuild.setManufacturer("Xiaomi");
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo pickerInfo = new ResolveInfo();
        pickerInfo.activityInfo = new ActivityInfo();
        pickerInfo.activityInfo.packageName = "com.example.wallpaper.picker";
        pickerInfo.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, pickerInfo);

        Activity viewer = setWallpaperWithNoSetAsApp();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyAndToldOnce() throws Exception {
        Activity viewer = setWallpaperWithNoSetAsApp();
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void aWallpaperThatCannotBeSetIsToldAsFailed() {
        setWallpaperWithNoSetAsApp();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    /** The system refuses every wallpaper. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected void setStream(InputStream data) throws IOException {
            throw new IOException("refused");
        }
    }

    private Activity setWallpaperWithNoSetAsApp() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        Gallery196940_Content viewer = Robolectric.buildActivity(Gallery196940_Content.class).setup().visible().get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        return viewer;
    }

    private static View thumbnail(Activity gallery, int position) {
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
    }

    /** Long-presses the view and returns the context menu's wallpaper item. */
    private static MenuItem wallpaperItem(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == 1) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no wallpaper item");
    }

    private static File wallpaperFile(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Wallpapers Ml"), name);
    }

    private void assertOfferedAsWallpaper(Activity activity, String assetPath, String fileName) throws IOException {
        File saved = wallpaperFile(fileName);
        try (InputStream asset = app.getAssets().open(assetPath)) {
            assertArrayEquals(readAll(asset), Files.readAllBytes(saved.toPath()));
        }
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(MediaStore.AUTHORITY, attach.getData().getAuthority());
        assertEquals(saved.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements()
                .get(shadowOf(app.getContentResolver()).getInsertStatements().size() - 1)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
