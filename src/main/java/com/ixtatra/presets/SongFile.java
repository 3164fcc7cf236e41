/*
 * Serializes lists of Song into files under the app's files directory, named by the caller.
 * QueueStore and RecentStore each pass their own name. Every change is a whole read-modify-write:
 * load the full list, edit it, save it again. Read and write failures are printed and become an
 * empty list or a false result.
 */
package com.ixtatra.presets;

import com.ixtatra.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** Keeps a list of song copies across restarts, serialized in one file of the app's storage. */
class SongFile {

    private static File file(String name) {
        return new File(Application.instance.getFilesDir(), name);
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Song> load(String name) {
        File file = file(name);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // A file that can't be read back as this list falls to the catch and yields an
                // empty list.
                return (ArrayList<Song>) in.readObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    static boolean save(String name, ArrayList<Song> songs) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)))) {
            // Wrapping in a new ArrayList means load's readObject gets back exactly the ArrayList
            // its cast expects.
            out.writeObject(new ArrayList<>(songs));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    static boolean delete(String name) {
        File file = file(name);
        // A file that is already missing counts as deleted and gives true.
        return !file.exists() || file.delete();
    }

    /** Gives every entry of the song's path the song's new tags. */
    static void updateTrack(String name, Song song) {
        ArrayList<Song> songs = load(name);
        for (Song item : songs) {
            // Every entry with the path is updated, not just the first; copyFrom leaves songCount
            // and folder untouched.
            if (item.path.equals(song.path))
                item.copyFrom(song);
        }
        save(name, songs);
    }

    /**
     * Matches on path only and returns the first match, or null.
     */
    static Song find(ArrayList<Song> songs, String path) {
        for (Song item : songs) {
            if (item.path.equals(path))
                return item;
        }
        return null;
    }

    static Song copy(Song song) {
        Song copy = new Song();
        copy.copyFrom(song);
        return copy;
    }
}
