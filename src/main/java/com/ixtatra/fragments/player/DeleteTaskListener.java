package com.ixtatra.fragments.player;

import com.ixtatra.Application;
import com.ixtatra.presets.Song;
import com.ixtatra.presets.tasks.SongAsyncTask;

import java.util.ArrayList;

/**
 * After songs were deleted from the device: takes them out of the rows and the fragment's list and
 * ends the deleting state.
 */
public class DeleteTaskListener implements SongAsyncTask.Listener {

    private final PlayerListFragment fragment;
    /** The row a single deletion started from; -1 for a selection. */
    private final int position;

    public DeleteTaskListener(PlayerListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onTaskFinished(ArrayList<Song> songs) {
        // The row is used only if it still holds the very same deleted song. Otherwise, e.g. after
        // the list shifted, the songs are removed by value.
        if (position >= 0 && songs.size() == 1 && fragment.adapter.getItem(position) == songs.get(0))
            fragment.adapter.removeIndex(position);
        else
            fragment.adapter.removeAll(songs);
        // Cleared even when the fragment is detached, so a later deletion can start.
        fragment.deleting = false;
        // A detached fragment has no activity to update or notify.
        if (fragment.isAdded()) {
            fragment.updateFooter();
            Application.notifyLibraryChanged(fragment.getActivity());
        }
    }
}
