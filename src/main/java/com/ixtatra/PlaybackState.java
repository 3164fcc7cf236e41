package com.ixtatra;

import com.ixtatra.presets.Song;

import java.util.ArrayList;

/** Shared playback state: the queue, where it stands, and the sleep timer's end. */
public class PlaybackState {

    /** The play queue; screens and adapters share this one list. */
    public static final ArrayList<Song> queueList = new ArrayList<>();
    /**
     * playAllSongs uses 0; other values come from callers of playSongs.
     */
    public static long queueType = 0;
    /**
     * An index into queueList. addToQueue with next inserts right after it, and updateQueueIndex
     * resets it.
     */
    public static int queuePosition = 0;
    /** Where in the current song playback starts or stands, in milliseconds. */
    public static int seekPosition = 0;
    /** 0 stopped, 1 playing, 2 paused. */
    public static int mode = 0;
    /** The song the queue position points at, kept across sorts of the queue. */
    public static Song queueSong = new Song();
    /** When the Activity pages last reloaded, in milliseconds. */
    public static long lastRefresh = 0;
    /** When the sleep timer stops playback, in epoch milliseconds; 0 when no timer runs. */
    public static long sleepEndTime = 0;
}
