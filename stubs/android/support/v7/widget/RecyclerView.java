/*
 * Stand-in for the support library's RecyclerView (not served): a small working list on the
 * platform GridView. The layout manager sets the column count, each item decoration's offsets
 * pad its item, and swapAdapter(null, true) drops the adapter and its views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the platform GridView, unlike the support library's RecyclerView, which is a ViewGroup,
 * and onCreateViewHolder always gets view type 0.
 */
public class RecyclerView extends GridView {
    public static final int NO_POSITION = -1;

    private final List<ItemDecoration> itemDecorations = new ArrayList<ItemDecoration>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Every cell here has the size its adapter gives it, so there is nothing to change. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * A null layout manager throws here, while the support library's RecyclerView accepts null.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        setNumColumns(layoutManager.spanCount);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        itemDecorations.add(decoration);
    }

    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new HolderAdapter(adapter));
    }

    /** GridView drops the views of the adapter it had whenever its adapter is set. */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        setAdapter(adapter);
    }

    /** Hands the grid's views to the adapter's view holders. */
    private final class HolderAdapter extends BaseAdapter {
        private final Adapter adapter;
        private final Map<View, ViewHolder> holders = new HashMap<View, ViewHolder>();
        private final State state = new State();

        HolderAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(parent, 0);
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);

            Rect offsets = new Rect();
            for (ItemDecoration decoration : itemDecorations) {
                Rect itemOffsets = new Rect();
                decoration.getItemOffsets(itemOffsets, holder.itemView, RecyclerView.this, state);
                offsets.left += itemOffsets.left;
                offsets.top += itemOffsets.top;
                offsets.right += itemOffsets.right;
                offsets.bottom += itemOffsets.bottom;
            }
            // Decoration offsets replace the item view's own padding here, whereas the support
            // library lays them out around the child and leaves its padding alone.
            holder.itemView.setPadding(offsets.left, offsets.top, offsets.right, offsets.bottom);
            return holder.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        int spanCount = 1;
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
