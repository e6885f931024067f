// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), whose android.support build no registry serves:
// an adapter whose rows can be dragged to new places through an ItemTouchHelper, started from a toggle view.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

/**
 * Handles dragging only; the library's version of this adapter also supports swiping rows away
 * through enableSwipeItem and an OnItemSwipeListener, absent here.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private ItemTouchHelper itemTouchHelper;
    private int toggleViewId;
    private boolean dragOnLongPress;
    private boolean dragEnabled;
    private boolean dragging;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** Rows start a drag from their toggleViewId view: on a long press, or else on touch. */
    public void enableDragItem(ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        this.itemTouchHelper = itemTouchHelper;
        this.toggleViewId = toggleViewId;
        this.dragOnLongPress = dragOnLongPress;
        this.dragEnabled = true;
    }

    public void disableDragItem() {
        dragEnabled = false;
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        this.onItemDragListener = onItemDragListener;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        super.onBindViewHolder(holder, position);
        if (itemTouchHelper == null || !dragEnabled || isFullSpanType(holder.getItemViewType())) {
            return;
        }
        final View toggle = holder.getView(toggleViewId);
        if (toggle == null) {
            return;
        }
        final int boundToggleId = toggleViewId;
        if (dragOnLongPress) {
            toggle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return startDrag(holder, boundToggleId);
                }
            });
        } else {
            toggle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(holder, boundToggleId);
                }
            });
        }
    }

    private boolean startDrag(K holder, int boundToggleId) {
        if (!dragEnabled || itemTouchHelper == null || boundToggleId != toggleViewId || dataPosition(holder) < 0) {
            return false;
        }
        itemTouchHelper.startDrag(holder);
        return true;
    }

    public boolean isDraggable(RecyclerView.ViewHolder holder) {
        return !isFullSpanType(holder.getItemViewType());
    }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        dragging = true;
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragStart(holder, dataPosition((BaseViewHolder) holder));
        }
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = dataPosition((BaseViewHolder) source);
        int to = dataPosition((BaseViewHolder) target);
        if (from < 0 || to < 0) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        if (!dragging) {
            return;
        }
        dragging = false;
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(holder, dataPosition((BaseViewHolder) holder));
        }
    }
}
