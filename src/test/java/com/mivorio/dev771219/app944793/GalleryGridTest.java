/*
 * Robolectric tests of the gallery grids, run with native graphics so that bitmaps really decode.
 * They open each grid from the start list or directly, and check four things: every thumbnail
 * reaches its view through the shared BitmapCache, tapping a cell starts the matching _Content
 * viewer with its index, Up returns to StartActivity, and the column count follows the screen
 * size. The static helpers galleryClasses and activityClass are also used by PhotoViewerTest and
 * WallpaperTest.
 */
package com.mivorio.dev771219.app944793;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class GalleryGridTest {

    @Test
    public void everyGalleryShowsItsThumbnailsThroughTheCache() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] classes = start.getResources().getStringArray(R.array.gallery_classes);
        for (int entry = 0; entry < classes.length; entry++) {
            // Entries ending in _Content are viewers, not grids, so they have no recycler and are
            // skipped.
            if (classes[entry].endsWith("_Content")) {
                continue;
            }
            // Tapping through the list builds the grid from the same Intent that StartActivity
            // sends.
            start.getListView().performItemClick(null, entry, entry);
            Intent intent = shadowOf(start).getNextStartedActivity();
            Activity gallery = Robolectric.buildActivity(activityClass(intent.getComponent().getClassName()), intent)
                    .setup().visible().get();
            String[] thumbs = PhotoViewerTest.array(gallery, "_photo_index_files");
            RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
            // One child per thumbnail, which holds only while the whole grid fits on this screen
            // size.
            assertEquals(thumbs.length, grid.getChildCount());
            for (int i = 0; i < thumbs.length; i++) {
                ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
                Screens.waitForImage(thumbnail);
                String path = PhotoViewerTest.assetPath(gallery, "_photo_index_files", i);
                // This passes only on a cache hit, because a miss returns null; the hit must be
                // the very drawable the view shows.
                assertSame(path, BitmapCache.getInstance(gallery).loadDrawable(path, null), thumbnail.getDrawable());
                // GlideConfiguration's decode format, over Glide's RGB_565 default
                assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
            }
            // Prints the screen's texts and writes target/<class name>.png.
            Screens.show(gallery, gallery.getClass().getSimpleName());
        }
    }

    @Test
    public void tappingAThumbnailOpensItsViewerAtThatPosition() throws Exception {
        // Opens each grid directly, with no Intent extras.
        for (String className : galleryClasses()) {
            Activity gallery = Robolectric.buildActivity(activityClass(className)).setup().visible().get();
            RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
            // The third cell, so the viewer must receive position 2.
            grid.getChildAt(2).performClick();
            Intent started = shadowOf(gallery).getNextStartedActivity();
            if (className.endsWith("196947") || className.endsWith("196951")) {
                // these galleries have no viewer
                assertNull(className, started);
            } else {
                assertEquals(className + "_Content", started.getComponent().getClassName());
                // The default of -1 makes a missing extra fail instead of reading as 0.
                assertEquals(2, started.getIntExtra("index_position", -1));
            }
        }
    }

    @Test
    public void upLeadsToTheStartScreen() {
        Gallery196940 gallery = Robolectric.buildActivity(Gallery196940.class).setup().get();
        // The Up arrow is turned on in MivorioActivity.onCreate from isParentReachable.
        assertTrue((gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem returns true only when onOptionsItemSelected handled home, which needs a
        // parent class that loads.
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        assertEquals(StartActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void columnsFillTheScreenWidth() {
        // 320 / (320 / 3) is not whole: the count rounds up to 4 columns of 80
        RecyclerView grid = (RecyclerView) Robolectric.buildActivity(Gallery196940.class).setup().visible().get()
                .findViewById(R.id.recycler);
        assertEquals(4, grid.getNumColumns());
        assertEquals(80, grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);

        // in landscape the height sets the size: 480 / 3 = 160, five whole columns
        RuntimeEnvironment.setQualifiers("w800dp-h480dp");
        grid = (RecyclerView) Robolectric.buildActivity(Gallery196940.class).setup().visible().get()
                .findViewById(R.id.recycler);
        assertEquals(5, grid.getNumColumns());
    }

    @Test
    public void aLateImageSkipsAThumbnailBoundToAnotherPhoto() {
        // A bare ImageView outside any activity is enough, because the callback only compares
        // tags.
        ImageView thumbnail = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable image = new BitmapDrawable(thumbnail.getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The view now belongs to thumb_2, as if it had been reused while thumb_1 was still
        // loading.
        thumbnail.setTag("Gallery196940/gallery_944793_771219_196940/thumb_2.png");
        new ThumbnailCallback(thumbnail, "Gallery196940/gallery_944793_771219_196940/thumb_1.png").onDrawableLoaded(image);
        assertNull(thumbnail.getDrawable());
        new ThumbnailCallback(thumbnail, "Gallery196940/gallery_944793_771219_196940/thumb_2.png").onDrawableLoaded(image);
        assertSame(image, thumbnail.getDrawable());
    }

    /**
     * Names from gallery_classes, in the array's order, without the _Content viewers; they are
     * read from the application's resources, so no activity is needed.
     */
    static List<String> galleryClasses() {
        List<String> classes = new ArrayList<String>();
        for (String className : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.gallery_classes)) {
            if (!className.endsWith("_Content")) {
                classes.add(className);
            }
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(String className) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(className);
    }
}
