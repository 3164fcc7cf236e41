/*
 * Shows the songs that SongLoader returns for the type and name in the fragment arguments, under a
 * header with album art, song count, total duration and a button that plays the whole list.
 * onCreateView reads the arguments, builds the AdapterQueue over the songs list and registers a
 * receiver. reloadSongs cancels any running SongLoader and starts a new one, and onLoadStarted and
 * onLoadFinished then swap the loaded songs into the list, re-sort them and refresh the footer.
 * Menu items change the sort order or flip between list and grid, and updateLayoutManager
 * reattaches the adapter when the stored preference no longer matches. A long click opens a
 * multi-select action mode whose actions queue, play next, add to a playlist or delete the
 * selected songs, and a track-edited broadcast triggers a reload.
 */
package com.ixtatra.fragments.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatra.AdPolicy;
import com.ixtatra.AppUtils;
import com.ixtatra.Application;
import com.ixtatra.PlaybackState;
import com.ixtatra.R;
import com.ixtatra.adapter.AdapterQueue;
import com.ixtatra.adapter.SelectableAdapter;
import com.ixtatra.listeners.RecyclerItemListener;
import com.ixtatra.options.OptionItem;
import com.ixtatra.fragments.IxtatraFragment;
import com.ixtatra.presets.Song;
import com.ixtatra.presets.tasks.SongAsyncTask;
import com.ixtatra.presets.tasks.SongLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own action mode callback, play button listener, SongLoader listener and adapter item
 * listener, so all of those callbacks land on this one instance and share its fields.
 */
public class PlayerListFragment extends IxtatraFragment implements ActionMode.Callback, View.OnClickListener, SongLoader.Listener, RecyclerItemListener {


    public static long lastUpdate = 0;
    public static int pendingCount = 0;
    public String TAG = PlayerListFragment.class.getSimpleName();
    AdapterQueue adapter = null;
    private RecyclerView recyclerView;
    private long id = 0;
    /**
     * Album art id from the ART argument; it becomes the last segment of the header image URI.
     */
    private long artId = 0;
    /**
     * Together with name, selects the songs SongLoader returns; it also decides which extra entry
     * the song option menu offers.
     */
    private int type = 0;
    private String name = "";
    /**
     * Total length reported by the last finished load; zeroed when a load starts and shown by
     * updateFooter.
     */
    int duration = 0;
    private ProgressBar progressBar;
    private SongLoader loadTask;
    /**
     * Backing list handed to the adapter; onLoadFinished replaces its contents in place, so the
     * list object passed to the adapter stays the same.
     */
    private ArrayList<Song> songs;
    /**
     * True from onLoadStarted until onLoadFinished or cancelLoading; startLoading does nothing
     * while it is set.
     */
    private boolean loading = false;
    /**
     * Set by deleteSong before a delete task runs; further single-song deletes are ignored while
     * it stays true.
     */
    boolean deleting = false;
    private String title = "";
    /**
     * Open multi-select action mode, or null when none is open; updateSelection writes the
     * selected count into its title.
     */
    private ActionMode actionMode = null;
    private MenuItem searchItem;
    private MenuItem filterItem;
    private String data;
    /**
     * Both layout managers are kept, so switching views only changes which one the RecyclerView
     * uses.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private TrackEditReceiver trackEditReceiver;
    private ImageView albumIcon;
    private TextView albumName;
    private TextView albumDetails;
    private TextView songLength;
    private RelativeLayout playButton;
    private TextView repeatText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_list, container, false);

        // getArguments must return a bundle here; missing ID, ART and TYPE default to 0.
        Bundle args = getArguments();
        id = args.getLong("ID", 0);
        artId = args.getLong("ART", 0);
        type = args.getInt("TYPE", 0);
        name = args.getString("NAME");
        data = args.getString("DATA");

        // NAME must be present in the arguments, because a null name would fail here. An empty
        // name falls back to "Ixtatra" as the title.
        if (name.length() > 0)
            title = name;
        else
            title = "Ixtatra";
        setToolbarTitle(title);

        setHasOptionsMenu(true);
        currentPage = 0;
        deleting = false;
        loading = false;

        albumIcon = (ImageView) view.findViewById(R.id.albumIcon);
        albumName = (TextView) view.findViewById(R.id.albumName);
        repeatText = (TextView) view.findViewById(R.id.repeatText);
        albumDetails = (TextView) view.findViewById(R.id.albumDetails);
        songLength = (TextView) view.findViewById(R.id.songLength);
        playButton = (RelativeLayout) view.findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        Application.loadArt(getActivity(), "content://media/external/audio/albumart/" + artId, albumIcon);
        albumName.setText(AppUtils.shorten(name, 18));

        songs = new ArrayList<>();
        // The adapter starts in the list or grid mode stored by AdPolicy, and this fragment
        // receives its item callbacks.
        adapter = new AdapterQueue(getActivity(), songs, 4, AdPolicy.isListView(getActivity()), this);
        // A to Z until another sort is chosen; each load reapplies the chosen one.
        adapter.sortTitleLowest();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.itemList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // No layout manager is attached yet, so this first call always attaches one along with the
        // adapter.
        updateLayoutManager();

        registerTrackReceiver();

        return view;
    }


    @Override
    public void updateLayoutManager() {
        boolean listView = AdPolicy.isListView(getActivity());
        if (recyclerView.getLayoutManager() == null || adapter.isListing() != listView) {
            // The adapter is detached before the listing mode and layout manager change and then
            // reattached, so the RecyclerView rebinds its views under the new layout.
            recyclerView.setAdapter(null);
            adapter.setListing(listView);
            if (listView) {
                recyclerView.setLayoutManager(linearLayoutManager);
            } else {
                recyclerView.setLayoutManager(gridLayoutManager);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        // Cleanup runs from both onDestroy and onDetach; the second call finds the task and
        // receiver already null and does nothing.
        cancelLoading();
        unregisterTrackReceiver();
        super.onDestroy();
    }



    @Override
    public void onDetach() {
        super.onDetach();
        unregisterTrackReceiver();
        cancelLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.post(new ResumeUpdater(this));

    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshData();
        // Runs after refreshData so that a list or grid preference changed elsewhere is applied.
        updateLayoutManager();
        handler.post(new RefreshUpdater(this));
    }

    // To add menu in toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // All existing items are removed before inflating, so the toolbar shows only this
        // fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.fragment_player_list, menu);

        viewItem = menu.findItem(R.id.playerlist_view);
        filterItem = menu.findItem(R.id.playerlist_filter);
        searchItem = menu.findItem(R.id.playerlist_search);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        refreshData();

        // searchItem stays null until onCreateOptionsMenu has run; the hint and query listener are
        // set again each time the menu is prepared.
        if (searchItem != null) {
            SearchView searchAlbumView = (SearchView) searchItem.getActionView();
            searchAlbumView.setQueryHint("Search song or artist");
            searchAlbumView.setOnQueryTextListener(new QueryListener(PlayerListFragment.this));
        }

    }

    // To get id when clicked on menu button
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The seek position is reset for every selected item, including ids this method does not
        // handle.
        PlaybackState.seekPosition = 0;
        switch (item.getItemId()) {

            // Search only returns true here; typed queries go to the QueryListener set in
            // onPrepareOptionsMenu.
            case R.id.playerlist_search: {
                break;
            }

            case R.id.playerlist_sort_atoz: {
                adapter.sortTitleLowest();
                break;
            }

            case R.id.playerlist_sort_ztoa: {
                adapter.sortTitleHighest();
                break;
            }

            case R.id.playerlist_sort_date_lastest: {
                adapter.sortDateLatest();
                break;
            }

            case R.id.playerlist_sort_date_earliest: {
                adapter.sortDateEarliest();
                break;
            }

            case R.id.playerlist_sort_duration_largest: {
                adapter.sortDurationLargest();
                break;
            }

            case R.id.playerlist_sort_duration_smallest: {
                adapter.sortDurationSmallest();
                break;
            }

            case R.id.playerlist_view: {
                // Flips the stored preference; updateLayoutManager then finds the adapter's mode
                // differing from it and swaps layout managers.
                AdPolicy.setListView(getActivity(), !AdPolicy.isListView(getActivity()));
                refreshData();
                updateLayoutManager();
                break;
            }


            case R.id.playerlist_play_songs: {
                // Plays the adapter's playlist from index 0, the same as the header play button.
                Application.playSongs(getActivity(), 0, 0, adapter.getPlaylist());
                break;
            }

            case R.id.playerlist_share: {
                Application.shareApp(getActivity());
                break;
            }

            case R.id.playerlist_exit: {
                Application.exitApp(getActivity());
                break;
            }

            default: {
                // Returning false for unhandled ids leaves the item to other handlers.
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            Application.playSongs(getActivity(), 0, 0, adapter.getPlaylist());
        }
    }


    // Below four methods are used for multiselect actionmode
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with the default context menu.
        getActivity().getMenuInflater().inflate(R.menu.context_default, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        ((SelectableAdapter) recyclerView.getAdapter()).setMultiSelect(false);
        // Once the field is null, updateSelection no longer writes titles.
        this.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The mode is captured here because onItemLongClicked does not keep the value
        // startSupportActionMode returns; returning false reports the menu as unchanged.
        this.actionMode = actionMode;
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        // hasCheckedSongs is never set, so an unknown item with a selection returns false and
        // leaves the mode open.
        boolean hasCheckedSongs = false;
        ArrayList<Song> selectedSongs = adapter.getSelectedItems();
        // With nothing selected the switch is skipped and the mode is still finished.
        if (selectedSongs.size() > 0) {
            switch (item.getItemId()) {

                case R.id.add_to_queue: {
                    Application.addToQueue(getActivity(), selectedSongs, false);
                    break;
                }

                case R.id.add_to_playlist: {
                    Application.addToPlaylist(getActivity(), selectedSongs);
                    break;
                }

                case R.id.play_next: {
                    Application.addToQueue(getActivity(), selectedSongs, true);
                    break;
                }

                case R.id.delete: {
                    // Only shows the confirmation; the mode finishes right after, before the user
                    // answers.
                    confirmDeleteSongs(selectedSongs);
                    break;
                }

                default: {
                    return hasCheckedSongs;
                }
            }
        }
        actionMode.finish();
        this.actionMode = null;
        return true;
    }

    // Below methods are used for Listener click actions
    @Override
    public void onDragTouched(RecyclerView.Adapter adapter, final RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onMenuClicked(RecyclerView.Adapter adapter, View view, final int position) {
        // The song is looked up by adapter position, and a null result shows no dialog.
        final Song song = this.adapter.getItem(position);
        if (song != null) {

            final List<OptionItem> optionItems = new ArrayList<>();
            optionItems.add(new OptionItem(1));
            optionItems.add(new OptionItem(2));

            // The favorites option reads "Add" when the song path is absent from the favorites list
            // and "Remove" when it is present.
            int favoriteIndex = Application.favorites.indexOf(song.path);
            optionItems.add(new OptionItem(4, favoriteIndex == -1 ? "Add To Favorites" : "Remove From Favorites"));

            optionItems.add(new OptionItem(3));

            // Type 6 adds option 6 and type 5 adds option 5; any other type adds neither.
            if (type == 6) {
                optionItems.add(new OptionItem(6));
            } else if (type == 5) {
                optionItems.add(new OptionItem(5));
            }
            optionItems.add(new OptionItem(7));
            optionItems.add(new OptionItem(8));
            optionItems.add(new OptionItem(9));
            optionItems.add(new OptionItem(10));
            optionItems.add(new OptionItem(11));

            // The dialog labels are taken from optionItems in the same order, so the index of a
            // clicked label matches its option.
            CharSequence[] items = new CharSequence[optionItems.size()];
            for (int i = 0; i < optionItems.size(); i++) {
                items[i] = optionItems.get(i).label;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The listener gets the same optionItems list, the song and its position, so it can
            // act on the entry at the clicked index.
            builder.setItems(items, new OptionClickListener(PlayerListFragment.this, optionItems, song, position));
            AlertDialog alert = builder.create();

            alert.show();
        }

    }


    @Override
    public void onItemClicked(RecyclerView.Adapter adapter, View view, int position) {
        // While multi-selecting, a tap toggles the item; otherwise playback starts at the tapped
        // position in the adapter's playlist.
        if (this.adapter.isMultiSelect()) {
            updateSelection(position);
        } else {
            Application.playSongs(getActivity(), 0, position, this.adapter.getPlaylist());
        }
    }

    @Override
    public boolean onItemLongClicked(RecyclerView.Adapter adapter, View view, int position) {
        boolean hasLongClick = false;
        // A long press opens the action mode only when multi-select is off; otherwise it returns
        // false and changes nothing.
        if (!this.adapter.isMultiSelect()) {
            hasLongClick = true;
            ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            // Multi-select is turned on before the toggle, so the pressed item becomes the first
            // selection.
            this.adapter.setMultiSelect(true);
            updateSelection(position);
        }
        return hasLongClick;
    }

    /**
     * Works through the adapter attached to the RecyclerView, which must be a SelectableAdapter.
     * Three selected gives the title "3 songs", one gives "1 song" and none an empty title.
     */
    private void updateSelection(int position) {
        ((SelectableAdapter) recyclerView.getAdapter()).toggleSelection(position);
        int selectedCount = ((SelectableAdapter) recyclerView.getAdapter()).getSelectedCount();
        if (actionMode != null) {
            if (selectedCount == 0) {
                actionMode.setTitle("");
            } else {
                actionMode.setTitle(String.format("%d song%s", selectedCount, selectedCount != 1 ? "s" : ""));
            }
        }
    }

    public void showDeleteSongDialog(final int position, Song song) {
        AppUtils.showConfirmDialog(getActivity(), "Delete Song", "This will delete song permanently from this device, do you want to proceed ?", new DeleteSongListener(this, position, song));
    }


    public void confirmDeleteSongs(final ArrayList<Song> songs) {

        // The title stays singular, while the message adds an s for any count other than one, zero
        // included.
        AppUtils.showConfirmDialog(getActivity(),
                "Delete Songs",
                String.format("This will delete song%s permanently from this device, do you want to proceed ?", songs.size() != 1 ? "s" : ""),
                new DeleteSongsListener(PlayerListFragment.this, songs));

    }

    public void deleteSong(final int position, Song song) {
        // A new deletion task starts only while deleting is false, and the flag is set before the
        // task runs. Repeated calls are ignored until the flag is cleared.
        if (!deleting) {
            deleting = true;
            // The song is the task's argument, and DeleteTaskListener is given the position to
            // report back with.
            new SongAsyncTask(getActivity(), 0, new DeleteTaskListener(this, position)).execute(song);
        }
    }

    final void updateFooter() {
        // Footer shows the last loaded total and a pluralised count, for example "1 song" or "12
        // songs".
        String durString = AppUtils.formatDuration(duration);
        albumDetails.setText("Duration: " + durString);
        songLength.setText(String.format("%d song%s", songs.size(), songs.size() != 1 ? "s" : ""));
    }

    private void cancelLoading() {
        // Acts only when a task exists; clearing loading lets the next startLoading go ahead even
        // though onLoadFinished will not arrive for the cancelled task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            loading = false;
        }
    }

    private void startLoading() {
        // The flag is set by onLoadStarted rather than here, so the guard takes effect once the
        // task has reported its start.
        if (!loading) {
            loadTask = new SongLoader(getActivity(), type, name, this);
            loadTask.execute();
        }
    }

    final void reloadSongs() {
        // Cancelling first means a reload replaces any load in progress; the track-edited receiver
        // calls this after an edit.
        cancelLoading();
        startLoading();
    }

    @Override
    public void onLoadStarted() {
        // Reset so an old total is not kept while the new load runs.
        duration = 0;
        progressBar.setVisibility(View.VISIBLE);
        loading = true;

    }

    @Override
    public void onLoadFinished(ArrayList<Song> songs, int duration) {
        loading = false;
        this.duration = duration;
        // Contents are replaced in place, and sort then reapplies the adapter's current order.
        this.songs.clear();
        this.songs.addAll(songs);
        this.adapter.sort();
        progressBar.setVisibility(View.GONE);
        updateFooter();
        // The parameter shadows the field, so this clears the loader's list; this.songs already
        // holds its own references from addAll.
        songs.clear();
    }

    public void registerTrackReceiver() {
        // A recreated view registers anew, so the receiver of the previous view goes first.
        unregisterTrackReceiver();
        trackEditReceiver = new TrackEditReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixtatra.intent.track.edited");
        // Registered on the activity, so unregistering has to go through the same activity while
        // attached.
        getActivity().registerReceiver(trackEditReceiver, intentFilter);
    }


    public void unregisterTrackReceiver() {
        if (trackEditReceiver != null) {
            getActivity().unregisterReceiver(trackEditReceiver);
            // Nulling the field makes later calls return without unregistering twice.
            trackEditReceiver = null;
        }
    }

    private class TrackEditReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The catch prints any exception thrown by the reload or the action check instead of
            // letting it escape onReceive.
            try {
                if (intent != null) {
                    if (intent.getAction().equals("com.ixtatra.intent.track.edited")) {
                        reloadSongs();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
