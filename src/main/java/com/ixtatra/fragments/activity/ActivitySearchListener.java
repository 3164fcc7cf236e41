/*
 * Sends the Activity screen's search text to whichever of its three page fragments is current, so
 * only that page's rows are filtered.
 */
package com.ixtatra.fragments.activity;

import android.support.v7.widget.SearchView;

import com.ixtatra.fragments.activity.pages.ActivityPageFragment;

/** Filters the visible page by the typed title or artist. */
public class ActivitySearchListener implements SearchView.OnQueryTextListener {

    private final ActivityFragment fragment;

    public ActivitySearchListener(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Pages 0 and 1 map to their own fields, and any other index falls to page 2. A page not
        // yet created is null, and the text is then dropped.
        ActivityPageFragment page = fragment.currentPage == 0 ? fragment.page0Fragment
                : fragment.currentPage == 1 ? fragment.page1Fragment : fragment.page2Fragment;
        if (page != null)
            page.search(text);
        return true;
    }
}
