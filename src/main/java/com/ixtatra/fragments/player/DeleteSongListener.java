/*
 * A dialog callback that holds the row position and song chosen for deletion. On confirmation it
 * hands both to PlayerListFragment.deleteSong.
 */
package com.ixtatra.fragments.player;

import android.content.DialogInterface;

import com.ixtatra.presets.Song;

/** Confirmed: deletes the song from the device. */
public class DeleteSongListener implements DialogInterface.OnClickListener {

    private final PlayerListFragment fragment;
    private final int position;
    private final Song song;

    public DeleteSongListener(PlayerListFragment fragment, int position, Song song) {
        this.fragment = fragment;
        this.position = position;
        this.song = song;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteSong(position, song);
    }
}
