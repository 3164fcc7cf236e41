package org.cmc.music.metadata;

import java.util.Vector;

/** Stand-in for the ID3 library's raw tag (not served on Maven Central): its values and frames. */
public class RawTag {

    public final MusicMetadata values = new MusicMetadata();
    public final Vector frames = new Vector();
}
