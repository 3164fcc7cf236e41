/*
 * Looks up the media store album id of the song at a file path and removes that album's art row.
 * When bytes are given, it writes them to a file in the app's private files directory and
 * registers that file as the album's art.
 */
package com.ixtatra.artwork;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps a song's album art in the media store's albumart, where Application.loadArt reads it. */
public class AlbumArtWriter {

    private static final Uri ALBUMART = Uri.parse("content://media/external/audio/albumart");

    /** Stores the picture as the art of the song's album; null takes the art away. */
    public static void writeAlbumArt(Context context, String path, byte[] bytes) {
        // Stays -1 when the query gives no cursor or no row, and then nothing is changed.
        long albumId = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                albumId = cursor.getLong(0);
            cursor.close();
        }
        if (albumId < 0)
            return;
        // One file per album, named by its id: album 42 gives albumart_42, shared by every song of
        // that album.
        File file = new File(context.getFilesDir(), "albumart_" + albumId);
        // The old row is removed first, so replacing and clearing both start from an album with no
        // art row.
        context.getContentResolver().delete(Uri.withAppendedPath(ALBUMART, String.valueOf(albumId)), null, null);
        if (bytes == null) {
            file.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException ex) {
            ex.printStackTrace();
            // After a failed write the old row is already gone and no new row is inserted, so the
            // album is left without art.
            return;
        }
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        context.getContentResolver().insert(ALBUMART, values);
    }
}
