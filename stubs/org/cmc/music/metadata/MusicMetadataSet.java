package org.cmc.music.metadata;

/**
 * Stand-in for the ID3 library's tag set of a file (not served on Maven Central): the raw and
 * cleaned ID3v1 and ID3v2 tags (null where the file has none) and their simplified merge.
 */
public class MusicMetadataSet {

    public RawTag id3v1Raw;
    public RawTag id3v2Raw;
    public MusicMetadata id3v1Clean;
    public MusicMetadata id3v2Clean;
    private final MusicMetadata simplified = new MusicMetadata();

    public MusicMetadata getSimplified() {
        return simplified;
    }
}
