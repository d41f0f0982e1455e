package com.mivorio.dev771219.app944793;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives an image loaded by BitmapCache and shows it, unless the view has since been given to
 * another image (its tag no longer names this one).
 */
public class ThumbnailCallback {
    private final ImageView imageView;
    private final String tag;

    public ThumbnailCallback(ImageView imageView, String tag) {
        this.imageView = imageView;
        this.tag = tag;
    }

    public void onDrawableLoaded(BitmapDrawable drawable) {
        // Calling equals on the stored tag means a view with no tag simply gets no image.
        if (tag.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
