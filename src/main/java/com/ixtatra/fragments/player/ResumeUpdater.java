package com.ixtatra.fragments.player;

/** Loads the list's songs once the screen has resumed. */
public class ResumeUpdater implements Runnable {

    private final PlayerListFragment fragment;

    public ResumeUpdater(PlayerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skipped when the fragment is no longer attached by the time this runs.
        if (fragment.isAdded())
            fragment.reloadSongs();
    }
}
