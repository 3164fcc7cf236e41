package org.cmc.music.metadata;

import java.util.HashMap;
import java.util.Vector;

/**
 * Stand-in for the ID3 library's tag values (not served on Maven Central): the values by name
 * ("title", "artist", "album", "genre", "track", "year", "pictures").
 */
public class MusicMetadata extends HashMap<String, Object> {

    public String getSongTitle() {
        return (String) get("title");
    }

    public void setSongTitle(String title) {
        put("title", title);
    }

    public String getArtist() {
        return (String) get("artist");
    }

    public void setArtist(String artist) {
        put("artist", artist);
    }

    public String getAlbum() {
        return (String) get("album");
    }

    public void setAlbum(String album) {
        put("album", album);
    }

    public String getGenre() {
        return (String) get("genre");
    }

    public void setGenre(String genre) {
        put("genre", genre);
    }

    public Number getTrackNumber() {
        return (Number) get("track");
    }

    public void setTrackNumber(Number track) {
        put("track", track);
    }

    public Vector getPictureList() {
        Vector pictures = (Vector) get("pictures");
        return pictures != null ? pictures : new Vector();
    }

    public void setPictureList(Vector pictures) {
        put("pictures", pictures);
    }

    public void clearPictureList() {
        remove("pictures");
    }
}
