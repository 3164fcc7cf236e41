/*
 * Runs one menu option for one song. Queue and playlist actions pass the song to Application in a
 * one-item list, and favourites toggle through FavouriteStore. Artist and album open song lists,
 * edit and share use intents on the song's media store URI, tags open TagsActivity, and details
 * show an alert. Ids with no case do nothing.
 */
package com.ixtatra.options;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.ixtatra.AppUtils;
import com.ixtatra.Application;
import com.ixtatra.activities.tags.TagsActivity;
import com.ixtatra.presets.FavouriteStore;
import com.ixtatra.presets.Song;

import java.util.ArrayList;
import java.util.Collections;

/** What the entries 1 to 10 of a song's option menu do (11, delete, belongs to each screen). */
public class SongOptions {

    /** Runs option id for the song; tag and index tell the tag editor where the song came from. */
    public static void run(Activity activity, int id, Song song, String tag, int index) {
        // A mutable one-item list, because the queue and playlist helpers take lists.
        ArrayList<Song> songs = new ArrayList<>(Collections.singletonList(song));
        // The content URI from the song's media store id, used by the Cut and Share intents.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id);
        switch (id) {
            case 1:
                // Ids 1 and 3 differ only in the last argument: false for Add To Queue, true for
                // Play Next.
                Application.addToQueue(activity, songs, false);
                break;
            case 2:
                Application.addToPlaylist(activity, songs);
                break;
            case 3:
                Application.addToQueue(activity, songs, true);
                break;
            case 4:
                // Toggling also refreshes Application.favorites, so the next menu shows the
                // opposite favourites label.
                FavouriteStore.toggle(song);
                break;
            case 5:
                // The artist list (type 6) passes 0 where the album list (type 5) passes the album
                // id.
                Application.openSongList(activity, 6, song.artist, 0, song.albumId);
                break;
            case 6:
                Application.openSongList(activity, 5, song.album, song.albumId, song.albumId);
                break;
            case 7:
                // If no app handles the intent, start shows the given message instead of letting
                // the exception escape.
                start(activity, new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "audio/*"), "No audio editor found!");
                break;
            case 8:
                activity.startActivity(new Intent(activity, TagsActivity.class)
                        .putExtra("item", song).putExtra("tag", tag).putExtra("index", index));
                break;
            case 9:
                // Shows the details in the dialog; the duration goes through
                // AppUtils.formatDuration and the other fields are printed as stored.
                new AlertDialog.Builder(activity)
                        .setTitle(song.title)
                        .setMessage("Artist: " + song.artist + "\nAlbum: " + song.album + "\nTrack: " + song.trackNumber
                                + "\nYear: " + song.year + "\nDuration: " + AppUtils.formatDuration(song.duration)
                                + "\nFile: " + song.path)
                        .setPositiveButton("OK", null)
                        .show();
                break;
            case 10:
                // Wraps the send intent in a chooser titled Share.
                Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri);
                start(activity, Intent.createChooser(share, "Share"), "Unable to share!");
                break;
        }
    }

    /**
     * Only ActivityNotFoundException is caught; other exceptions reach the caller.
     */
    private static void start(Activity activity, Intent intent, String failure) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AppUtils.showToast(activity, failure);
        }
    }
}
