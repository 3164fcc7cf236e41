/*
 * Keeps the selected songs, and on a click starts a SongAsyncTask with the argument 1 on them as
 * an array. The task reports back through a SongTaskListener bound to the same activity.
 */
package com.ixtatra.activities.player;

import android.content.DialogInterface;

import com.ixtatra.presets.Song;
import com.ixtatra.presets.tasks.SongAsyncTask;

import java.util.ArrayList;

/** Confirmed: removes the selected songs from the queue. */
public class DeleteSongsListener implements DialogInterface.OnClickListener {

    private final QueueActivity activity;
    private final ArrayList<Song> songs;

    public DeleteSongsListener(QueueActivity activity, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SongAsyncTask(activity, 1, new SongTaskListener(activity)).execute(songs.toArray(new Song[0]));
    }
}
