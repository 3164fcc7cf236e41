/*
 * Holds the app-wide library and queue state and the commands that change it. On start it records
 * the instance, reads the media store into maps keyed by path and by album, artist and genre name,
 * then loads favourites and the saved queue and starts the cloud service. Queue changes edit
 * PlaybackState's shared list, save it through QueueStore and broadcast an intent that
 * MainActivity's receiver turns into a mini-player update. Playback itself is only requested: each
 * command is an action string in an Intent sent to SongService. Playlist helpers write to the
 * media store's playlist tables through a chain of dialogs.
 */
package com.ixtatra;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtatra.activities.MainActivity;
import com.ixtatra.api.Drive.DriveApi;
import com.ixtatra.presets.FavouriteStore;
import com.ixtatra.presets.QueueStore;
import com.ixtatra.presets.Song;
import com.ixtatra.service.IxtatraCloudService;
import com.ixtatra.service.SongService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The app's process-wide state: the library read from the media store, favourites, cloud clients,
 * and the calls that work on the play queue and send commands to SongService.
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate before anything else runs, so other code can reach the application object
     * statically.
     */
    public static Application instance;

    /** Paths of the favourite songs. */
    public static ArrayList<String> favorites = new ArrayList<>();
    /**
     * The key is the song's file path. loadLibrary fills this map with every music row of the
     * media store.
     */
    public static HashMap<String, Song> songsByPath = new HashMap<>();
    /** Library entries by name; each entry's songCount counts its songs. */
    public static HashMap<String, Song> albums = new HashMap<>();
    /**
     * Artist entries are built with id 0 because the query reads no artist id.
     */
    public static HashMap<String, Song> artists = new HashMap<>();
    /**
     * Keyed by genre name. A song that belongs to several genres is counted in each of them.
     */
    public static HashMap<String, Song> genres = new HashMap<>();
    public static HashMap<String, DriveApi> driveApiList = new HashMap<>();
    public static boolean introAnimation = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first so it is already set when the library and stores are loaded
        // in the following steps.
        instance = this;
        loadLibrary(this);
        favorites = FavouriteStore.getPaths();
        QueueStore.restore();
        startService(new Intent(this, IxtatraCloudService.class));
    }

    /** Reads the songs, albums, artists and genres from the device's media store. */
    public static void loadLibrary(Context context) {
        // All four maps are cleared, so a reload replaces the library instead of adding duplicate
        // entries.
        songsByPath.clear();
        albums.clear();
        artists.clear();
        genres.clear();
        // Used only for the genre pass below, because genre member rows name songs by audio id
        // rather than by path.
        HashMap<Long, Song> songsById = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATE_ADDED},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.id = cursor.getLong(0);
                song.title = cursor.getString(1);
                song.artist = cursor.getString(2);
                song.album = cursor.getString(3);
                song.albumId = cursor.getLong(4);
                song.path = cursor.getString(5);
                song.trackNumber = cursor.getInt(6);
                song.year = cursor.getInt(7);
                song.duration = cursor.getInt(8);
                song.date = cursor.getLong(9);
                songsByPath.put(song.path, song);
                songsById.put(song.id, song);
                // Albums are keyed by name, so two albums that share a name merge into one entry
                // that takes the first song's albumId.
                addToEntry(albums, song.album, song.albumId, song);
                addToEntry(artists, song.artist, 0, song);
            }
            cursor.close();
        }
        cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long genreId = cursor.getLong(0);
                Cursor members = context.getContentResolver().query(
                        MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                        new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                // Member ids with no song in the library, such as audio that is not music, find
                // nothing in songsById and are skipped.
                while (members != null && members.moveToNext()) {
                    Song song = songsById.get(members.getLong(0));
                    if (song != null) {
                        // If a song is in several genres, the last genre read becomes its genre.
                        song.genre = cursor.getString(1);
                        addToEntry(genres, song.genre, genreId, song);
                    }
                }
                if (members != null)
                    members.close();
            }
            cursor.close();
        }
    }

    /**
     * The summary entry is a Song whose title is the group name. The first song added fixes its
     * albumId (used for art) and its storage. For example, three songs of album "X" give one entry
     * with songCount 3.
     */
    private static void addToEntry(HashMap<String, Song> entries, String name, long id, Song song) {
        Song entry = entries.get(name);
        if (entry == null) {
            entry = new Song();
            entry.id = id;
            entry.albumId = song.albumId;
            entry.title = name;
            entry.storage = song.storage;
            entries.put(name, entry);
        }
        entry.songCount++;
    }

    /** The library's songs, A to Z by title. */
    public static ArrayList<Song> getAllSongs() {
        // A new list is built on each call, so sorting it never reorders the library map.
        ArrayList<Song> songs = new ArrayList<>(songsByPath.values());
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                return lhs.title.compareToIgnoreCase(rhs.title);
            }
        });
        return songs;
    }

    /* Playback commands, carried out by SongService */

    private static void sendCommand(Context context, String command) {
        // Each command is an Intent action sent to SongService. startService delivers it whether
        // or not the service is already running.
        context.startService(new Intent(context, SongService.class).setAction(command));
    }

    public static void play(Context context) {
        sendCommand(context, SongService.PLAY);
    }

    public static void pause(Context context) {
        sendCommand(context, SongService.PAUSE);
    }

    public static void resume(Context context) {
        sendCommand(context, SongService.RESUME);
    }

    public static void playPause(Context context) {
        sendCommand(context, SongService.TOGGLE);
    }

    public static void next(Context context) {
        sendCommand(context, SongService.NEXT);
    }

    public static void previous(Context context) {
        sendCommand(context, SongService.PREVIOUS);
    }

    public static void stop(Context context) {
        sendCommand(context, SongService.STOP);
    }

    public static void delete(Context context) {
        sendCommand(context, SongService.DELETE);
    }

    /** Makes the songs the queue and plays it from position. */
    public static void playSongs(Context context, long queueType, int position, ArrayList<Song> songs) {
        // The songs may be the queue itself, so they are copied before the queue is cleared.
        ArrayList<Song> copy = new ArrayList<>(songs);
        // The queue is changed in place because PlaybackState.queueList is final and shared with
        // every screen.
        PlaybackState.queueList.clear();
        PlaybackState.queueList.addAll(copy);
        PlaybackState.queueType = queueType;
        PlaybackState.queuePosition = position;
        PlaybackState.seekPosition = 0;
        // The queue is saved and announced before playback is requested, so listeners see the new
        // queue by the time the track changes.
        saveQueue();
        broadcastQueueChanged(context);
        startPlayback(context);
    }

    /** Plays the queue from PlaybackState's queuePosition and seekPosition. */
    public static void startPlayback(Context context) {
        play(context);
    }

    public static void playAllSongs(Context context) {
        playSongs(context, 0, 0, getAllSongs());
    }

    /** Appends the songs to the queue, or with next puts them right after the current song. */
    public static void addToQueue(Context context, ArrayList<Song> songs, boolean next) {
        // With next, the songs go in right after the current index. For example, in a queue of 5
        // at position 2 they are inserted from index 3 on. An empty queue always takes the append
        // branch.
        if (next && !PlaybackState.queueList.isEmpty())
            PlaybackState.queueList.addAll(PlaybackState.queuePosition + 1, songs);
        else
            PlaybackState.queueList.addAll(songs);
        saveQueue();
        broadcastQueueChanged(context);
        AppUtils.showToast(context, songs.size() == 1 ? "1 song added to Queue" : songs.size() + " songs added to Queue");
    }

    public static void clearQueue(Context context) {
        // Playback is stopped before the list is emptied. Its broadcast is queue.cleared, which
        // MainActivity's receiver handles with a full mini-player update.
        stop(context);
        PlaybackState.queueList.clear();
        PlaybackState.queuePosition = 0;
        PlaybackState.seekPosition = 0;
        saveQueue();
        context.sendBroadcast(new Intent("com.ixtatra.intent.queue.cleared"));
    }

    public static void saveQueue() {
        QueueStore.save(PlaybackState.queueList, PlaybackState.queuePosition);
    }

    public static void broadcastQueueChanged(Context context) {
        context.sendBroadcast(new Intent("com.ixtatra.intent.queue.changed"));
    }

    /** After the queue was reordered, points the queue position at the current song again. */
    public static void updateQueueIndex() {
        // indexOf finds the first list entry equal to queueSong. If there is none, the position is
        // left as it was but is still saved.
        int index = PlaybackState.queueList.indexOf(PlaybackState.queueSong);
        if (index >= 0)
            PlaybackState.queuePosition = index;
        saveQueue();
    }

    /** Lets the user pick a playlist of the media store, or name a new one, for the songs. */
    public static void addToPlaylist(final Context context, final ArrayList<Song> songs) {
        final ArrayList<Long> ids = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        // Position 0 is the new-playlist choice. Its placeholder id 0 keeps the ids and names
        // lists aligned with the dialog's positions.
        names.add("New Playlist");
        ids.add(0L);
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        new AlertDialog.Builder(context)
                .setTitle("Add To Playlist")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, so ids.get(which) is that playlist's
                        // media-store id.
                        if (which > 0)
                            addPlaylistMembers(context, ids.get(which), names.get(which), songs);
                        else
                            createPlaylist(context, songs);
                    }
                }).show();
    }

    private static void createPlaylist(final Context context, final ArrayList<Song> songs) {
        final EditText nameEdit = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("New Playlist")
                .setView(nameEdit)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        // A blank or whitespace-only name closes the dialog without creating
                        // anything.
                        if (name.length() == 0)
                            return;
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, name);
                        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        if (uri != null)
                            addPlaylistMembers(context, Long.parseLong(uri.getLastPathSegment()), name, songs);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void addPlaylistMembers(Context context, long playlistId, String name, ArrayList<Song> songs) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // New members continue after the highest play order the playlist holds.
        int first = 0;
        // Sorting by play order descending puts the highest one in the first row. An empty
        // playlist leaves first at 0.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst())
                first = cursor.getInt(0) + 1;
            cursor.close();
        }
        for (int i = 0; i < songs.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            // For example, with a highest play order of 7, three songs get 8, 9 and 10, after the
            // existing members.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, first + i);
            context.getContentResolver().insert(uri, values);
        }
        AppUtils.showToast(context, "Added to " + name);
    }

    /** Shows the song list of one album (type 5), artist (6) or genre (7), or of a search (0). */
    public static void openSongList(Context context, int type, String name, long id, long artId) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP sends the intent to an existing MainActivity's onNewIntent
        // instead of stacking a new one. NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TYPE", type);
        intent.putExtra("NAME", name);
        intent.putExtra("ID", id);
        // MainActivity passes these extras unchanged to PlayerListFragment as its arguments.
        intent.putExtra("ART", artId);
        context.startActivity(intent);
    }

    public static void openSearch(Context context, String term) {
        openSongList(context, 0, term, 0, 0);
    }

    /** Shows the image behind the content Uri, or the placeholder when there is none. */
    public static void loadArt(Context context, String uri, ImageView view) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream. Any failure, such as an album with no art, falls
        // through to the placeholder.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            // no art for this album
        }
        if (bitmap != null)
            view.setImageBitmap(bitmap);
        else
            view.setImageResource(R.mipmap.placeholder);
    }

    public static void loadImage(Context context, Song song, ImageView view, boolean animate) {
        // Album art is read from the media store's album-art content Uri built from the song's
        // albumId.
        loadArt(context, "content://media/external/audio/albumart/" + song.albumId, view);
    }

    public static void loadImageSmall(Context context, Song song, ImageView view, boolean animate) {
        loadImage(context, song, view, animate);
    }

    public static void notifyLibraryChanged(Context context) {
        context.sendBroadcast(new Intent("com.ixtatra.intent.library.changed"));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Listen to your music with " + context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Stops playback, ends the player service and closes every screen. */
    public static void exitApp(Context context) {
        delete(context);
        // MainActivity's receiver finishes on this broadcast, so screens close even when the
        // caller is not one of them.
        context.sendBroadcast(new Intent("com.ixtatra.intent.exit"));
        if (context instanceof Activity)
            ((Activity) context).finish();
    }
}
