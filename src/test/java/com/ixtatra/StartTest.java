/*
 * Runs one end-to-end pass over the app's start: the first service started, the library built from
 * two songs, the main screen and its drawer, then playback shown in the mini player and a click
 * that opens the queue. The application and the song, library and runService helpers are inherited
 * from AppTest.
 */
package com.ixtatra;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatra.activities.MainActivity;
import com.ixtatra.activities.player.QueueActivity;
import com.ixtatra.fragments.activity.ActivityFragment;
import com.ixtatra.service.IxtatraCloudService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void startReadsTheLibraryAndOpensTheActivityScreen() throws Exception {
        // getNextStartedService removes the start it returns, so this checks the earliest start
        // still queued, which nothing in this test body made.
        assertEquals(IxtatraCloudService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        song("One", "Ann", "First", "Rock");
        song("Two", "Ann", "Second", "Pop");
        Application.loadLibrary(app);

        assertEquals(2, Application.songsByPath.size());
        // Both songs name the artist "Ann", so her count is 2, while each album and genre holds
        // one song.
        assertEquals(2, Application.artists.get("Ann").songCount);
        assertEquals(1, Application.albums.get("First").songCount);
        assertEquals(1, Application.genres.get("Pop").songCount);
        assertEquals("Rock", library("One").genre);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen instanceof ActivityFragment);
        assertEquals(2, ((ListView) activity.findViewById(R.id.drawerList)).getAdapter().getCount());

        // With 1 as the last int, the song started is "Two", as the mini title shows once
        // runService has run.
        Application.playSongs(app, 0, 1, Application.getAllSongs());
        runService();
        assertEquals("Two", ((TextView) activity.findViewById(R.id.miniTitle)).getText().toString());
        activity.findViewById(R.id.layoutPlayerMini).performClick();
        assertEquals(QueueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
