package org.cmc.music.metadata;

/** Stand-in for the ID3 library's picture (not served on Maven Central): bytes, type and description. */
public class ImageData {

    public final byte[] imageData;
    public final String mimeType;
    public final String description;
    public final int pictureType;

    public ImageData(byte[] imageData, String mimeType, String description, int pictureType) {
        this.imageData = imageData;
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
    }
}
