/*
 * Shows the shared playback queue (PlaybackState.queueList) through AdapterQueue and keeps it in
 * step with playback. The list is shown as a list or a two-column grid, following a stored
 * AdPolicy flag. A tap plays the queue from that row, or toggles the row while multi-select is on.
 * A long press opens a contextual action bar, the row's drag handle reorders the queue through
 * ItemTouchHelper, and a row's menu opens an options dialog. A QueueReceiver registered in
 * onCreate and dropped in onDestroy refreshes the rows and the mini player on playback broadcasts.
 * It closes the screen when the queue is cleared or the app exits.
 */
package com.ixtatra.activities.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixtatra.AdPolicy;
import com.ixtatra.Application;
import com.ixtatra.AppUtils;
import com.ixtatra.PlaybackState;
import com.ixtatra.R;
import com.ixtatra.adapter.AdapterQueue;
import com.ixtatra.adapter.SelectableAdapter;
import com.ixtatra.activities.BaseActivity;
import com.ixtatra.listeners.RecyclerItemListener;
import com.ixtatra.presets.Song;
import com.ixtatra.presets.tasks.SongAsyncTask;
import com.ixtatra.views.MiniPlayerView;

import java.util.ArrayList;

public class QueueActivity extends BaseActivity implements ActionMode.Callback, View.OnClickListener, RecyclerItemListener {

    /**
     * Expected value of the "tag" extra on track.edited broadcasts; only edits carrying this
     * class's simple name are applied to a single row in place.
     */
    static final String tag = QueueActivity.class.getSimpleName();

    /**
     * Built over PlaybackState.queueList; every sort, move, selection and refresh on this screen
     * goes through this one adapter.
     */
    AdapterQueue queueAdapter;
    private AdView adView;

    private RecyclerView recyclerView;
    /**
     * Both managers are created once in onCreate and swapped by updateLayoutManager; the grid uses
     * two columns.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private LinearLayout miniPlayerLayout;
    private MiniPlayerView miniPlayer;

    /**
     * Non-null only while the contextual bar is open: set in onPrepareActionMode, cleared in
     * onDestroyActionMode and onActionItemClicked, and read by updateSelection to title the bar.
     */
    private ActionMode actionMode = null;
    /**
     * Built together with the field so the helper already exists when onCreate attaches it and
     * when onDragTouched calls startDrag.
     */
    private DragCallback dragCallback = new DragCallback();
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);

    private Handler handler = new Handler();

    /**
     * All six stay null until onCreateOptionsMenu runs, which is why onPrepareOptionsMenu,
     * onBackPressed and updateViewMenuItem check them first.
     */
    private MenuItem filterMenuItem;
    private MenuItem searchMenuItem;
    private MenuItem viewMenuItem;
    private MenuItem clearMenuItem;
    private MenuItem playSongsMenuItem;
    private MenuItem saveAsPlaylistMenuItem;

    /**
     * Non-null only between registerReceivers and unregisterReceivers; the null check there keeps
     * a second unregister from running.
     */
    private QueueReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_queue);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setting the status bar colour needs API 21 or later, so older devices keep the theme's
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_blue));
        }

        // Not null here because the toolbar was installed as the support action bar just above.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Queue");

        // The 1 is the same queue type this class passes to SongAsyncTask and, as 1L, to playSongs
        // and PlaybackState.queueType; the last argument routes row clicks, long clicks, menu taps
        // and drag touches back to this activity.
        queueAdapter = new AdapterQueue(this,
                PlaybackState.queueList,
                1,
                AdPolicy.isListView(this),
                this);

        linearLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager = new GridLayoutManager(this, 2);

        recyclerView = (RecyclerView) findViewById(R.id.itemList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The helper stays attached to the RecyclerView itself, so it survives the adapter being
        // detached and reattached in updateLayoutManager.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Has to run after the adapter and both managers exist. On this first call the list has no
        // layout manager, so one is always installed.
        updateLayoutManager();

        // The mini player is built before the receiver is registered because every receiver branch
        // except clear and exit calls it; initAds assigns adView, which onDestroy relies on.
        initMiniPlayer();
        registerReceivers();
        initAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the mini player and every row from the current shared state each time the
        // activity comes back to the foreground.
        miniPlayer.update();
        queueAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // The receiver is dropped first, so no broadcast reaches the adapter or the mini player
        // once teardown starts.
        unregisterReceivers();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an expanded search field and stays on the screen; only a
        // later press leaves.
        if (searchMenuItem != null) {
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
                return;
            }
        }
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_queue, menu);

        filterMenuItem = menu.findItem(R.id.queue_filter);
        searchMenuItem = menu.findItem(R.id.queue_search);
        viewMenuItem = menu.findItem(R.id.queue_view);
        clearMenuItem = menu.findItem(R.id.queue_clear);
        playSongsMenuItem = menu.findItem(R.id.queue_play_songs);
        saveAsPlaylistMenuItem = menu.findItem(R.id.queue_saveas_playlist);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Clear, save-as-playlist and play are shown only when the queue has rows; with zero items
        // all three are hidden.
        if (clearMenuItem != null)
            clearMenuItem.setVisible(queueAdapter.getItemCount() != 0);
        if (saveAsPlaylistMenuItem != null)
            saveAsPlaylistMenuItem.setVisible(queueAdapter.getItemCount() != 0);
        if (playSongsMenuItem != null)
            playSongsMenuItem.setVisible(queueAdapter.getItemCount() != 0);

        updateViewMenuItem();

        // The query listener is installed again each time the menu is prepared, and the hint is
        // reset with it.
        if (searchMenuItem != null) {
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setQueryHint("Search song or artist");
            searchView.setOnQueryTextListener(new QueueSearchListener(this));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            // Consumed without further work, so tapping the item only expands its SearchView.
            case R.id.queue_search:
                return true;

            // Each sort entry delegates to the adapter, which reorders the rows it shows.
            case R.id.queue_sort_date_lastest:
                queueAdapter.sortDateLatest();
                return true;

            case R.id.queue_sort_date_earliest:
                queueAdapter.sortDateEarliest();
                return true;

            case R.id.queue_sort_duration_largest:
                queueAdapter.sortDurationLargest();
                return true;

            case R.id.queue_sort_duration_smallest:
                queueAdapter.sortDurationSmallest();
                return true;

            case R.id.queue_sort_atoz:
                queueAdapter.sortTitleLowest();
                return true;

            case R.id.queue_sort_ztoa:
                queueAdapter.sortTitleHighest();
                return true;

            case R.id.queue_view:
                // The preference is flipped first because updateViewMenuItem and
                // updateLayoutManager both read it back through AdPolicy.isListView.
                AdPolicy.setListView(this, !AdPolicy.isListView(this));
                updateViewMenuItem();
                updateLayoutManager();
                return true;

            case R.id.queue_play_songs:
                // Starts from the first queued song with the seek reset to zero (see
                // playQueueFrom).
                playQueueFrom(0);
                return true;

            case R.id.queue_saveas_playlist:
                Application.addToPlaylist(this, queueAdapter.getPlaylist());
                return true;

            case R.id.queue_clear:
                // Clearing also closes this screen, since an empty queue leaves nothing to show.
                clearQueue();
                return true;

            case R.id.queue_share:

                Application.shareApp(this);
                return true;

            case R.id.queue_exit:

                Application.exitApp(this);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Only the mini player row is registered with this listener; tapping it closes this
        // screen.
        if (v == miniPlayerLayout)
            finish();
    }

    /* Action Mode Callbacks */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the contextual bar open with the default selection actions.
        getMenuInflater().inflate(R.menu.context_default, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving the action mode by any route ends multi-select on the installed adapter and
        // forgets the stored mode.
        SelectableAdapter adapter = (SelectableAdapter) recyclerView.getAdapter();
        adapter.setMultiSelect(false);
        actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The mode is kept here because onItemLongClicked discards startSupportActionMode's return
        // value; returning false reports that the menu was not changed.
        actionMode = mode;
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // With nothing selected no action runs, but the mode still closes. With a selection and an
        // unknown item id, false is returned and the mode stays open.
        ArrayList<Song> selectedItems = queueAdapter.getSelectedItems();
        if (selectedItems.size() > 0) {
            switch (item.getItemId()) {
                case R.id.add_to_queue:
                    // The last argument separates append (false) from play next (true, below).
                    Application.addToQueue(this, selectedItems, false);
                    break;
                case R.id.add_to_playlist:
                    Application.addToPlaylist(this, selectedItems);
                    break;
                case R.id.play_next:
                    Application.addToQueue(this, selectedItems, true);
                    break;
                case R.id.delete:
                    // Deletion waits for the confirmation dialog, while the action mode closes
                    // straight away.
                    confirmDeleteSongs(selectedItems);
                    break;
                default:
                    return false;
            }
        }
        mode.finish();
        actionMode = null;
        return true;
    }
    /* End Action Mode Callbacks */

    /* RecyclerItemListener Callbacks */
    @Override
    public void onDragTouched(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        // Drags start only from here, because isLongPressDragEnabled returns false.
        if (itemTouchHelper != null)
            itemTouchHelper.startDrag(holder);
    }

    public class DragCallback extends ItemTouchHelper.Callback {

        /**
         * Long-press is left to multi-select (onItemLongClicked); dragging starts only through
         * onDragTouched from the row's own handle.
         */
        public boolean isLongPressDragEnabled() {
            return false;
        }

        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Drag is allowed in all four directions so grid cells can move sideways as well as up
            // and down; no swipe directions are given, so rows cannot be swiped away.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Adapter positions are read at call time, so they reflect any moves already made
            // during the same drag.
            int dragFrom = viewHolder.getAdapterPosition();
            int dragTo = target.getAdapterPosition();
            // The event is broadcast, the queue position pointed at the current song again and the
            // queue saved only when the adapter reports an actual move, so repeated callbacks over
            // the same position cost nothing.
            if (queueAdapter.moveTo(dragFrom, dragTo)) {
                Application.broadcastQueueChanged(QueueActivity.this);
                Application.updateQueueIndex();
            }
            // Returning true tells the helper the move was accepted, even when moveTo reported no
            // change.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }
    }

    @Override
    public void onMenuClicked(RecyclerView.Adapter adapter, View view, int position) {
        // If the adapter returns no song for the position, no dialog is shown.
        Song item = queueAdapter.getItem(position);
        if (item != null) {

            // The dialog reports a tap as an index into this array, so QueueItemDialogListener's
            // handling depends on this order; the third label changes with favourite status but
            // keeps its slot.
            CharSequence[] options = new CharSequence[]{
                    "Add To Queue",
                    "Add To Playlist",
                    Application.favorites.indexOf(item.path) == -1 ? "Add To Favorites" : "Remove From Favorites",
                    "Play Next",
                    "Go to Artist",
                    "Go to Album",
                    "Cut",
                    "Edit",
                    "Details",
                    "Share",
                    "Delete From Queue"
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(options, new QueueItemDialogListener(this, item, position));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onItemClicked(RecyclerView.Adapter adapter, View view, int position) {
        // The tapped position is passed together with the adapter's current playlist, so playback
        // follows the order shown on screen, including any sort.
        if (queueAdapter.isMultiSelect()) {
            updateSelection(position);
        } else {

            Application.playSongs(this, 1L,
                    position,
                    queueAdapter.getPlaylist());
        }
    }

    @Override
    public boolean onItemLongClicked(RecyclerView.Adapter adapter, View view, int position) {
        // Only the first long press opens the action mode and selects that row; while multi-select
        // is on it returns false and changes nothing.
        boolean toReturn = true;
        if (!queueAdapter.isMultiSelect()) {
            // The mode is started before multi-select is switched on, so updateSelection can title
            // the bar through the actionMode field that onPrepareActionMode stores.
            startSupportActionMode(this);
            queueAdapter.setMultiSelect(true);
            updateSelection(position);
        } else {
            toReturn = false;
        }
        return toReturn;
    }

    public void updateLayoutManager() {

        boolean isListView = AdPolicy.isListView(this);

        // Rebuilds only when no manager is set yet or the adapter's listing flag disagrees with
        // the preference. Example: the preference flips to grid while the adapter is still
        // listing, so the adapter is detached, set to non-listing, given the grid manager and
        // reattached.
        if (recyclerView.getLayoutManager() == null ||
                queueAdapter.isListing() != isListView) {

            // The adapter is detached before the manager is swapped and reattached afterwards, so
            // no row views built for the old layout are reused.
            this.recyclerView.setAdapter(null);
            queueAdapter.setListing(isListView);

            if (isListView) {
                this.recyclerView.setLayoutManager(linearLayoutManager);
            } else {
                this.recyclerView.setLayoutManager(gridLayoutManager);
            }

            this.recyclerView.setAdapter(queueAdapter);
        }
    }

    private void initMiniPlayer() {
        miniPlayerLayout = (LinearLayout) findViewById(R.id.layoutPlayerMini);
        // The whole mini player row uses onClick, which closes this screen.
        miniPlayerLayout.setOnClickListener(QueueActivity.this);
        miniPlayer = new MiniPlayerView(QueueActivity.this, miniPlayerLayout);
    }

    private void initAds() {

        adView = (AdView) findViewById(R.id.admob);

        // When ad-free, the view is hidden and no ad request is ever made.
        if (AdPolicy.isAdFree(this)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);

            AdRequest request = new AdRequest.Builder().build();
            adView.setAdListener(new AdLoadListener(this));
            adView.loadAd(request);
        }
    }

    public void confirmDeleteSong(int index, Song song) {

        // The song is removed only if DeleteSongListener is confirmed; both its row index and the
        // Song object are passed on.
        AppUtils.showConfirmDialog(this,
                "Delete From Queue",
                "Are you sure you want to delete this song from Queue ?",
                new DeleteSongListener(this, index, song));
    }

    public void confirmDeleteSongs(ArrayList<Song> items) {

        String message = "";
        // Exactly one song gets the singular wording; any other count gets the plural.
        if (items.size() == 1) {
            message = "Are you sure you want to delete song from Queue ?";
        } else {
            message = "Are you sure you want to delete songs from Queue ?";
        }

        AppUtils.showConfirmDialog(this,
                "Delete From Queue",
                message,
                new DeleteSongsListener(this, items));
    }

    public void startSongTask(int position, Song song) {
        // The position argument is not passed on; the task gets only the song and queue type 1.
        SongAsyncTask asyncTask = new SongAsyncTask(this, 1, new SongTaskListener(this));
        asyncTask.execute(song);
    }

    private void updateSelection(int position) {

        // Goes through the adapter installed on the list, not the field; updateLayoutManager
        // always installs queueAdapter there.
        SelectableAdapter adapter = (SelectableAdapter) recyclerView.getAdapter();
        adapter.toggleSelection(position);

        int checkCount = adapter.getSelectedCount();

        if (actionMode != null) {
            // Title examples: 0 selected gives an empty title, 1 gives "1 song", 3 gives "3
            // songs".
            if (checkCount == 0) {
                actionMode.setTitle("");
            } else {
                actionMode.setTitle(String.format("%d song%s", checkCount, checkCount != 1 ? "s" : ""));
            }
        }
    }

    private void clearQueue() {
        Application.clearQueue(this);
        finish();
    }

    private void playQueueFrom(int position) {

        // The shared state is written before playback starts: queue type 1L, the start index, and
        // a seek of 0 so the song plays from its beginning.
        PlaybackState.queueType = 1L;
        PlaybackState.queuePosition = position;
        PlaybackState.seekPosition = 0;

        Application.startPlayback(this);
    }

    public void updateViewMenuItem() {

        if (viewMenuItem != null) {

            // The item always offers the layout that is not showing: list view offers grid, grid
            // view offers list.
            if (AdPolicy.isListView(this)) {
                viewMenuItem.setTitle("View As Grid");
                viewMenuItem.setIcon(R.mipmap.ic_view_grid);
            } else {
                viewMenuItem.setTitle("View As List");
                viewMenuItem.setIcon(R.mipmap.ic_view_list);
            }
        }
    }

    @Override
    public void registerReceivers() {

        // Registered from onCreate and removed only in onDestroy, so these broadcasts are handled
        // even while the activity is paused; unlisted actions never arrive.
        receiver = new QueueReceiver();
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.ixtatra.intent.exit");
        intentFilter.addAction("com.ixtatra.intent.clear");
        intentFilter.addAction("com.ixtatra.intent.track.edited");
        intentFilter.addAction("com.ixtatra.intent.track.seeked");
        intentFilter.addAction("com.ixtatra.intent.track.progress");
        intentFilter.addAction("com.ixtatra.intent.queue.stopped");
        intentFilter.addAction("com.ixtatra.intent.queue.changed");
        intentFilter.addAction("com.ixtatra.intent.queue.cleared");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterReceivers() {

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class QueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // A null action makes action.equals throw, which the catch at the end absorbs.
                if (intent == null) return;

                final String action = intent.getAction();

                if (action.equals("com.ixtatra.intent.queue.changed")) {

                    // Also fired by this screen's own onMove, so a drag refreshes every row and
                    // the mini player.
                    queueAdapter.notifyDataSetChanged();
                    miniPlayer.update();

                } else if (action.equals("com.ixtatra.intent.queue.stopped")) {

                    // Stopped playback switches the mini player to its paused state and redraws
                    // the rows.
                    miniPlayer.setPlaying(false);
                    queueAdapter.notifyDataSetChanged();

                } else if (action.equals("com.ixtatra.intent.queue.cleared")) {

                    queueAdapter.notifyDataSetChanged();
                    // Clearing the queue, the clear action and the exit action all close this
                    // screen.
                    finish();

                } else if (action.equals("com.ixtatra.intent.track.seeked")) {

                    miniPlayer.update();

                } else if (action.equals("com.ixtatra.intent.track.progress")) {

                    // A missing position or duration extra counts as 0.
                    int position = intent.getIntExtra("position", 0);
                    int duration = intent.getIntExtra("duration", 0);
                    miniPlayer.updateProgress(position, duration);

                } else if (action.equals("com.ixtatra.intent.track.edited")) {

                    // An in-place update needs a non-null item, a tag equal to this class's name,
                    // and an index from 0 to count minus 1. With 5 rows, index 5 or the default -1
                    // falls back to a full refresh. The index is checked but not passed to set.
                    int index = intent.getIntExtra("index", -1);
                    String from = intent.getStringExtra("tag");
                    Song item = (Song) intent.getSerializableExtra("item");

                    if (item != null && from != null && from.equals(tag) &&
                            index >= 0 && index < queueAdapter.getItemCount()) {

                        miniPlayer.update();
                        queueAdapter.set(item);

                    } else {
                        miniPlayer.update();
                        queueAdapter.notifyDataSetChanged();
                    }

                } else if (action.equals("com.ixtatra.intent.clear")) {
                    finish();
                } else if (action.equals("com.ixtatra.intent.exit")) {
                    finish();
                }

            } catch (Exception ex) {
                // Any exception while handling a broadcast is printed and swallowed, so the
                // receiver returns normally.
                ex.printStackTrace();
            }
        }
    }
}
