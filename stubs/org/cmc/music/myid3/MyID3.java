package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Genres;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.Mp3File;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.metadata.RawTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the ID3 library's reader and writer (not served on Maven Central); the reading and
 * writing of the ID3v1 and ID3v2 tags is handed on to mp3agic.
 */
public class MyID3 {

    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (Exception ex) {
            throw new IOException("Unable to read " + file, ex);
        }
        MusicMetadataSet set = new MusicMetadataSet();
        if (mp3.hasId3v1Tag()) {
            ID3v1 tag = mp3.getId3v1Tag();
            set.id3v1Raw = new RawTag();
            fill(set.id3v1Raw.values, tag.getTitle(), tag.getArtist(), tag.getAlbum(), tag.getGenreDescription(),
                    tag.getTrack(), tag.getYear());
            set.id3v1Clean = copy(set.id3v1Raw.values);
            set.getSimplified().putAll(set.id3v1Clean);
        }
        if (mp3.hasId3v2Tag()) {
            ID3v2 tag = mp3.getId3v2Tag();
            set.id3v2Raw = new RawTag();
            fill(set.id3v2Raw.values, tag.getTitle(), tag.getArtist(), tag.getAlbum(), tag.getGenreDescription(),
                    tag.getTrack(), tag.getYear());
            if (tag.getAlbumImage() != null) {
                Vector pictures = new Vector();
                // Only the first picture is read, always as type 3 with an empty description,
                // whatever the frame holds; the library this imitates reads each picture frame
                // with its own type and description.
                pictures.add(new ImageData(tag.getAlbumImage(), tag.getAlbumImageMimeType(), "", 3));
                set.id3v2Raw.values.setPictureList(pictures);
            }
            for (String id : tag.getFrameSets().keySet())
                set.id3v2Raw.frames.add(new MyID3v2Frame(id));
            set.id3v2Clean = copy(set.id3v2Raw.values);
            set.getSimplified().putAll(set.id3v2Clean);
        }
        return set;
    }

    /** Writes the values into the file's ID3v2 tag (made when missing) and its ID3v1 tag if any. */
    public void update(File file, MusicMetadataSet set, MusicMetadata values) throws IOException, ID3WriteException {
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
            tag.setTitle(values.getSongTitle());
            tag.setArtist(values.getArtist());
            tag.setAlbum(values.getAlbum());
            setGenre(tag, values.getGenre());
            tag.setTrack(text(values.getTrackNumber()));
            if (values.get("year") != null)
                tag.setYear(text(values.get("year")));
            Vector pictures = values.getPictureList();
            if (pictures.isEmpty()) {
                tag.clearAlbumImage();
            } else {
                ImageData image = (ImageData) pictures.get(0);
                tag.setAlbumImage(image.imageData, mimeType(image), (byte) image.pictureType, image.description);
            }
            mp3.setId3v2Tag(tag);
            if (mp3.hasId3v1Tag()) {
                ID3v1 v1 = mp3.getId3v1Tag();
                v1.setTitle(values.getSongTitle());
                v1.setArtist(values.getArtist());
                v1.setAlbum(values.getAlbum());
                v1.setTrack(text(values.getTrackNumber()));
                if (values.get("year") != null)
                    v1.setYear(text(values.get("year")));
                int genre = values.getGenre() == null ? -1 : ID3v1Genres.matchGenreDescription(values.getGenre());
                if (genre >= 0)
                    v1.setGenre(genre);
            }
            File saved = new File(file.getPath() + ".tmp");
            mp3.save(saved.getPath());
            if (!saved.renameTo(file))
                throw new IOException("Unable to replace " + file);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ID3WriteException("Unable to write the tags of " + file, ex);
        }
    }

    private static void fill(MusicMetadata values, String title, String artist, String album, String genre,
                             String track, String year) {
        if (title != null)
            values.setSongTitle(title);
        if (artist != null)
            values.setArtist(artist);
        if (album != null)
            values.setAlbum(album);
        if (genre != null)
            values.setGenre(genre);
        if (track != null) {
            try {
                // "3/12" is track 3 of 12.
                values.setTrackNumber(Integer.parseInt(track.split("/")[0].trim()));
            } catch (NumberFormatException ex) {
                // no track number
            }
        }
        if (year != null && year.trim().length() > 0)
            values.put("year", year.trim());
    }

    private static MusicMetadata copy(MusicMetadata values) {
        MusicMetadata copy = new MusicMetadata();
        copy.putAll(values);
        return copy;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    /** A standard genre is written by its number, any other as free text. */
    private static void setGenre(ID3v2 tag, String genre) throws IOException {
        if (genre == null)
            return;
        if (ID3v1Genres.matchGenreDescription(genre) >= 0) {
            tag.setGenreDescription(genre);
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(1); // UTF-16 with byte order mark
        data.write(genre.getBytes("UTF-16"));
        ID3v2FrameSet frames = new ID3v2FrameSet("TCON");
        frames.addFrame(new ID3v2Frame("TCON", data.toByteArray()));
        tag.getFrameSets().put("TCON", frames);
    }

    private static String mimeType(ImageData image) {
        if (image.mimeType != null && image.mimeType.length() > 0)
            return image.mimeType;
        byte[] bytes = image.imageData;
        return bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
    }
}
