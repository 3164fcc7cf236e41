/*
 * Filters Application.getAllSongs() in the background and gives the matches and their summed
 * duration to the listener. onLoadStarted runs before the scan and onLoadFinished after it, both
 * on the main thread.
 */
package com.ixtatra.presets.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtatra.Application;
import com.ixtatra.presets.Song;

import java.util.ArrayList;

/**
 * Loads from the library the songs of one album (type 5), artist (6) or genre (7), or for any other
 * type the songs whose title or artist holds the name, with their total duration.
 */
public class SongLoader extends AsyncTask<Void, Void, ArrayList<Song>> {

    public interface Listener {
        void onLoadStarted();

        void onLoadFinished(ArrayList<Song> songs, int duration);
    }

    private final int type;
    private final String name;
    private final Listener listener;
    /**
     * Summed by doInBackground and read by onPostExecute; an AsyncTask runs once, so the sum
     * starts from 0.
     */
    private int duration = 0;

    public SongLoader(Context context, int type, String name, Listener listener) {
        this.type = type;
        this.name = name;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStarted();
    }

    @Override
    protected ArrayList<Song> doInBackground(Void... voids) {
        ArrayList<Song> songs = new ArrayList<>();
        // Lowercased once, for the search case only; types 5 to 7 compare the name exactly, case
        // included.
        String term = name.toLowerCase();
        for (Song song : Application.getAllSongs()) {
            boolean match;
            if (type == 5)
                match = name.equals(song.album);
            else if (type == 6)
                match = name.equals(song.artist);
            else if (type == 7)
                match = name.equals(song.genre);
            else
                match = song.title.toLowerCase().contains(term) || song.artist.toLowerCase().contains(term);
            // Matching songs keep the library's order.
            if (match) {
                songs.add(song);
                // For example, songs of 1000 and 2500 give a total of 3500, in whatever unit
                // Song.duration holds.
                duration += song.duration;
            }
        }
        return songs;
    }

    @Override
    protected void onPostExecute(ArrayList<Song> songs) {
        // Runs on the main thread with the list and total built above.
        listener.onLoadFinished(songs, duration);
    }
}
