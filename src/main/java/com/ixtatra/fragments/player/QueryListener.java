/*
 * Sends each change of the song list's search text, and any submitted query, to the fragment
 * adapter's search. Both callbacks return true.
 */
package com.ixtatra.fragments.player;

import android.support.v7.widget.SearchView;

/** Filters the song list by the typed title or artist. */
public class QueryListener implements SearchView.OnQueryTextListener {

    private final PlayerListFragment fragment;

    public QueryListener(PlayerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        fragment.adapter.search(text);
        return true;
    }
}
