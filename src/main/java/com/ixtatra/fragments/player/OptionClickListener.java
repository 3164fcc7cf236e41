/*
 * Keeps the option items a menu dialog was built from, so the picked index can be turned back into
 * an option id. Delete goes to the screen's own showDeleteSongDialog; every other id goes to
 * SongOptions.run.
 */
package com.ixtatra.fragments.player;

import android.content.DialogInterface;

import com.ixtatra.fragments.IxtatraFragment;
import com.ixtatra.options.OptionItem;
import com.ixtatra.options.SongOptions;
import com.ixtatra.presets.Song;

import java.util.List;

/** A song's option menu: runs the picked option; Delete (11) asks the screen to delete the song. */
public class OptionClickListener implements DialogInterface.OnClickListener {

    private final IxtatraFragment fragment;
    private final List<OptionItem> items;
    private final Song song;
    private final int position;

    public OptionClickListener(IxtatraFragment fragment, List<OptionItem> items, Song song, int position) {
        this.fragment = fragment;
        this.items = items;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index in the dialog, and it matches only because the labels were built
        // from this same list in order.
        int id = items.get(which).id;
        // Delete is handled per screen, and the base IxtatraFragment does nothing for it. Other
        // ids go to SongOptions with the screen's simple class name as the tag.
        if (id == 11)
            fragment.showDeleteSongDialog(position, song);
        else
            SongOptions.run(fragment.getActivity(), id, song, fragment.getClass().getSimpleName(), position);
    }
}
