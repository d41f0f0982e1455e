/*
 * Robolectric tests of the start screen. One test launches whatever activity the manifest names as
 * launcher, prints and pictures it, and checks that every gallery title is among the visible
 * texts. The other taps each list position and checks that the started activity is the
 * gallery_classes entry at that index.
 */
package com.mivorio.dev771219.app944793;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartActivityTest {

    /** The README's start command: the manifest's launcher, printed and pictured. */
    @Test
    public void launcherListsEveryGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest, so the test follows whichever activity is
        // declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        // Screens.show collects text only from VISIBLE views, so every title must be on a row that
        // is laid out, which means all rows must fit this screen.
        List<String> texts = Screens.show(activity, "start-screen");
        for (String title : app.getResources().getStringArray(R.array.gallery_titles)) {
            assertTrue(title, texts.contains(title));
        }
    }

    @Test
    public void tappingAnEntryStartsItsGallery() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        ListView list = activity.getListView();
        String[] classes = activity.getResources().getStringArray(R.array.gallery_classes);
        for (int position = 0; position < classes.length; position++) {
            // performItemClick with a null view calls onListItemClick directly; reading the next
            // started activity pops it, so each step sees only its own Intent.
            list.performItemClick(null, position, position);
            assertEquals(classes[position],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
