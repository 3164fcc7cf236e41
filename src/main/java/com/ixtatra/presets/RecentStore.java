/*
 * Keeps the recently played list in the file "recent". Adding a song loads the whole list, drops
 * the earlier entry with that path and puts a fresh copy first.
 */
package com.ixtatra.presets;

import java.util.ArrayList;

/** The recently played songs, newest first. */
public class RecentStore {

    private static final String FILE = "recent";

    public static void add(Song song) {
        ArrayList<Song> songs = SongFile.load(FILE);
        songs.remove(SongFile.find(songs, song.path));
        // The copy carries only the fields copyFrom sets, so songCount and folder start at 0 and
        // false.
        songs.add(0, SongFile.copy(song));
        SongFile.save(FILE, songs);
    }

    public static ArrayList<Song> getSongs() {
        return SongFile.load(FILE);
    }

    public static void updateTrack(Song song) {
        SongFile.updateTrack(FILE, song);
    }
}
