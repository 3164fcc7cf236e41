package com.ixtatra.fragments;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ixtatra.AdPolicy;
import com.ixtatra.R;
import com.ixtatra.presets.Song;

/** A screen shown in MainActivity's container; MainActivity calls the hooks below. */
public class IxtatraFragment extends Fragment {

    public int screenIndex = 0;
    public boolean topLevel = false;
    public boolean hasTabs = false;
    public int currentPage = 0;
    protected MenuItem viewItem;
    /**
     * Bound to the thread that creates the fragment, so posted work runs on that thread.
     */
    protected final Handler handler = new Handler();

    public void setToolbarTitle(String title) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // There is no action bar while the fragment is detached or when the activity has none; the
        // title is then left as it is.
        if (activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(title);
    }

    /** Called when the screen is shown. */
    public void onRefresh() {
    }

    /** Called when another screen takes this one's place. */
    public void hideContent() {
    }

    /** Back: returns false when it closed an open search, true when there was none. */
    public boolean collapseSearch() {
        // By default there is no search to close, so back goes on as usual.
        return true;
    }

    public void updateLayoutManager() {
    }

    /** Shows the list/grid switch as the stored setting (the tabbed screen has its own). */
    public void refreshData() {
        if (viewItem != null && getActivity() != null) {
            // The tabbed screen reads the activity view setting; every other screen reads the list
            // view setting.
            boolean listView = hasTabs ? AdPolicy.isActivityView(getActivity()) : AdPolicy.isListView(getActivity());
            // The label names the other layout, the one the switch leads to, e.g. "View As Grid"
            // while in list view.
            viewItem.setTitle(listView ? "View As Grid" : "View As List");
            viewItem.setIcon(listView ? R.mipmap.ic_view_grid : R.mipmap.ic_view_list);
        }
    }

    /** Option 11 of a song's menu: deletes the song from the device after asking. */
    public void showDeleteSongDialog(int position, Song song) {
    }
}
