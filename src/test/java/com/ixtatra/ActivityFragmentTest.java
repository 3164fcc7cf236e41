/*
 * Robolectric tests of the activity screen that MainActivity opens, whose three pages list recent
 * songs, most-played songs with their counts, and favourites. The shared setup builds a three-song
 * library, plays Alpha, goes next to Bravo and back to Alpha, marks Charlie as a favourite and
 * then starts the activity. The recent list therefore starts as Alpha then Bravo, and the play
 * counts as Alpha 2 and Bravo 1. The tests cover sorting, searching, the list and grid toggle,
 * resetting counts and playing the library.
 */
package com.ixtatra;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixtatra.activities.MainActivity;
import com.ixtatra.adapter.AdapterQueue;
import com.ixtatra.fragments.activity.ActivityFragment;
import com.ixtatra.fragments.activity.ActivitySearchListener;
import com.ixtatra.fragments.activity.pages.ActivityPageFragment;
import com.ixtatra.presets.FavouriteStore;
import com.ixtatra.presets.PlayCountUtils;
import com.ixtatra.presets.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest extends AppTest {

    private MainActivity activity;
    private ActivityFragment screen;

    @Before
    public void playAndOpen() throws Exception {
        song("Alpha", "Ann", "First", "Rock");
        song("Bravo", "Bob", "First", "Rock");
        song("Charlie", "Cid", "Second", "Pop");
        Application.loadLibrary(app);
        ArrayList<Song> songs = Application.getAllSongs();
        Application.playSongs(app, 0, 0, songs);
        runService();
        Application.next(app);
        runService();
        Application.previous(app);
        runService();
        // Index 2 is Charlie, the only song not yet played.
        FavouriteStore.toggle(songs.get(2));

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the activity's pending main-thread work finish before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        screen = (ActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list(ActivityPageFragment page) {
        // Rows exist only once laid out, which findViewHolderForAdapterPosition relies on below.
        return laidOut((RecyclerView) page.getView());
    }

    private List<String> titles(ActivityPageFragment page) {
        List<String> titles = new ArrayList<>();
        for (Song song : ((AdapterQueue) list(page).getAdapter()).getPlaylist())
            titles.add(song.title);
        return titles;
    }

    private void showTab(int tab) {
        ((ViewPager) screen.getView().findViewById(R.id.vpPager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowRecentMostPlayedAndFavourites() {
        assertEquals(List.of("Alpha", "Bravo"), titles(screen.page0Fragment));
        assertEquals(List.of("Alpha", "Bravo"), titles(screen.page1Fragment));
        RecyclerView counts = list(screen.page1Fragment);
        // Alpha was played twice in setup, Bravo once.
        assertEquals("2 times", ((TextView) counts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textDesc)).getText());
        assertEquals("Once", ((TextView) counts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textDesc)).getText());
        assertEquals(List.of("Charlie"), titles(screen.page2Fragment));

        // Row 1 of the recent page is Bravo; clicking it queues a service start that runService
        // delivers.
        list(screen.page0Fragment).findViewHolderForAdapterPosition(1).itemView.performClick();
        runService();
        assertEquals("Bravo", PlaybackState.queueSong.title);
    }

    @Test
    public void sortsAndSearchActOnTheVisibleTab() throws Exception {
        // The Z to A sort changes only the visible recent page; the most-played page keeps its own
        // order.
        shadowOf(activity).clickMenuItem(R.id.activity_sort_ztoa);
        assertEquals(List.of("Bravo", "Alpha"), titles(screen.page0Fragment));
        assertEquals(List.of("Alpha", "Bravo"), titles(screen.page1Fragment));
        // A refresh with lastRefresh cleared must keep the Z to A order.
        PlaybackState.lastRefresh = 0;
        screen.onRefresh();
        assertEquals(List.of("Bravo", "Alpha"), titles(screen.page0Fragment));

        showTab(1);
        // Searching "bob" on tab 1 keeps only Bravo there, while the recent page is left
        // unfiltered.
        new ActivitySearchListener(screen).onQueryTextChange("bob");
        // waitFor polls because the filtered list arrives later than the call.
        waitFor(() -> list(screen.page1Fragment).getAdapter().getItemCount() == 1);
        assertEquals(List.of("Bravo"), titles(screen.page1Fragment));
        assertEquals(List.of("Bravo", "Alpha"), titles(screen.page0Fragment));

        // Opens Bravo's row menu and picks entry 8 and then confirms. After the search is cleared
        // only Alpha remains, so that entry took Bravo off the most-played list.
        list(screen.page1Fragment).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutMenu).performClick();
        pick(8);
        confirm();
        new ActivitySearchListener(screen).onQueryTextChange("");
        waitFor(() -> list(screen.page1Fragment).getAdapter().getItemCount() == 1);
        assertEquals(List.of("Alpha"), titles(screen.page1Fragment));
    }

    @Test
    public void viewToggleSwitchesListAndGridAndItsIcon() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("View As Grid", toolbar.getMenu().findItem(R.id.activity_view).getTitle());
        shadowOf(activity).clickMenuItem(R.id.activity_view);
        // The toggle turns the stored list view off, so the page switches to a grid and the menu
        // title flips.
        assertFalse(AdPolicy.isActivityView(activity));
        assertTrue(list(screen.page0Fragment).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("View As List", toolbar.getMenu().findItem(R.id.activity_view).getTitle());
    }

    @Test
    public void resetPlayCountIsOfferedOnTheSecondTabAndEmptiesIt() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The reset entry is hidden on the recent tab and shown only on tab 1.
        assertFalse(toolbar.getMenu().findItem(R.id.activity_reset_count).isVisible());
        showTab(1);
        assertTrue(toolbar.getMenu().findItem(R.id.activity_reset_count).isVisible());
        shadowOf(activity).clickMenuItem(R.id.activity_reset_count);
        assertTrue(PlayCountUtils.getSongs().isEmpty());
        assertTrue(titles(screen.page1Fragment).isEmpty());
    }

    @Test
    public void playSongsPlaysTheLibrary() {
        // With the queue emptied, the menu's play action queues all three library songs and starts
        // at Alpha.
        PlaybackState.queueList.clear();
        shadowOf(activity).clickMenuItem(R.id.activity_play_songs);
        runService();
        assertEquals(3, PlaybackState.queueList.size());
        assertEquals("Alpha", PlaybackState.queueSong.title);
    }
}
