package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media store (authority "media"), over SQLite: the audio files, genres,
 * playlists and their members, album art, and the "scan_file" call by which MediaScannerConnection
 * has a file's tags (read with mp3agic) recorded. Only the external/audio URIs the app uses are
 * served. The app's manifest does not declare it: the start command and the tests register it.
 */
public class MediaProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, GENRES = 3, GENRE_MEMBERS = 4, PLAYLISTS = 5,
            PLAYLIST_MEMBERS = 6, ALBUMART = 7, ALBUMART_ID = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "external/audio/albumart", ALBUMART);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUMART_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The audio table holds only the columns the scan writes, so a projection naming
                // any other column of the device's audio table, such as mime_type, fails here with
                // an SQLite error.
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                        + " artist TEXT, album TEXT, album_id INTEGER, track INTEGER, year INTEGER, duration INTEGER,"
                        + " date_added INTEGER, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, audio_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table behind a URI and the condition its path sets, with that condition's argument. */
    private String[] target(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return new String[]{"audio", null, null};
            case AUDIO_ID:
                return new String[]{"audio", "_id = ?", uri.getLastPathSegment()};
            case GENRES:
                return new String[]{"genres", null, null};
            case GENRE_MEMBERS:
                return new String[]{"genre_members", "genre_id = ?", uri.getPathSegments().get(3)};
            case PLAYLISTS:
                return new String[]{"playlists", null, null};
            case PLAYLIST_MEMBERS:
                return new String[]{"playlist_members", "playlist_id = ?", uri.getPathSegments().get(3)};
            case ALBUMART:
                return new String[]{"albumart", null, null};
            case ALBUMART_ID:
                return new String[]{"albumart", "album_id = ?", uri.getLastPathSegment()};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String where(String[] target, String selection) {
        if (target[1] == null)
            return selection;
        return selection == null ? target[1] : target[1] + " AND (" + selection + ")";
    }

    private static String[] args(String[] target, String[] selectionArgs) {
        if (target[1] == null)
            return selectionArgs;
        return selectionArgs == null ? new String[]{target[2]} : DatabaseUtils.appendSelectionArgs(new String[]{target[2]}, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        return helper.getReadableDatabase().query(target[0], projection, where(target, selection),
                args(target, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        ContentValues row = new ContentValues(values);
        int match = MATCHER.match(uri);
        if (match == GENRE_MEMBERS)
            row.put("genre_id", target[2]);
        else if (match == PLAYLIST_MEMBERS)
            row.put("playlist_id", target[2]);
        long id = helper.getWritableDatabase().insertWithOnConflict(target[0], null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        return helper.getWritableDatabase().update(target[0], values, where(target, selection), args(target, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (target[0].equals("audio")) {
            // A removed file also leaves its genres and playlists.
            Cursor cursor = db.query("audio", new String[]{"_id"}, where(target, selection), args(target, selectionArgs),
                    null, null, null);
            while (cursor.moveToNext()) {
                String[] id = {cursor.getString(0)};
                db.delete("genre_members", "audio_id = ?", id);
                db.delete("playlist_members", "audio_id = ?", id);
            }
            cursor.close();
        }
        return db.delete(target[0], where(target, selection), args(target, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type in this stub, whereas the device's media store gives a MIME
        // type for its audio URIs.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null)
            throw new FileNotFoundException("No file for " + uri);
        // The mode is ignored and the file always opens read-only, whereas the device's media
        // store also opens it for writing when the mode asks for that.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** "scan_file": records the file's tags in its row, as the device's scanner does. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method))
            return null;
        Uri uri = scan(new File(arg));
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, uri);
        return result;
    }

    private Uri scan(File file) {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (Exception ex) {
            return null;
        }
        ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", text(tag == null ? null : tag.getTitle(), name));
        values.put("artist", text(tag == null ? null : tag.getArtist(), "<unknown>"));
        String album = text(tag == null ? null : tag.getAlbum(), "<unknown>");
        values.put("album", album);
        values.put("track", number(tag == null ? null : tag.getTrack()));
        values.put("year", number(tag == null ? null : tag.getYear()));
        values.put("duration", mp3.getLengthInMilliseconds());

        SQLiteDatabase db = helper.getWritableDatabase();
        String[] path = {file.getAbsolutePath()};
        values.put("album_id", albumId(db, album));
        long id;
        Cursor cursor = db.query("audio", new String[]{"_id"}, "_data = ?", path, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
            db.update("audio", values, "_id = ?", new String[]{String.valueOf(id)});
        } else {
            values.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert("audio", null, values);
        }
        cursor.close();

        String genre = tag == null ? null : tag.getGenreDescription();
        db.delete("genre_members", "audio_id = ?", new String[]{String.valueOf(id)});
        if (genre != null && genre.length() > 0) {
            ContentValues genreValues = new ContentValues();
            genreValues.put("name", genre);
            db.insertWithOnConflict("genres", null, genreValues, SQLiteDatabase.CONFLICT_IGNORE);
            ContentValues member = new ContentValues();
            member.put("genre_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM genres WHERE name = ?", new String[]{genre}));
            member.put("audio_id", id);
            db.insert("genre_members", null, member);
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The album's id: the one its songs have, else a new one. */
    private static long albumId(SQLiteDatabase db, String album) {
        Cursor cursor = db.query("audio", new String[]{"album_id"}, "album = ?", new String[]{album}, null, null, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0)
                : DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio", null);
        cursor.close();
        return id;
    }

    private static String text(String value, String fallback) {
        return value == null || value.trim().length() == 0 ? fallback : value.trim();
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.split("/")[0].trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
