/*
 * Runs removals off the main thread and hands the removed songs to the listener on the main thread
 * through onPostExecute. It edits shared static state directly. In the queue case that is
 * PlaybackState's list and position. In the device case it is Application's song map and its
 * album, artist and genre maps.
 */
package com.ixtatra.presets.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ixtatra.Application;
import com.ixtatra.PlaybackState;
import com.ixtatra.presets.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Removes songs in the background: type 1 from the play queue, type 0 from the device (the file,
 * its media-store row and the library). The listener gets the songs removed.
 */
public class SongAsyncTask extends AsyncTask<Song, Void, ArrayList<Song>> {

    public interface Listener {
        void onTaskFinished(ArrayList<Song> songs);
    }

    private final Context context;
    private final int type;
    private final Listener listener;

    public SongAsyncTask(Context context, int type, Listener listener) {
        // Keeps only the application context, so the task holds no reference to the screen that
        // started it.
        this.context = context.getApplicationContext();
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected ArrayList<Song> doInBackground(Song... songs) {
        ArrayList<Song> removed = new ArrayList<>();
        if (type == 1) {
            removed.addAll(Arrays.asList(songs));
            // removeAll matches with equals, which Song does not override, so only these very
            // objects leave the queue.
            PlaybackState.queueList.removeAll(removed);
            // Clamps the position into the shortened queue. For example, position 4 in a queue cut
            // to 3 songs becomes 2, and an empty queue gives 0.
            if (PlaybackState.queuePosition >= PlaybackState.queueList.size())
                PlaybackState.queuePosition = Math.max(0, PlaybackState.queueList.size() - 1);
            Application.updateQueueIndex();
        } else if (type == 0) {
            for (Song song : songs) {
                File file = new File(song.path);
                // A file that exists but won't delete is skipped and kept everywhere. A file that
                // is already gone still loses its row and library entries.
                if (file.exists() && !file.delete())
                    continue;
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media.DATA + " = ?", new String[]{song.path});
                Application.songsByPath.remove(song.path);
                leaveEntry(Application.albums, song.album);
                leaveEntry(Application.artists, song.artist);
                leaveEntry(Application.genres, song.genre);
                removed.add(song);
            }
        }
        return removed;
    }

    /**
     * Each deleted song takes one from its entry's songCount, and the entry leaves the map once
     * the count reaches 0; an album of one song goes from 1 to 0 and is removed. Names without an
     * entry are ignored.
     */
    private static void leaveEntry(HashMap<String, Song> entries, String name) {
        Song entry = entries.get(name);
        if (entry != null && --entry.songCount <= 0)
            entries.remove(name);
    }

    @Override
    protected void onPostExecute(ArrayList<Song> songs) {
        // The listener is optional.
        if (listener != null)
            listener.onTaskFinished(songs);
    }
}
