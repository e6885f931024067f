// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), whose android.support build no registry serves.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** An item that holds sub items and can be expanded in the adapter's list. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
