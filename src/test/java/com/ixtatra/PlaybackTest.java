/*
 * Drives playback through the static PlaybackState with a two-song library, One by Ann and Two by
 * Bob. It covers starting a queue, moving on when a track ends, notification and media-button
 * actions, queue persistence and the sleep deadline. Each step that starts or controls playback is
 * followed by runService, so the service handles it before PlaybackState is read. broadcasts()
 * drains the recorded intents, so each check sees only what happened since the previous drain.
 */
package com.ixtatra;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixtatra.presets.PlayCountUtils;
import com.ixtatra.presets.QueueStore;
import com.ixtatra.presets.RecentStore;
import com.ixtatra.presets.Song;
import com.ixtatra.receiver.NotificationBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTest {

    private ArrayList<Song> songs;

    @Before
    public void setUpQueue() throws Exception {
        song("One", "Ann", "First", "Rock");
        song("Two", "Bob", "First", "Rock");
        Application.loadLibrary(app);
        songs = Application.getAllSongs();
    }

    /**
     * Returns the actions of every broadcast recorded so far and clears the record, so the next
     * call sees only newer broadcasts.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            actions.add(intent.getAction());
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    private void send(Intent intent) {
        // Calls the receiver directly, as a notification button would, then runs the service so
        // the forwarded command takes effect before the caller asserts.
        new NotificationBroadcast().onReceive(app, intent);
        runService();
    }

    @Test
    public void playsTheQueueAndMovesOnWhenASongEnds() {
        Application.playSongs(app, 0, 0, songs);
        runService();
        assertEquals(1, PlaybackState.mode);
        assertEquals("One", PlaybackState.queueSong.title);
        assertTrue(broadcasts().containsAll(List.of("com.ixtatra.intent.queue.changed", "com.ixtatra.intent.track.changed")));

        // One second of looper time is enough for the first track to end. After it, the queue is
        // at song Two, still in mode 1, and the recent and play-count stores are updated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(broadcasts().contains("com.ixtatra.intent.track.progress"));
        assertEquals(1, PlaybackState.queuePosition);
        assertEquals("Two", PlaybackState.queueSong.title);
        assertEquals(1, PlaybackState.mode);

        assertEquals("Two", RecentStore.getSongs().get(0).title);
        assertEquals(2, PlayCountUtils.getSongs().size());
        assertEquals(1, PlayCountUtils.getSongs().get(0).songCount);
    }

    @Test
    public void notificationActionsAndMediaButtonsDriveThePlayer() {
        Application.playSongs(app, 0, 0, songs);
        runService();
        send(new Intent("com.ixtatra.audioplayer.pause"));
        assertEquals(2, PlaybackState.mode);
        send(new Intent("com.ixtatra.audioplayer.play"));
        assertEquals(1, PlaybackState.mode);
        send(new Intent("com.ixtatra.audioplayer.next"));
        assertEquals("Two", PlaybackState.queueSong.title);
        send(new Intent("com.ixtatra.audioplayer.previous"));
        assertEquals("One", PlaybackState.queueSong.title);
        // One has been started twice, at the start and again after previous, and the first
        // play-count entry is expected to show 2.
        assertEquals(2, PlayCountUtils.getSongs().get(0).songCount);

        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals(1, PlaybackState.mode);
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals(2, PlaybackState.mode);

        // Drained here so the check after delete sees only the broadcasts the delete caused.
        broadcasts();
        send(new Intent("com.ixtatra.audioplayer.delete"));
        assertEquals(0, PlaybackState.mode);
        assertTrue(broadcasts().contains("com.ixtatra.intent.queue.stopped"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void queueAndPositionSurviveARestart() {
        Application.playSongs(app, 0, 1, songs);
        // The in-memory queue is wiped and then restored with no service step in between. This
        // shows playSongs already stored both songs and the start position 1.
        PlaybackState.queueList.clear();
        PlaybackState.queuePosition = 0;
        QueueStore.restore();
        assertEquals(2, PlaybackState.queueList.size());
        assertEquals(1, PlaybackState.queuePosition);
        assertEquals("Two", PlaybackState.queueSong.title);
    }

    @Test
    public void aPassedSleepTimeStopsPlayback() {
        Application.playSongs(app, 0, 0, songs);
        runService();
        broadcasts();
        // A deadline one millisecond in the past makes the next looper tick stop playback, reset
        // sleepEndTime to 0 and broadcast STOP_TIMER.
        PlaybackState.sleepEndTime = System.currentTimeMillis() - 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, PlaybackState.mode);
        assertEquals(0, PlaybackState.sleepEndTime);
        Intent stop = null;
        // Keeps the last STOP_TIMER intent. If none was sent, stop stays null and the extra lookup
        // below fails the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("STOP_TIMER".equals(intent.getAction()))
                stop = intent;
        assertEquals("1", stop.getStringExtra("STOP"));
    }
}
