// Stand-in for Flexbox (com.google.android.flexbox), which no registry here serves in an android.support build:
// a RecyclerView layout manager that lays items left to right in wrapping rows and scrolls vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items into wrapping rows and scrolls vertically, but keeps every adapter item attached and
 * placed after each layout pass, never recycling rows that scroll off screen, where the library
 * lays out only the rows in view; the Context constructor ignores its argument, and only row
 * direction with FLEX_START or FLEX_END justification is handled.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    /** Only {@link FlexDirection#ROW} is laid out. */
    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    /** Every item is laid out (tag lists are short); rows are filled in adapter order. */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            scrollOffset = 0;
            contentHeight = 0;
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int y = getPaddingTop();
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = outerWidth(view);
            if (!row.isEmpty() && rowWidth + w > available) {
                y += layoutRow(row, rowWidth, available, y);
                row.clear();
                rowWidth = 0;
            }
            row.add(view);
            rowWidth += w;
        }
        y += layoutRow(row, rowWidth, available, y);
        contentHeight = y + getPaddingBottom();
        int maxOffset = Math.max(0, contentHeight - getHeight());
        scrollOffset = Math.min(scrollOffset, maxOffset);
        offsetChildrenVertical(-scrollOffset);
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    /** Places one row at {@code top} and returns its height. */
    private int layoutRow(List<View> row, int rowWidth, int available, int top) {
        int rowHeight = 0;
        for (View view : row) rowHeight = Math.max(rowHeight, outerHeight(view));
        int x = getPaddingLeft();
        int free = Math.max(0, available - rowWidth);
        float totalGrow = 0;
        for (View view : row) totalGrow += ((LayoutParams) view.getLayoutParams()).flexGrow;
        // Any other justification, such as the library's CENTER or SPACE_BETWEEN, which this
        // stub's JustifyContent does not define, packs the row at its start.
        if (justifyContent == JustifyContent.FLEX_END && totalGrow == 0) x += free;
        for (View view : row) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (totalGrow > 0 && lp.flexGrow > 0 && free > 0) {
                // the row's free width is shared among the items in proportion to their flexGrow
                int width = view.getMeasuredWidth() + (int) (free * lp.flexGrow / totalGrow);
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            int itemTop = top + (lp.alignSelf == AlignItems.FLEX_END ? rowHeight - outerHeight(view) : 0);
            int left = x + lp.leftMargin;
            int t = itemTop + lp.topMargin;
            layoutDecorated(view, left, t, left + getDecoratedMeasuredWidth(view), t + getDecoratedMeasuredHeight(view));
            x += outerWidth(view);
        }
        return rowHeight;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(maxOffset, scrollOffset + dy));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // The position is ignored and the list goes back to its top, unlike the library, which
        // brings the given item into view.
        scrollOffset = 0;
        requestLayout();
    }

    /** Item layout params with the item's own cross-axis alignment in its row. */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        private int alignSelf = AlignItems.FLEX_START;
        private float flexGrow;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getAlignSelf() {
            return alignSelf;
        }

        public void setAlignSelf(int alignSelf) {
            this.alignSelf = alignSelf;
        }

        public float getFlexGrow() {
            return flexGrow;
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }
    }
}
