/*
 * Allows dragging in all four directions with no swiping, and onMove refuses every move, so items
 * never reorder; only the drag state is used.
 */
package com.pelbenor.imapic.ui.web

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/** Long-press drag of a combination item: marks the drag on the activity while it lasts. */
class CombinationItemTouchHelperCallback(val observer: CombinationSubRequestObserver) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Set to true when a drag starts and to false on any other state, including release to
        // ACTION_STATE_IDLE.
        observer.activity.startDrag = actionState == ItemTouchHelper.ACTION_STATE_DRAG
    }
}
