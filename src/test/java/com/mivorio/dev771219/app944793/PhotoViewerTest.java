/*
 * Robolectric tests of the photo viewers. These are the _Content activities paired with grids,
 * plus Gallery196945_Content, which is reached straight from the start list. The tests check that
 * a viewer opens at the index_position extra, that its pages carry the right titles and the cached
 * photo, which menu items it offers, and that captions turned on from the menu stay on after a
 * recreation. Pages are found by their title text, not by position, because the pager's children
 * are only the current page and its neighbours.
 */
package com.mivorio.dev771219.app944793;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoViewerTest {

    @Test
    public void aViewerOpensAtTheTappedPhotoAndPagesToItsNeighbours() throws Exception {
        for (String className : viewerClasses()) {
            Intent intent = new Intent().putExtra("index_position", 2);
            Activity viewer = Robolectric.buildActivity(GalleryGridTest.activityClass(className), intent)
                    .setup().visible().get();
            ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
            // The extra was 2, so the pager must start on the third page.
            assertEquals(className, 2, pager.getCurrentItem());
            View page = page(pager, photoTitle(viewer, 2));
            ImageView photo = (ImageView) page.findViewById(R.id.photo);
            Screens.waitForImage(photo);
            // A cache hit returns the view's own drawable; a miss returns null and fails the
            // check.
            assertSame(BitmapCache.getInstance(viewer).loadDrawable(assetPath(viewer, "_photo_files", 2), null), photo.getDrawable());
            Screens.show(viewer, viewer.getClass().getSimpleName());

            // false: the pager jumps without a smooth scroll, so no animation has to run before
            // idle.
            pager.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pager.getCurrentItem());
            // On page 1, page 0 is a neighbour, so it is now laid out as a child.
            assertNotNull(page(pager, photoTitle(viewer, 0)));

            Menu menu = shadowOf(viewer).getOptionsMenu();
            assertNotNull(className, menu.findItem(R.id.set_as_wallpaper));
            // the captions item is offered only while captions are on by default
            assertNull(className, menu.findItem(R.id.captions));
        }
    }

    @Test
    public void gallery196945OpensFromTheStartScreenAtItsFirstPhoto() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The start Intent carries no index_position, so the viewer must fall back to its first
        // photo.
        start.getListView().performItemClick(null, 3, 3);
        Intent intent = shadowOf(start).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(Gallery196945_Content.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(page(pager, photoTitle(viewer, 0)));
    }

    @Test
    public void theCaptionsStateSurvivesARecreation() throws Exception {
        for (String className : viewerClasses()) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(GalleryGridTest.activityClass(className)).setup().visible();
            assertEquals(className, View.GONE, caption(controller.get()).getVisibility());
            // recreate rebuilds the activity from its saved state, so the hidden state must
            // survive that round trip.
            controller.recreate();
            assertEquals(className, View.GONE, caption(controller.get()).getVisibility());

            // Turns captions on; the fade runs on the main looper, so a second of idling lets its
            // end action set VISIBLE.
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(className, View.VISIBLE, caption(controller.get()).getVisibility());
            controller.recreate();
            assertEquals(className, View.VISIBLE, caption(controller.get()).getVisibility());
        }
    }

    private static TextView caption(Activity viewer) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        return (TextView) page(pager, photoTitle(viewer, pager.getCurrentItem())).findViewById(R.id.caption);
    }

    /**
     * Adds _Content to each grid's name except 196947 and 196951, which have no viewer, then adds
     * Gallery196945_Content, which galleryClasses leaves out because its start entry already ends
     * in _Content.
     */
    static List<String> viewerClasses() {
        List<String> classes = new ArrayList<String>();
        for (String className : GalleryGridTest.galleryClasses()) {
            if (!className.endsWith("196947") && !className.endsWith("196951")) {
                classes.add(className + "_Content");
            }
        }
        classes.add(Gallery196945_Content.class.getName());
        return classes;
    }

    private static String galleryId(Activity screen) {
        // Characters 7 to 12 of the simple name, the six digits after "Gallery"; for example,
        // Gallery196940_Content gives 196940.
        return screen.getClass().getSimpleName().substring(7, 13);
    }

    /** The gallery's array of that name, for a grid or a viewer. */
    static String[] array(Activity viewer, String name) {
        // Looks the array up by name at run time, for example Gallery196940_photo_titles; an
        // unknown name gives id 0, and getStringArray then throws.
        return viewer.getResources().getStringArray(viewer.getResources().getIdentifier(
                "Gallery" + galleryId(viewer) + name, "array", viewer.getPackageName()));
    }

    static String photoTitle(Activity viewer, int position) {
        return array(viewer, "_photo_titles")[position];
    }

    /** The asset path of an entry of the gallery's files array ("_photo_files" or "_photo_index_files"). */
    static String assetPath(Activity screen, String files, int position) {
        String id = galleryId(screen);
        // For id 196940 and an entry x.png, this gives
        // Gallery196940/gallery_944793_771219_196940/x.png.
        return "Gallery" + id + "/gallery_944793_771219_" + id + "/" + array(screen, files)[position];
    }

    /** The pager's page that shows this title, or null. */
    private static View page(ViewPager pager, String title) {
        // Only the pager's current children are scanned, so a page beyond the neighbours is not
        // found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView titleView = (TextView) pager.getChildAt(i).findViewById(R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
