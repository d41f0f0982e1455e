package com.mivorio.dev771219.app944793;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class GalleryGridTest {

    @Test
    public void everyGalleryShowsItsThumbnailsThroughTheCache() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] classes = start.getResources().getStringArray(R.array.gallery_classes);
        for (int entry = 0; entry < classes.length; entry++) {
            if (classes[entry].endsWith("_Content")) {
                continue;
            }
            start.getListView().performItemClick(null, entry, entry);
            Intent intent = shadowOf(start).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Activity gallery = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().visible().get();
            String id = classes[entry].substring(classes[entry].length() - 6);
            String[] thumbs = gallery.getResources().getStringArray(
                    gallery.getResources().getIdentifier("Gallery" + id + "_photo_index_files", "array", gallery.getPackageName()));
            RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
            waitForImages(grid);
            assertEquals(thumbs.length, grid.getChildCount());
            for (int i = 0; i < thumbs.length; i++) {
                ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
                String path = "Gallery" + id + "/gallery_944793_771219_" + id + "/" + thumbs[i];
                assertSame(path, BitmapCache.getInstance(gallery).loadDrawable(path, null), thumbnail.getDrawable());
            }
            Screens.show(gallery, "Gallery" + id);
        }
    }

    static void waitForImages(android.view.ViewGroup grid) throws InterruptedException {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loaded = true;
            for (int i = 0; i < grid.getChildCount(); i++) {
                loaded &= ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null;
            }
            if (loaded && grid.getChildCount() > 0) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
