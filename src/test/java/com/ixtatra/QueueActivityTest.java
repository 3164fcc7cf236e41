/*
 * Tests QueueActivity over a three-song queue whose order and position live in the static
 * PlaybackState. It covers row rendering, tap to play, sorts, dragging, search, list and grid
 * view, multi-select deletion, the activity menu and the per-row options menu. Setup gives the
 * songs distinct dates and durations, starts the queue at index 0, runs the service and opens the
 * activity. Tests act on views, or call listeners and callbacks directly, then read PlaybackState,
 * QueueStore or the MediaStore provider. Row options are chosen by index from 0 to 10, so the
 * tests rely on that entry order.
 */
package com.ixtatra;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtatra.activities.MainActivity;
import com.ixtatra.activities.player.QueueActivity;
import com.ixtatra.activities.player.QueueSearchListener;
import com.ixtatra.activities.tags.TagsActivity;
import com.ixtatra.presets.QueueStore;
import com.ixtatra.presets.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest extends AppTest {

    private QueueActivity activity;
    private RecyclerView list;

    @Before
    public void openQueue() throws Exception {
        song("Bravo", "Bob", "First", "Rock");
        song("Alpha", "Ann", "First", "Rock");
        song("Charlie", "Cid", "Second", "Pop");
        Application.loadLibrary(app);
        ArrayList<Song> songs = Application.getAllSongs();
        // distinct dates and durations for the sorts: Alpha 3/20, Bravo 1/30, Charlie 2/10
        int[][] values = {{3, 20}, {1, 30}, {2, 10}};
        for (int i = 0; i < 3; i++) {
            songs.get(i).date = values[i][0];
            songs.get(i).duration = values[i][1];
        }
        // Start index 0 makes Alpha the playing song, which the bold-row and sort checks rely on.
        Application.playSongs(app, 1L, 0, songs);
        runService();
        activity = Robolectric.buildActivity(QueueActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.itemList);
        layout();
    }

    /**
     * Lays out the list so rows exist for findViewHolderForAdapterPosition. It is called again
     * after each change that alters the rows.
     */
    private void layout() {
        laidOut(list);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.textTitle)).getText().toString();
    }

    private List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (Song song : PlaybackState.queueList)
            titles.add(song.title);
        return titles;
    }

    @Test
    public void rowsShowTheQueueAndATapPlaysFromIt() {
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Alpha", title(0));
        assertEquals("Ann", ((TextView) row(0).findViewById(R.id.textDesc)).getText().toString());
        // Only the playing row gets a bold typeface; the other rows keep none, so getTypeface
        // returns null.
        assertEquals(Typeface.BOLD, ((TextView) row(0).findViewById(R.id.textTitle)).getTypeface().getStyle());
        assertEquals(null, ((TextView) row(1).findViewById(R.id.textTitle)).getTypeface());

        // Tapping row 2 plays from that point, so the position becomes 2 and Charlie becomes the
        // playing song.
        row(2).performClick();
        runService();
        assertEquals("Charlie", PlaybackState.queueSong.title);
        assertEquals(2, PlaybackState.queuePosition);
    }

    @Test
    public void sortsReorderTheQueueAndKeepThePlayingSong() {
        Object[][] sorts = {
                {R.id.queue_sort_ztoa, List.of("Charlie", "Bravo", "Alpha")},
                {R.id.queue_sort_atoz, List.of("Alpha", "Bravo", "Charlie")},
                {R.id.queue_sort_date_lastest, List.of("Alpha", "Charlie", "Bravo")},
                {R.id.queue_sort_date_earliest, List.of("Bravo", "Charlie", "Alpha")},
                {R.id.queue_sort_duration_largest, List.of("Bravo", "Alpha", "Charlie")},
                {R.id.queue_sort_duration_smallest, List.of("Charlie", "Alpha", "Bravo")}};
        for (Object[] sort : sorts) {
            // The position is reset to -1 before each sort, so a correct index afterwards shows
            // the sort finds the playing song again rather than keeping the old index. For
            // example, latest date orders dates 3, 2, 1, giving Alpha, Charlie, Bravo and position
            // 0. Largest duration orders 30, 20, 10, giving Bravo, Alpha, Charlie and position 1.
            PlaybackState.queuePosition = -1;
            shadowOf(activity).clickMenuItem((Integer) sort[0]);
            assertEquals(sort[1], queueTitles());
            assertEquals(((List<?>) sort[1]).indexOf("Alpha"), PlaybackState.queuePosition);
        }
    }

    @Test
    public void draggingARowMovesItAndSavesTheQueue() {
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // Moving row 0 onto row 1 swaps Alpha and Bravo, and the playing position follows Alpha to
        // 1. The restore below shows the change was saved and not only held in memory.
        activity.new DragCallback().onMove(list, first, second);
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), queueTitles());
        assertEquals(1, PlaybackState.queuePosition);
        QueueStore.restore();
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), queueTitles());
        assertEquals(1, PlaybackState.queuePosition);
    }

    @Test
    public void searchFiltersByTitleOrArtist() throws Exception {
        // "ci" is in no title but matches the artist Cid, so search covers artists and ignores
        // case.
        new QueueSearchListener(activity).onQueryTextChange("ci");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Charlie", title(0));
    }

    @Test
    public void aRemovalKeepsTheSearchApplied() throws Exception {
        // "r" matches only Bravo and Charlie. Removing row 0, which is Bravo, must keep the filter
        // applied, so only Charlie is shown rather than the full queue.
        new QueueSearchListener(activity).onQueryTextChange("r");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout();
        itemMenu(0, 10);
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Charlie", title(0));
    }

    @Test
    public void viewSwitchesBetweenListAndGridAndIsRemembered() {
        shadowOf(activity).clickMenuItem(R.id.queue_view);
        // The choice is kept through AdPolicy, so a second activity also opens in grid view.
        assertFalse(AdPolicy.isListView(activity));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        QueueActivity again = Robolectric.buildActivity(QueueActivity.class).setup().get();
        assertTrue(((RecyclerView) again.findViewById(R.id.itemList)).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void longPressSelectsRowsAndDeleteRemovesThem() throws Exception {
        // The long press starts selection on Bravo and the tap adds Charlie, so the action mode
        // title reads 2 songs. Deleting them through the private actionMode leaves only Alpha.
        row(1).performLongClick();
        layout();
        row(2).performClick();
        Field mode = QueueActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        assertEquals("2 songs", ((ActionMode) mode.get(activity)).getTitle());
        activity.onActionItemClicked((ActionMode) mode.get(activity), new RoboMenuItem(R.id.delete));
        confirm();
        assertEquals(List.of("Alpha"), queueTitles());
        layout();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void menuPlaysSavesClearsSharesAndExits() {
        // pick(0) takes the first dialog entry, and the name Mix is then typed. The new playlist
        // is read back as playlist 1, holding all three queued songs.
        shadowOf(activity).clickMenuItem(R.id.queue_saveas_playlist);
        pick(0);
        editText(dialog().getWindow().getDecorView()).setText("Mix");
        confirm();
        assertEquals(3, app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", 1),
                null, null, null, null).getCount());
        // Row option 1 adds Alpha to a playlist, and pick(1) takes the second entry, the playlist
        // just made. The largest play order read back is expected to be 3.
        itemMenu(0, 1);
        pick(1);
        Cursor members = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", 1),
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        members.moveToLast();
        assertEquals(3, members.getInt(0));

        // The position is set to 2 first, so the check shows that play songs starts from the top,
        // Alpha, and not from the current position.
        PlaybackState.queuePosition = 2;
        shadowOf(activity).clickMenuItem(R.id.queue_play_songs);
        runService();
        assertEquals("Alpha", PlaybackState.queueSong.title);

        shadowOf(activity).clickMenuItem(R.id.queue_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Clearing empties the queue and finishes this activity, so exit is tried on a second
        // activity.
        shadowOf(activity).clickMenuItem(R.id.queue_clear);
        assertTrue(activity.isFinishing());
        assertTrue(PlaybackState.queueList.isEmpty());

        QueueActivity other = Robolectric.buildActivity(QueueActivity.class).setup().get();
        shadowOf(other).clickMenuItem(R.id.queue_exit);
        assertTrue(other.isFinishing());
        // exit must be the last broadcast sent, and once the service runs it stops itself.
        assertEquals("com.ixtatra.intent.exit", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        runService();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Opens the options dialog of a row and picks the entry at the given index.
     */
    private void itemMenu(int position, int entry) {
        row(position).findViewById(R.id.layoutMenu).performClick();
        pick(entry);
    }

    @Test
    public void itemMenuEntriesDoTheirWork() {
        // Option 0 appends Bravo, so the queue grows to 4. Option 3 on Charlie places a copy at
        // index 1, growing it to 5. Option 10 then removes Alpha, leaving the 4 songs the final
        // checks expect.
        itemMenu(1, 0);
        assertEquals("Bravo", PlaybackState.queueList.get(3).title);
        itemMenu(1, 1);
        assertEquals("New Playlist", dialog().getListView().getAdapter().getItem(0));
        itemMenu(1, 2);
        assertTrue(Application.favorites.contains(PlaybackState.queueList.get(1).path));
        itemMenu(2, 3);
        assertEquals("Charlie", PlaybackState.queueList.get(1).title);

        // Options 4 to 9 lead to: an artist list (TYPE 6, NAME Ann), a list named First, an
        // ACTION_EDIT intent, TagsActivity with this activity's tag, index 0 and the song, a
        // details dialog, and a share chooser.
        itemMenu(0, 4);
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(6, artist.getIntExtra("TYPE", 0));
        assertEquals("Ann", artist.getStringExtra("NAME"));
        itemMenu(0, 5);
        assertEquals("First", shadowOf(activity).getNextStartedActivity().getStringExtra("NAME"));
        itemMenu(0, 6);
        assertEquals(Intent.ACTION_EDIT, shadowOf(activity).getNextStartedActivity().getAction());
        itemMenu(0, 7);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("QueueActivity", edit.getStringExtra("tag"));
        assertEquals(0, edit.getIntExtra("index", -1));
        assertEquals("Alpha", ((Song) edit.getSerializableExtra("item")).title);
        itemMenu(0, 8);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Artist: Ann"));
        itemMenu(0, 9);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        itemMenu(0, 10);
        confirm();
        assertEquals(4, PlaybackState.queueList.size());
        assertFalse(queueTitles().contains("Alpha"));
    }

    @Test
    public void bannerHidesWhenNoAdComes() {
        // With no ad delivered in the test, the banner view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.admob).getVisibility());
    }
}
