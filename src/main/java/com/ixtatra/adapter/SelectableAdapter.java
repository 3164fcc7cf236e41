/*
 * Keeps a list of selected row positions and a multi-select flag for a RecyclerView adapter.
 * Toggling a row and switching the mode both notify the RecyclerView, so subclasses can redraw the
 * selection state.
 */
package com.ixtatra.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** An adapter whose rows can be selected while it is in multi-select mode. */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds row positions, not items; toggleSelection keeps at most one entry per position.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();
    private boolean multiSelect = false;

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /** Turning multi-select off drops the selection. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (!multiSelect)
            selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggleSelection(int position) {
        // Integer.valueOf makes this remove(Object), which drops the value; remove(int) would drop
        // the element at that index. For example, toggling 3 twice adds 3 and then removes it.
        if (!selected.remove(Integer.valueOf(position)))
            selected.add(position);
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<Integer> getSelectedIndexes() {
        // Returns a copy, so callers cannot change the selection itself.
        return new ArrayList<>(selected);
    }
}
