package com.mivorio.dev771219.app944793;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gutters between the cells of a grid: half the given width on each side of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfGutter;

    public GridSpacingDecoration(Context context, float gutterWidthDp) {
        // Converts dp to pixels, then halves the result, because neighbouring cells each add their
        // half. For example, 4 dp at density 2 gives 4 px per side, and integer truncation drops
        // an odd pixel.
        halfGutter = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gutterWidthDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfGutter, halfGutter, halfGutter, halfGutter);
    }
}
