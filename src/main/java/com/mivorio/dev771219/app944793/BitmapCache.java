package com.mivorio.dev771219.app944793;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The images of the app's assets, loaded through Glide and kept in memory; one per process.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    /**
     * The limit is in bytes and is an eighth of the most heap the VM may use, so a 256 MB limit
     * gives a 32 MB cache.
     */
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    // Each entry weighs its bitmap's bytes, which keeps the limit above in bytes
                    // rather than in entries.
                    return drawable.getBitmap().getByteCount();
                }
            };

    private BitmapCache(Context context) {
        // Only the application context is held, so the one per-process instance keeps no activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking at once get the same instance; the context given on
     * later calls is ignored.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset; otherwise returns null, loads the image and hands
     * it to the callback on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailCallback callback) {
        BitmapDrawable cached = drawables.get(assetPath);
        if (cached != null) {
            return cached;
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        // an image loaded twice at once keeps the copy that arrived first
                        BitmapDrawable drawable = drawables.get(assetPath);
                        if (drawable == null) {
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                            drawables.put(assetPath, drawable);
                        }
                        callback.onDrawableLoaded(drawable);
                    }
                });
        return null;
    }
}
