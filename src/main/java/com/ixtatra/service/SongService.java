/*
 * Drives playback from intents: onStartCommand maps each action to a method working on
 * PlaybackState's shared queue, position, seek position and mode (0 stopped, 1 playing, 2 paused).
 * playCurrent is the only place a MediaPlayer is created. It releases the old one first. After a
 * successful start it saves the queue, records the song in the recent and play-count stores,
 * refreshes the foreground notification and broadcasts. A ticker posted in onCreate and removed in
 * onDestroy runs every second on the main thread. Completion moves on to the next song or stops at
 * the queue's end.
 */
package com.ixtatra.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixtatra.Application;
import com.ixtatra.PlaybackState;
import com.ixtatra.presets.PlayCountUtils;
import com.ixtatra.presets.RecentStore;
import com.ixtatra.presets.Song;
import com.ixtatra.receiver.NotificationBroadcast;

/**
 * Plays PlaybackState's queue with a MediaPlayer, tells the screens through broadcasts, shows the
 * playback notification and stops when the sleep timer's end time has passed.
 */
public class SongService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String TAG = SongService.class.getSimpleName();

    /**
     * Actions read by onStartCommand. The notification buttons send other action strings, to
     * NotificationBroadcast.
     */
    public static final String PLAY = "com.ixtatra.service.play";
    public static final String PAUSE = "com.ixtatra.service.pause";
    public static final String RESUME = "com.ixtatra.service.resume";
    public static final String TOGGLE = "com.ixtatra.service.toggle";
    public static final String NEXT = "com.ixtatra.service.next";
    public static final String PREVIOUS = "com.ixtatra.service.previous";
    public static final String STOP = "com.ixtatra.service.stop";
    public static final String DELETE = "com.ixtatra.service.delete";

    /**
     * One fixed id, so every showNotification call replaces the same foreground notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer player;
    /**
     * Created in onCreate on the service's main thread, so ticker runs there as well.
     */
    private final Handler handler = new Handler();

    /** Once a second: reports progress while playing and checks the sleep timer. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A sleepEndTime of 0 means no timer. It is reset to 0 once passed, so the stop and
            // the broadcast fire once.
            if (PlaybackState.sleepEndTime > 0 && System.currentTimeMillis() >= PlaybackState.sleepEndTime) {
                PlaybackState.sleepEndTime = 0;
                stopPlayback();
                sendBroadcast(new Intent("STOP_TIMER").putExtra("STOP", "1"));
            }
            // Progress is sent only while playing; when paused, the position stored by pause
            // stays.
            if (PlaybackState.mode == 1 && player != null) {
                PlaybackState.seekPosition = player.getCurrentPosition();
                sendBroadcast(new Intent("com.ixtatra.intent.track.progress")
                        .putExtra("position", PlaybackState.seekPosition)
                        .putExtra("duration", player.getDuration()));
            }
            // Reposts itself, so it keeps ticking until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(ticker);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so nothing happens.
        String action = intent == null ? null : intent.getAction();
        if (PLAY.equals(action)) {
            playCurrent();
        } else if (PAUSE.equals(action)) {
            pause();
        } else if (RESUME.equals(action)) {
            resume();
        } else if (TOGGLE.equals(action)) {
            // In mode 0 (stopped), TOGGLE starts the current song from seekPosition.
            if (PlaybackState.mode == 1)
                pause();
            else if (PlaybackState.mode == 2)
                resume();
            else
                playCurrent();
        } else if (NEXT.equals(action)) {
            skip(1);
        } else if (PREVIOUS.equals(action)) {
            skip(-1);
        } else if (STOP.equals(action)) {
            stopPlayback();
        } else if (DELETE.equals(action)) {
            stopPlayback();
            // Unlike STOP, DELETE also ends the service.
            stopSelf();
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ticker);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // For example, at position 1 of 3 songs, 2 < 3, so skip(1) plays index 2; at position 2
        // playback stops instead.
        if (PlaybackState.queuePosition + 1 < PlaybackState.queueList.size()) {
            skip(1);
        } else {
            stopPlayback();
            // Cleared after stopPlayback, which stores the player's position, so the next play
            // starts from the beginning.
            PlaybackState.seekPosition = 0;
        }
    }

    /** Plays the queue's song at queuePosition from seekPosition. */
    private void playCurrent() {
        // Releasing first keeps at most one player alive.
        releasePlayer();
        // An out-of-range position, such as any position in an empty queue, stops instead of
        // playing.
        if (PlaybackState.queuePosition < 0 || PlaybackState.queuePosition >= PlaybackState.queueList.size()) {
            stopPlayback();
            return;
        }
        Song song = PlaybackState.queueList.get(PlaybackState.queuePosition);
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(song.path);
            // prepare() loads synchronously, so seekTo and start act on a ready player.
            player.prepare();
            player.seekTo(PlaybackState.seekPosition);
            player.start();
        } catch (Exception ex) {
            // A failed load ends in mode 0, with no store, notification or broadcast updated.
            Log.e(TAG, "Unable to play " + song.path, ex);
            stopPlayback();
            return;
        }
        // State changes only after start succeeds; queueSong must be set before showNotification,
        // which reads it.
        PlaybackState.mode = 1;
        PlaybackState.queueSong = song;
        Application.saveQueue();
        RecentStore.add(song);
        PlayCountUtils.increment(song);
        showNotification();
        sendBroadcast(new Intent("com.ixtatra.intent.track.changed"));
        Application.broadcastQueueChanged(this);
    }

    private void pause() {
        if (player != null && PlaybackState.mode == 1) {
            player.pause();
            // Stored so that a later resume without a player, through playCurrent, restarts at
            // this point.
            PlaybackState.seekPosition = player.getCurrentPosition();
            PlaybackState.mode = 2;
            showNotification();
            Application.broadcastQueueChanged(this);
        }
    }

    private void resume() {
        if (player != null && PlaybackState.mode == 2) {
            player.start();
            PlaybackState.mode = 1;
            showNotification();
            Application.broadcastQueueChanged(this);
        } else {
            // With no player, or when not paused, resume falls back to playing the current song
            // from seekPosition.
            playCurrent();
        }
    }

    private void skip(int step) {
        int position = PlaybackState.queuePosition + step;
        // Steps out of range do nothing: NEXT at the last song or PREVIOUS at position 0 leaves
        // playback as it is.
        if (position >= 0 && position < PlaybackState.queueList.size()) {
            PlaybackState.queuePosition = position;
            // Each newly chosen song starts at 0.
            PlaybackState.seekPosition = 0;
            playCurrent();
        }
    }

    private void stopPlayback() {
        // Keeps where playback stopped, so a later play continues from there.
        if (player != null)
            PlaybackState.seekPosition = player.getCurrentPosition();
        releasePlayer();
        PlaybackState.mode = 0;
        // The argument true also removes the notification.
        stopForeground(true);
        sendBroadcast(new Intent("com.ixtatra.intent.queue.stopped"));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private PendingIntent action(String action, int code) {
        Intent intent = new Intent(action).setClass(this, NotificationBroadcast.class);
        // Each button gets its own request code; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and replaces its extras.
        return PendingIntent.getBroadcast(this, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification() {
        Song song = PlaybackState.queueSong;
        // The middle button and the ongoing flag follow the mode: Pause and ongoing while playing,
        // Play otherwise.
        boolean playing = PlaybackState.mode == 1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(song.title)
                .setContentText(song.artist)
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "Previous", action("com.ixtatra.audioplayer.previous", 1))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play",
                        action(playing ? "com.ixtatra.audioplayer.pause" : "com.ixtatra.audioplayer.play", 2))
                .addAction(android.R.drawable.ic_media_next, "Next", action("com.ixtatra.audioplayer.next", 3))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", action("com.ixtatra.audioplayer.delete", 4));
        // Called on every update, pause included, so the service stays in the foreground until
        // stopPlayback calls stopForeground.
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
