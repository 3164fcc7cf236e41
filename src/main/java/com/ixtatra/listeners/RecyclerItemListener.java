package com.ixtatra.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** What a list row reports: a tap, a long press, its menu button and a touch on its drag handle. */
public interface RecyclerItemListener {

    void onItemClicked(RecyclerView.Adapter adapter, View view, int position);

    boolean onItemLongClicked(RecyclerView.Adapter adapter, View view, int position);

    void onMenuClicked(RecyclerView.Adapter adapter, View view, int position);

    /**
     * The holder is passed as well, since a drag is started for a holder rather than for a
     * position.
     */
    void onDragTouched(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position);
}
