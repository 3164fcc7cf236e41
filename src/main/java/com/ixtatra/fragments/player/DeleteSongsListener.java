/*
 * On confirmation, starts one SongAsyncTask over all the chosen songs. DeleteTaskListener, given
 * -1 as its row, then updates the list.
 */
package com.ixtatra.fragments.player;

import android.content.DialogInterface;

import com.ixtatra.presets.Song;
import com.ixtatra.presets.tasks.SongAsyncTask;

import java.util.ArrayList;

/** Confirmed: deletes the selected songs from the device, unless a deletion is already running. */
public class DeleteSongsListener implements DialogInterface.OnClickListener {

    private final PlayerListFragment fragment;
    private final ArrayList<Song> songs;

    public DeleteSongsListener(PlayerListFragment fragment, ArrayList<Song> songs) {
        this.fragment = fragment;
        this.songs = songs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before the task starts, the fragment's deleting flag stops a second tap from
        // starting another deletion while one runs; DeleteTaskListener clears it when the task
        // ends.
        if (!fragment.deleting) {
            fragment.deleting = true;
            new SongAsyncTask(fragment.getActivity(), 0, new DeleteTaskListener(fragment, -1))
                    .execute(songs.toArray(new Song[0]));
        }
    }
}
