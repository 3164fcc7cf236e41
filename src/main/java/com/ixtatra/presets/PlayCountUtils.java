package com.ixtatra.presets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** How often each song was played: copies of the songs whose songCount is the play count. */
public class PlayCountUtils {

    private static final String FILE = "playcounts";

    public static void increment(Song song) {
        ArrayList<Song> songs = SongFile.load(FILE);
        // Matched by path. The first play of a song adds a copy, which the line below then counts.
        Song entry = SongFile.find(songs, song.path);
        if (entry == null) {
            entry = SongFile.copy(song);
            songs.add(entry);
        }
        entry.songCount++;
        SongFile.save(FILE, songs);
    }

    /** The played songs, most played first. */
    public static ArrayList<Song> getSongs() {
        ArrayList<Song> songs = SongFile.load(FILE);
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Larger counts come first, e.g. 7 before 3. Equal counts keep their stored order,
                // since Collections.sort is stable.
                return rhs.songCount - lhs.songCount;
            }
        });
        return songs;
    }

    public static void updateCounts(Song song) {
        SongFile.updateTrack(FILE, song);
    }

    /** Returns false when the counts could not be removed. */
    public static boolean clearPlayCounts() {
        // Deleting the file drops every count at once.
        return SongFile.delete(FILE);
    }
}
