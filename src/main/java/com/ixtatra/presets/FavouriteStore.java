package com.ixtatra.presets;

import com.ixtatra.Application;

import java.util.ArrayList;

/** The favourite songs; Application.favorites holds their paths. */
public class FavouriteStore {

    private static final String FILE = "favourites";

    /** Adds the song to the favourites, or removes it when it is one already. */
    public static void toggle(Song song) {
        ArrayList<Song> songs = SongFile.load(FILE);
        // Matched by path, so a favourite stays the same song after its tags change.
        Song entry = SongFile.find(songs, song.path);
        if (entry != null)
            songs.remove(entry);
        else
            songs.add(SongFile.copy(song));
        SongFile.save(FILE, songs);
        // Reread after saving, so the in-memory paths match the saved list.
        Application.favorites = getPaths();
    }

    public static ArrayList<Song> getSongs() {
        return SongFile.load(FILE);
    }

    public static ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Song song : getSongs())
            paths.add(song.path);
        return paths;
    }

    public static void updateTrack(Song song) {
        SongFile.updateTrack(FILE, song);
    }
}
