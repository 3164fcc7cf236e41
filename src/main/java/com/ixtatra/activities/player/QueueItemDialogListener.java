package com.ixtatra.activities.player;

import android.content.DialogInterface;

import com.ixtatra.options.SongOptions;
import com.ixtatra.presets.Song;

/** The queue row menu, by position: the song options in QueueActivity's order, the last one deletes from the queue. */
public class QueueItemDialogListener implements DialogInterface.OnClickListener {

    /** The option id of each menu position. */
    private static final int[] OPTIONS = {1, 2, 4, 3, 5, 6, 7, 8, 9, 10};

    private final QueueActivity activity;
    private final Song item;
    private final int index;

    public QueueItemDialogListener(QueueActivity activity, Song item, int index) {
        this.activity = activity;
        this.item = item;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions 2 and 3 map to ids 4 and 3, so an id is not simply its position plus one.
        // Every position past the table deletes from the queue.
        if (which < OPTIONS.length)
            SongOptions.run(activity, OPTIONS[which], item, QueueActivity.tag, index);
        else
            activity.confirmDeleteSong(index, item);
    }
}
