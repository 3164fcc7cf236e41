package com.ixtatra.activities.player;

import com.ixtatra.Application;
import com.ixtatra.presets.Song;
import com.ixtatra.presets.tasks.SongAsyncTask;

import java.util.ArrayList;

/**
 * After songs left the queue: refreshes the list with the search still applied and tells every
 * screen (the mini players too).
 */
public class SongTaskListener implements SongAsyncTask.Listener {

    private final QueueActivity activity;

    public SongTaskListener(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskFinished(ArrayList<Song> songs) {
        activity.queueAdapter.update();
        // Goes to every screen that listens for queue changes. This screen has already refreshed
        // itself on the line above.
        Application.broadcastQueueChanged(activity);
    }
}
