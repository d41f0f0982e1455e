/*
 * A RecyclerView that drops its adapter as soon as it is detached from its window, so the view no
 * longer keeps the adapter alive.
 */
package com.mivorio.dev771219.app944793;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A recyclerview that releases its adapter when no longer attached
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the existing item views; if the view is attached
        // again it shows nothing until an adapter is set anew.
        swapAdapter(null, true);
    }
}
