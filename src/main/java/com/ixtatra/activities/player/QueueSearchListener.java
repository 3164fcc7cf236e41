/*
 * Passes each change of the queue screen's search text to the queue adapter's search, which
 * filters the rows.
 */
package com.ixtatra.activities.player;

import android.support.v7.widget.SearchView;

/** Filters the queue by the typed title or artist. */
public class QueueSearchListener implements SearchView.OnQueryTextListener {

    private final QueueActivity activity;

    public QueueSearchListener(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting goes through the same path as typing, so both filter the same way.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        activity.queueAdapter.search(text);
        return true;
    }
}
