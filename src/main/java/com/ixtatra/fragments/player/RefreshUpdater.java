package com.ixtatra.fragments.player;

/** Redraws the rows and the header when the screen is shown again. */
public class RefreshUpdater implements Runnable {

    private final PlayerListFragment fragment;

    public RefreshUpdater(PlayerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted work can run after the fragment was removed; then there is nothing to redraw.
        if (fragment.isAdded()) {
            fragment.adapter.notifyDataSetChanged();
            fragment.updateFooter();
        }
    }
}
