package com.ixtatra.options;

/** One entry of a song's option menu; its id says what it does and gives its usual label. */
public class OptionItem {

    /**
     * Indexed by id, 1 to 11. Index 0 is unused, so ids start at 1.
     */
    private static final String[] LABELS = {"", "Add To Queue", "Add To Playlist", "Play Next", "Add To Favorites",
            "Go to Artist", "Go to Album", "Cut", "Edit", "Details", "Share", "Delete"};

    public final int id;
    public final String label;

    public OptionItem(int id) {
        // An id outside 0 to 11 throws ArrayIndexOutOfBoundsException.
        this(id, LABELS[id]);
    }

    public OptionItem(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
