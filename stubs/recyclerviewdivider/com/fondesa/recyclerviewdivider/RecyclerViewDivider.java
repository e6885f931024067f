// Stand-in for RecyclerViewDivider (com.fondesa.recyclerviewdivider), which no registry here serves in an
// android.support build: an item decoration that leaves a gap of the given size between items and fills it
// with the given colour. It follows the list's layout manager when it lays out, so it may be added before one
// is set: linear lists get gaps between items along their orientation, grids between columns and rows.
package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int color;
    private final int size;
    private final Paint paint = new Paint();

    private RecyclerViewDivider(int color, int size) {
        this.color = color;
        this.size = size;
        paint.setColor(color);
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = 1;
        int spanIndex = 0;
        boolean vertical = true;
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            spanCount = grid.getSpanCount();
            spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            vertical = grid.getOrientation() == LinearLayoutManager.VERTICAL;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) lm;
            spanCount = staggered.getSpanCount();
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            vertical = staggered.getOrientation() == LinearLayoutManager.VERTICAL;
        } else if (lm instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
        }
        if (spanIndex < 0) spanIndex = position % spanCount;
        // Gaps between spans are split so that every span keeps the same width.
        int before = spanIndex * size / spanCount;
        int after = size - (spanIndex + 1) * size / spanCount;
        // Items after the first line get a gap in front of them.
        int lead = position >= spanCount ? size : 0;
        if (vertical) outRect.set(before, lead, after, 0);
        else outRect.set(lead, before, 0, after);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (Color.alpha(color) == 0 || size <= 0) return;
        Rect decorated = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            parent.getDecoratedBoundsWithMargins(child, decorated);
            float left = child.getLeft() - lp.leftMargin + child.getTranslationX();
            float top = child.getTop() - lp.topMargin + child.getTranslationY();
            float right = child.getRight() + lp.rightMargin + child.getTranslationX();
            float bottom = child.getBottom() + lp.bottomMargin + child.getTranslationY();
            float dx = child.getTranslationX();
            float dy = child.getTranslationY();
            c.drawRect(decorated.left + dx, decorated.top + dy, decorated.right + dx, top, paint);
            c.drawRect(decorated.left + dx, bottom, decorated.right + dx, decorated.bottom + dy, paint);
            c.drawRect(decorated.left + dx, top, left, bottom, paint);
            c.drawRect(right, top, decorated.right + dx, bottom, paint);
        }
    }

    public static class Builder {
        private int color = Color.TRANSPARENT;
        private int size;

        Builder() {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Gap size in pixels. */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(color, size);
        }
    }
}
