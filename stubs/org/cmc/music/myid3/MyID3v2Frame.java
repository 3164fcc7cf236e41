package org.cmc.music.myid3;

/** Stand-in for the ID3 library's ID3v2 frame (not served on Maven Central): its id. */
public class MyID3v2Frame {

    public final String frame_id;

    public MyID3v2Frame(String frameId) {
        this.frame_id = frameId;
    }
}
