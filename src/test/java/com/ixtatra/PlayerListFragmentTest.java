/*
 * Opens MainActivity on the list for album First (TYPE 5, NAME First) over a library with Bravo
 * and Alpha in First and Charlie in Second. It then checks the PlayerListFragment in
 * R.id.container: header, play, sort, grid view, search, multi-select, per-song options, deletion
 * and reload after a tag edit. The helpers look up the fragment and a laid-out RecyclerView again
 * on each call, so they still work after the fragment is replaced or the list reloads. Options are
 * picked by index, so the label order asserted in the options test fixes what each pick number
 * means.
 */
package com.ixtatra;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixtatra.activities.MainActivity;
import com.ixtatra.adapter.AdapterQueue;
import com.ixtatra.fragments.player.PlayerListFragment;
import com.ixtatra.fragments.player.QueryListener;
import com.ixtatra.options.SongOptions;
import com.ixtatra.presets.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerListFragmentTest extends AppTest {

    private ActivityController<MainActivity> controller;
    private File bravo;

    @Before
    public void openAlbum() throws Exception {
        // The returned File is kept so the delete test can check that the song file itself is
        // gone.
        bravo = song("Bravo", "Bob", "First", "Rock");
        song("Alpha", "Ann", "First", "Rock");
        song("Charlie", "Ann", "Second", "Pop");
        Application.loadLibrary(app);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("TYPE", 5).putExtra("NAME", "First")).setup();
        // Drains posted work so the list is loaded before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayerListFragment screen() {
        return (PlayerListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        // laidOut runs on every call so view holders exist for findViewHolderForAdapterPosition.
        return laidOut((RecyclerView) screen().getView().findViewById(R.id.itemList));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Song song : ((AdapterQueue) list().getAdapter()).getPlaylist())
            titles.add(song.title);
        return titles;
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /**
     * Opens the options dialog of the row at the given adapter position and returns its entry
     * labels. The dialog stays open, so a following pick chooses from it.
     */
    private List<Object> menu(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutMenu).performClick();
        ListAdapter entries = dialog().getListView().getAdapter();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++)
            labels.add(entries.getItem(i).toString());
        return labels;
    }

    @Test
    public void albumListShowsItsSongsAndPlaysThem() {
        // Alpha comes before Bravo although Bravo was added first. Charlie is left out because its
        // album is Second.
        assertEquals(List.of("Alpha", "Bravo"), titles());
        assertEquals("First", text(R.id.albumName));
        assertEquals("Duration: 0:02", text(R.id.albumDetails));
        assertEquals("2 songs", text(R.id.songLength));

        screen().getView().findViewById(R.id.playButton).performClick();
        runService();
        assertEquals("Alpha", PlaybackState.queueSong.title);
        assertEquals(2, PlaybackState.queueList.size());
    }

    @Test
    public void sortViewAndSearchChangeTheList() throws Exception {
        shadowOf(controller.get()).clickMenuItem(R.id.playerlist_sort_ztoa);
        assertEquals(List.of("Bravo", "Alpha"), titles());

        shadowOf(controller.get()).clickMenuItem(R.id.playerlist_view);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);

        // Only Alpha is expected because the search stays within album First; Charlie is also by
        // Ann but is in Second. waitFor is used because the item count changes after the call
        // returns.
        new QueryListener(screen()).onQueryTextChange("ann");
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        assertEquals(List.of("Alpha"), titles());
    }

    @Test
    public void selectionActionsWorkOnTheSelectedSongs() throws Exception {
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        // actionMode is private, so reflection reads it to pass the live mode to
        // onActionItemClicked.
        java.lang.reflect.Field mode = PlayerListFragment.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        screen().onActionItemClicked((ActionMode) mode.get(screen()), new RoboMenuItem(R.id.add_to_queue));
        // The long press selected Alpha and the tap added Bravo, so both are queued and
        // multi-select then ends.
        assertEquals(2, PlaybackState.queueList.size());
        assertFalse(((AdapterQueue) list().getAdapter()).isMultiSelect());
    }

    @Test
    public void optionsFollowTheListTypeAndDeleteRemovesTheFile() {
        // Row 1 is Bravo by Bob. Go to Artist at index 4 starts an activity for Bob, and Edit at
        // index 6 passes the fragment's tag.
        assertEquals(List.of("Add To Queue", "Add To Playlist", "Add To Favorites", "Play Next", "Go to Artist", "Cut",
                "Edit", "Details", "Share", "Delete"), menu(1));
        pick(4);
        Intent artist = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("Bob", artist.getStringExtra("NAME"));
        menu(1);
        pick(6);
        assertEquals("PlayerListFragment", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("tag"));

        menu(1);
        // Index 9 is Delete. After confirming, the file, the library entry, the MediaStore row and
        // the list row are all gone, and the count reads 1 song.
        pick(9);
        confirm();
        assertFalse(bravo.exists());
        assertEquals(List.of("Alpha"), titles());
        assertNull(Application.songsByPath.get(bravo.getAbsolutePath()));
        assertEquals(0, app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{bravo.getAbsolutePath()}, null).getCount());
        assertEquals("1 song", text(R.id.songLength));
    }

    @Test
    public void aSongDeletedWhileSearchingStaysOutOfTheList() throws Exception {
        // Bravo is deleted while the list is filtered down to it. Clearing the query must then
        // rebuild from the updated library so Bravo does not come back.
        new QueryListener(screen()).onQueryTextChange("bob");
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        menu(0);
        pick(9);
        confirm();
        new QueryListener(screen()).onQueryTextChange("");
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        assertEquals(List.of("Alpha"), titles());
        assertEquals("1 song", text(R.id.songLength));
    }

    @Test
    public void anEditedTrackReloadsTheListInTheChosenOrder() {
        shadowOf(controller.get()).clickMenuItem(R.id.playerlist_sort_ztoa);
        // Bravo leaves album First and Charlie joins it. The track.edited broadcast reloads the
        // list, and the z-to-a order chosen earlier puts Charlie before Alpha.
        library("Bravo").album = "Other";
        library("Charlie").album = "First";
        app.sendBroadcast(new Intent("com.ixtatra.intent.track.edited"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Charlie", "Alpha"), titles());
    }

    @Test
    public void goToArtistOpensThatArtistsList() {
        SongOptions.run(controller.get(), 5, library("Alpha"), "QueueActivity", 0);
        // The started intent is delivered back with newIntent, so the same activity switches to
        // Ann's list, which holds Alpha and Charlie from both albums.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Alpha", "Charlie"), titles());
        assertEquals("Ann", text(R.id.albumName));

        // Back returns to the album list. Exactly one track.edited receiver stays registered, so
        // swapping the fragment and coming back adds no duplicate.
        controller.get().onBackPressed();
        assertEquals(List.of("Alpha", "Bravo"), titles());
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction("com.ixtatra.intent.track.edited")).count());
    }
}
