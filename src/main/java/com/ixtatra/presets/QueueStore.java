/*
 * Persists the play queue and its position across restarts and loads them back into
 * PlaybackState's static fields. The songs go through SongFile into a file named "queue". The
 * position goes into a private preferences file with the same name.
 */
package com.ixtatra.presets;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatra.Application;
import com.ixtatra.PlaybackState;

import java.util.ArrayList;

/** The play queue and its position, kept across restarts. */
public class QueueStore {

    private static final String FILE = "queue";

    private static SharedPreferences prefs() {
        return Application.instance.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The two parts are written separately. The list is written synchronously to a file, while
     * apply() commits the index to disk in the background.
     */
    public static void save(ArrayList<Song> songs, int position) {
        SongFile.save(FILE, songs);
        prefs().edit().putInt("position", position).apply();
    }

    /** Puts the stored queue and position into PlaybackState. */
    public static void restore() {
        PlaybackState.queueList.clear();
        PlaybackState.queueList.addAll(SongFile.load(FILE));
        PlaybackState.queuePosition = prefs().getInt("position", 0);
        // With an empty list (for example a missing or unreadable file), position 0 is not below
        // size 0, so queueSong keeps its earlier value.
        if (PlaybackState.queuePosition < PlaybackState.queueList.size())
            PlaybackState.queueSong = PlaybackState.queueList.get(PlaybackState.queuePosition);
    }

    /**
     * Refreshes the tags of every queued entry with the song's path.
     */
    public static void updateTrack(Song song) {
        SongFile.updateTrack(FILE, song);
    }
}
