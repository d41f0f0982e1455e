package com.mivorio.dev771219.app944793;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a person sees of an activity: its title, the texts of its shown views, and a PNG of it.
 */
final class Screens {
    private Screens() {
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not visible are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen and writes it to target/NAME.png. */
    static List<String> show(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(decor, texts);
        System.out.println("[" + activity.getTitle() + "]");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The decor must be laid out, because a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist; the quality of 100 is ignored for PNG.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: target/" + name + ".png)");
        return texts;
    }

    /** Runs the main looper until the view's image has arrived, for five seconds at most. */
    static void waitForImage(ImageView view) throws InterruptedException {
        // 500 rounds of 10 ms make the five seconds. On timeout it returns quietly and leaves the
        // next assertion to fail.
        for (int round = 0; round < 500 && view.getDrawable() == null; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives Glide's background threads time to decode before the next idle runs
            // their posted results.
            Thread.sleep(10);
        }
    }
}
