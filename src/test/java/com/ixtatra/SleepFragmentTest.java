/*
 * Opens the sleep timer from MainActivity's drawer and checks how presets, a custom time and the
 * start button set PlaybackState.sleepEndTime. musicPlaying loads one song, starts it and lists
 * SongService among the running services of the shadow ActivityManager. Start is expected to set a
 * deadline only after that step. While the timer runs, a main-looper tick past the deadline stops
 * playback and returns the button text to START.
 */
package com.ixtatra;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatra.activities.MainActivity;
import com.ixtatra.fragments.sleep.SleepFragment;
import com.ixtatra.presets.Song;
import com.ixtatra.service.SongService;
import com.ixtatra.views.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest extends AppTest {

    private MainActivity activity;

    @Before
    public void openSleepTimer() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        // Drawer position 1 opens the SleepFragment, which the assertion confirms before any test
        // runs.
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SleepFragment);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void musicPlaying() throws Exception {
        song("Alpha", "Ann", "First", "Rock");
        Application.loadLibrary(app);
        Application.playSongs(app, 0, 0, new ArrayList<>(Application.songsByPath.values()));
        runService();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SongService.class);
        // Registers SongService as running in the shadow ActivityManager; the start checks that
        // expect STOP pass only after this step.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
    }

    @Test
    public void presetsSetTheDialAndStartStopsTheTimer() throws Exception {
        activity.findViewById(R.id.set20Button).performClick();
        assertEquals("20", text(R.id.timerText));
        // 20 minutes shows as progress 200, so the dial moves 10 steps per minute.
        assertEquals(200, ((CircularSeekBar) activity.findViewById(R.id.seekBar)).getProgress());

        // With no song service running, start leaves the label at START and sets no deadline.
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("START", text(R.id.startText));
        assertEquals(0, PlaybackState.sleepEndTime);

        musicPlaying();
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("STOP", text(R.id.startText));
        // A range is checked because some milliseconds pass between the click and this read. 20
        // minutes is 1,200,000 ms, so the remaining time must be above 1,140,000 and at most
        // 1,200,000.
        long left = PlaybackState.sleepEndTime - System.currentTimeMillis();
        assertTrue(left > 19 * 60000 && left <= 20 * 60000);
        activity.findViewById(R.id.startButton).performClick();
        assertEquals("START", text(R.id.startText));
        assertEquals(0, PlaybackState.sleepEndTime);
    }

    @Test
    public void customTimeRunsUntilTheMusicStops() throws Exception {
        musicPlaying();
        activity.findViewById(R.id.setXXButton).performClick();
        // The custom dialog takes minutes as text. 15 sets a deadline just under 15 minutes away
        // and switches the button to STOP.
        editText(dialog().getWindow().getDecorView()).setText("15");
        confirm();
        long left = PlaybackState.sleepEndTime - System.currentTimeMillis();
        assertTrue(left > 14 * 60000 && left <= 15 * 60000);
        assertEquals("15", text(R.id.timerText));
        assertEquals("STOP", text(R.id.startText));

        // Moving the deadline into the past and running one second of looper time lets the timer
        // stop the music. The fragment then shows START again.
        PlaybackState.sleepEndTime = System.currentTimeMillis() - 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, PlaybackState.mode);
        assertEquals("START", text(R.id.startText));
    }
}
