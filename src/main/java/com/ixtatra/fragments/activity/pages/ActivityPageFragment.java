/*
 * Shows one list of the Activity screen, chosen by the PAGE argument: recently played,
 * play-counted or favourite songs. They are loaded into a songs list that an AdapterQueue
 * displays. On creation the page registers itself in the parent ActivityFragment, which reaches it
 * for search, sort and reload. Taps play the adapter's playlist, and the row menu offers song
 * options. Delete runs a SongAsyncTask, and the songs it returns are removed from the adapter.
 */
package com.ixtatra.fragments.activity.pages;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatra.AdPolicy;
import com.ixtatra.AppUtils;
import com.ixtatra.Application;
import com.ixtatra.PlaybackState;
import com.ixtatra.R;
import com.ixtatra.adapter.AdapterQueue;
import com.ixtatra.fragments.IxtatraFragment;
import com.ixtatra.fragments.activity.ActivityFragment;
import com.ixtatra.fragments.player.OptionClickListener;
import com.ixtatra.listeners.RecyclerItemListener;
import com.ixtatra.options.OptionItem;
import com.ixtatra.presets.FavouriteStore;
import com.ixtatra.presets.PlayCountUtils;
import com.ixtatra.presets.RecentStore;
import com.ixtatra.presets.Song;
import com.ixtatra.presets.tasks.SongAsyncTask;

import java.util.ArrayList;

/** One page of the Activity screen: 0 recently played, 1 most played with its counts, 2 favourites. */
public class ActivityPageFragment extends IxtatraFragment implements RecyclerItemListener, SongAsyncTask.Listener {

    /** Reloads closer together than this keep the songs already shown. */
    private static final long RELOAD_INTERVAL = 5000;
    /** The options of a row's menu, as the song list offers them. */
    private static final int[] OPTIONS = {1, 2, 4, 3, 7, 8, 9, 10, 11};

    /**
     * Read from the arguments in onCreateView; it chooses the data source, the adapter mode and
     * which parent field this page fills.
     */
    private int page;
    /**
     * This is the list object given to the adapter; load clears and refills this same object
     * instead of creating a new one.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private AdapterQueue adapter;
    private RecyclerView recyclerView;

    /**
     * Passes the page number in a Bundle, so it is restored when the system recreates the
     * fragment.
     */
    public static ActivityPageFragment newInstance(int page) {
        ActivityPageFragment fragment = new ActivityPageFragment();
        Bundle args = new Bundle();
        args.putInt("PAGE", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = getArguments().getInt("PAGE");
        // Expects the page to sit inside an ActivityFragment, or the cast fails. Any page other
        // than 0 or 1 is stored as page 2.
        ActivityFragment parent = (ActivityFragment) getParentFragment();
        if (page == 0)
            parent.page0Fragment = this;
        else if (page == 1)
            parent.page1Fragment = this;
        else
            parent.page2Fragment = this;

        // Page 1 (most played) gets adapter mode 10 and the other pages get 2; list or grid starts
        // from the stored Activity setting.
        adapter = new AdapterQueue(getActivity(), songs, page == 1 ? 10 : 2, AdPolicy.isActivityView(getActivity()), this);
        recyclerView = new RecyclerView(getActivity());
        // Attaches the adapter and a layout manager before load fills the rows.
        updateLayoutManager();
        load();
        return recyclerView;
    }

    private void load() {
        songs.clear();
        // Each load reads its source again: page 0 recent, page 1 the play counts already sorted
        // most played first, page 2 favourites.
        songs.addAll(page == 0 ? RecentStore.getSongs() : page == 1 ? PlayCountUtils.getSongs() : FavouriteStore.getSongs());
        // The adapter's sort runs before its update.
        adapter.sort();
        adapter.update();
    }

    /** Shows the stored list/grid setting and, unless the last reload was too recent, the songs anew. */
    public void reload() {
        updateLayoutManager();
        long now = System.currentTimeMillis();
        // PlaybackState.lastRefresh is shared by all pages, so a reload within 5 s of any earlier
        // load is skipped. Reloads at 0 s and 3 s load once; one at 6 s loads again.
        if (now - PlaybackState.lastRefresh >= RELOAD_INTERVAL) {
            PlaybackState.lastRefresh = now;
            load();
        }
    }

    @Override
    public void updateLayoutManager() {
        boolean listView = AdPolicy.isActivityView(getActivity());
        // Rebuilds only when nothing is attached yet or the stored setting differs from the
        // adapter's mode, so repeated calls change nothing.
        if (recyclerView.getLayoutManager() == null || adapter.isListing() != listView) {
            // Detaching the adapter first makes the RecyclerView drop the view holders made for
            // the other mode.
            recyclerView.setAdapter(null);
            adapter.setListing(listView);
            // List mode uses one column; grid mode uses two.
            recyclerView.setLayoutManager(listView ? new LinearLayoutManager(getActivity()) : new GridLayoutManager(getActivity(), 2));
            recyclerView.setAdapter(adapter);
        }
    }

    /** Sorts this page's songs when it is the visible page. */
    public void sort(int currentPage, int itemId) {
        // Calls for another page return at once, so the same call can go to every page and only
        // the visible one sorts. An unknown item id does nothing.
        if (currentPage != page)
            return;
        if (itemId == R.id.activity_sort_date_lastest)
            adapter.sortDateLatest();
        else if (itemId == R.id.activity_sort_date_earliest)
            adapter.sortDateEarliest();
        else if (itemId == R.id.activity_sort_duration_largest)
            adapter.sortDurationLargest();
        else if (itemId == R.id.activity_sort_duration_smallest)
            adapter.sortDurationSmallest();
        else if (itemId == R.id.activity_sort_atoz)
            adapter.sortTitleLowest();
        else if (itemId == R.id.activity_sort_ztoa)
            adapter.sortTitleHighest();
    }

    public void resetPlayCounts() {
        adapter.reset();
    }

    public void search(String text) {
        adapter.search(text);
    }

    @Override
    public void onItemClicked(RecyclerView.Adapter adapter, View view, int position) {
        // Passes the tapped position together with the adapter's playlist.
        Application.playSongs(getActivity(), 0, position, this.adapter.getPlaylist());
    }

    @Override
    public boolean onItemLongClicked(RecyclerView.Adapter adapter, View view, int position) {
        // Long presses are not handled; returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public void onMenuClicked(RecyclerView.Adapter adapter, View view, int position) {
        // The position may no longer map to a song, for example after filtering or a removal; then
        // no menu is shown.
        Song song = this.adapter.getItem(position);
        if (song == null)
            return;
        ArrayList<OptionItem> items = new ArrayList<>();
        for (int id : OPTIONS) {
            // Option 4's label depends on the current favourites: a song whose path is in
            // Application.favorites shows Remove, others show Add. Every other id uses
            // OptionItem's default label.
            items.add(id == 4 ? new OptionItem(4, Application.favorites.contains(song.path) ? "Remove From Favorites" : "Add To Favorites")
                    : new OptionItem(id));
        }
        // The labels keep the items' order, so OptionClickListener can map the picked index back
        // to the same list to find the option id.
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++)
            labels[i] = items.get(i).label;
        new AlertDialog.Builder(getActivity())
                .setItems(labels, new OptionClickListener(this, items, song, position))
                .show();
    }

    @Override
    public void onDragTouched(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void showDeleteSongDialog(final int position, final Song song) {
        AppUtils.showConfirmDialog(getActivity(), "Delete Song",
                "This will delete song permanently from this device, do you want to proceed ?",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Passes this page as the listener, so onTaskFinished receives the songs
                        // the task handled.
                        new SongAsyncTask(getActivity(), 0, ActivityPageFragment.this).execute(song);
                    }
                });
    }

    @Override
    public void onTaskFinished(ArrayList<Song> removed) {
        // Takes the returned songs out of the adapter instead of reloading the page's source.
        adapter.removeAll(removed);
    }
}
