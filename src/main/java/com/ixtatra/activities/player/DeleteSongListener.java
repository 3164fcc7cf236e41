/*
 * Keeps the queue index and song chosen when the confirm dialog was built, and on a click passes
 * both to QueueActivity's startSongTask.
 */
package com.ixtatra.activities.player;

import android.content.DialogInterface;

import com.ixtatra.presets.Song;

/** Confirmed: removes the song from the queue. */
public class DeleteSongListener implements DialogInterface.OnClickListener {

    private final QueueActivity activity;
    private final int index;
    private final Song song;

    public DeleteSongListener(QueueActivity activity, int index, Song song) {
        this.activity = activity;
        this.index = index;
        this.song = song;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startSongTask(index, song);
    }
}
