package com.ixtatra.presets;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.ixtatra.Application;

import java.io.Serializable;

/**
 * One song of the library, or a library entry (album, artist, genre) whose title is the entry's
 * name and songCount the number of its songs; play-count copies keep the count in songCount.
 */
public class Song implements Serializable {

    public long id;
    public long albumId;
    public String title = "";
    public String artist = "";
    public String album = "";
    public String genre = "";
    public String path = "";
    public int trackNumber;
    public int year;
    /**
     * Milliseconds, as summed by SongLoader and passed to MediaPlayer positions.
     */
    public int duration;
    public long date;
    public int songCount;
    public int storage;
    public boolean folder;

    /**
     * Leaves songCount and folder untouched, so a play-count copy keeps its count when its tags
     * are refreshed.
     */
    public void copyFrom(Song song) {
        id = song.id;
        albumId = song.albumId;
        title = song.title;
        artist = song.artist;
        album = song.album;
        genre = song.genre;
        path = song.path;
        trackNumber = song.trackNumber;
        year = song.year;
        duration = song.duration;
        date = song.date;
        storage = song.storage;
    }

    /** Writes the song's edited tags into its media-store row. */
    public static void updateTrack(Song song) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, song.title);
        values.put(MediaStore.Audio.Media.ARTIST, song.artist);
        values.put(MediaStore.Audio.Media.ALBUM, song.album);
        values.put(MediaStore.Audio.Media.TRACK, song.trackNumber);
        // A year of -1 leaves the row's year column unchanged.
        if (song.year != -1)
            values.put(MediaStore.Audio.Media.YEAR, song.year);
        // The row is matched by file path, not by id.
        Application.instance.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{song.path});
    }
}
