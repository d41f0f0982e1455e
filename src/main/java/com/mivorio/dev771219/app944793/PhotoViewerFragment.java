/*
 * Builds one page of a pager for a single photo. newInstance stores the asset path, title, caption
 * and caption visibility in the arguments Bundle, and onCreateView reads them back to fill the
 * page and to ask BitmapCache for the photo. The image comes either at once from the cache or
 * later through a ThumbnailCallback that checks the view's tag. setCaptionsVisible writes the
 * visibility into the arguments before it touches any view, so a page created later starts in the
 * latest state.
 */
package com.mivorio.dev771219.app944793;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private BitmapCache bitmapCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ASSET_PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(arguments);
        // The cache is not kept in the arguments, so a fragment rebuilt by the system has this
        // field null, and onCreateView then falls back to the shared instance.
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_page, container, false);
        Bundle arguments = getArguments();
        ((TextView) page.findViewById(R.id.title)).setText(arguments.getString(TITLE));
        captionView = (TextView) page.findViewById(R.id.caption);
        captionView.setText(arguments.getString(CAPTION));
        // false, so the first showing never fades: alpha is set to 1 and the visibility is set
        // directly.
        setCaptionsVisible(arguments.getBoolean(CAPTIONS_VISIBLE), false);

        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // a long press on the photo opens the viewer's context menu
        registerForContextMenu(photo);
        String assetPath = arguments.getString(ASSET_PATH);
        if (bitmapCache == null) {
            // recreated by the pager after a restart
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
        // The tag names the asset this view now shows; ThumbnailCallback sets a late image only
        // while the tag still matches.
        photo.setTag(assetPath);
        BitmapDrawable drawable = bitmapCache.loadDrawable(assetPath, new ThumbnailCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        return page;
    }

    /**
     * Shows or hides the caption, fading it when asked; a page not yet shown keeps the state for
     * when it is.
     */
    public void setCaptionsVisible(final boolean visible, boolean fade) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        // A cancelled fade does not run its end action, so an earlier fade cannot undo this call.
        captionView.animate().cancel();
        // A fade starts from the opposite end, 0 when showing and 1 when hiding; without a fade,
        // alpha is simply 1.
        captionView.setAlpha(fade ? (visible ? 0f : 1f) : 1f);
        // During a fade the view stays VISIBLE even when hiding, so the fade-out can be seen.
        captionView.setVisibility(visible || fade ? View.VISIBLE : View.GONE);
        if (fade) {
            captionView.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    captionView.setAlpha(1f);
                    captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
