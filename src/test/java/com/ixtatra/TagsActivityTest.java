/*
 * Tests the tag editor through Robolectric. The first test edits a real MP3's fields and picture,
 * saves, and checks the ID3v2 tag read back with mp3agic, the library maps, the stored copies and
 * the broadcasts. A second editor on the reloaded song then removes the picture and blanks the
 * text fields. The other test expects an unreadable file to close the editor with a toast.
 */
package com.ixtatra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtatra.activities.tags.TagsActivity;
import com.ixtatra.presets.FavouriteStore;
import com.ixtatra.presets.PlayCountUtils;
import com.ixtatra.presets.RecentStore;
import com.ixtatra.presets.Song;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2PictureFrameData;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagsActivityTest extends AppTest {

    /**
     * Builds the editor for the song and runs it through setup, so its fields are filled before
     * the test reads them; the tag and index extras are the same for every call.
     */
    private TagsActivity open(Song song) {
        return Robolectric.buildActivity(TagsActivity.class, new Intent(app, TagsActivity.class)
                .putExtra("item", song).putExtra("tag", "QueueActivity").putExtra("index", 0)).setup().get();
    }

    private String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Saves through the menu item, then waits for the activity to begin finishing; the assertion
     * fails the test if it never does.
     */
    private void save(TagsActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedTagsAndPictureAreSavedAndSpread() throws Exception {
        // The track "1" and year "2001" asserted below come from this file, as its title does.
        File file = song("Alpha", "Ann", "First", "Rock");
        Application.loadLibrary(app);
        Song song = library("Alpha");
        ArrayList<Song> songs = new ArrayList<>(List.of(song));
        // Playing the song and making it a favourite puts copies of it where the checks after the
        // save look: the queue and the recent, play-count and favourite stores.
        Application.playSongs(app, 1L, 0, songs);
        runService();
        FavouriteStore.toggle(song);

        TagsActivity activity = open(song);
        assertEquals("Alpha", field(activity, R.id.editTitle));
        assertEquals("Ann", field(activity, R.id.editArtist));
        assertEquals("First", field(activity, R.id.editAlbum));
        assertEquals("Rock", field(activity, R.id.editGenre));
        assertEquals("1", field(activity, R.id.editNumber));
        assertEquals("2001", field(activity, R.id.editYear));
        // No remove button yet, as the file starts without a picture.
        assertEquals(View.GONE, activity.findViewById(R.id.removeButton).getVisibility());

        type(activity, R.id.editTitle, "Omega");
        type(activity, R.id.editArtist, "Zed");
        type(activity, R.id.editAlbum, "Last");
        // This genre is outside the standard ID3v1 list, so it cannot be stored by number and must
        // survive as free text.
        type(activity, R.id.editGenre, "Chill Beats");
        type(activity, R.id.editNumber, "7");
        type(activity, R.id.editYear, "1999");
        // The change button starts an activity for a result; the test answers that request with
        // the art file's URI, as a picker would.
        activity.findViewById(R.id.changeButton).performClick();
        File art = folder.newFile("art.png");
        // newFile already made an empty art.png, so without REPLACE_EXISTING the copy would throw
        // FileAlreadyExistsException.
        Files.copy(Paths.get(getClass().getResource("/art.png").toURI()), art.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(art)));
        assertTrue(((ImageView) activity.findViewById(R.id.albumIcon)).getDrawable() instanceof BitmapDrawable);
        save(activity);

        ID3v2 tag = new Mp3File(file).getId3v2Tag();
        assertEquals("Omega", tag.getTitle());
        assertEquals("Zed", tag.getArtist());
        assertEquals("Last", tag.getAlbum());
        assertEquals("Chill Beats", tag.getGenreDescription());
        assertEquals("7", tag.getTrack());
        assertEquals("1999", tag.getYear());
        // The stored picture equals the copied bytes exactly, so it was not re-encoded.
        assertArrayEquals(Files.readAllBytes(art.toPath()), tag.getAlbumImage());
        // Picture type 3 is the ID3v2 front-cover type.
        assertEquals(3, new ID3v2PictureFrameData(false, tag.getFrameSets().get("APIC").getFrames().get(0).getData()).getPictureType());

        // The old album and artist vanish because their only song left them; the new album and
        // genre each count one song.
        assertNull(Application.albums.get("First"));
        assertEquals(1, Application.albums.get("Last").songCount);
        assertNull(Application.artists.get("Ann"));
        assertEquals(1, Application.genres.get("Chill Beats").songCount);
        assertEquals("Omega", Application.songsByPath.get(file.getAbsolutePath()).title);
        assertEquals("Omega", RecentStore.getSongs().get(0).title);
        assertEquals("Zed", PlayCountUtils.getSongs().get(0).artist);
        assertEquals("Last", FavouriteStore.getSongs().get(0).album);
        assertEquals("Omega", PlaybackState.queueList.get(0).title);
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            actions.add(intent.getAction());
        assertTrue(actions.containsAll(List.of("com.ixtatra.intent.recent.changed", "com.ixtatra.intent.track.changed",
                "com.ixtatra.intent.track.edited", "com.ixtatra.intent.library.changed")));

        // Reloading reads the saved file again, and the file now has a picture, so the second
        // editor must show the remove button.
        Application.loadLibrary(app);
        TagsActivity again = open(Application.songsByPath.get(file.getAbsolutePath()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.removeButton).getVisibility());
        again.findViewById(R.id.removeButton).performClick();
        // A lone space counts as empty: the save writes Unknown, Unknown Artist and Unknown Album
        // for these fields.
        for (int id : new int[]{R.id.editTitle, R.id.editArtist, R.id.editAlbum, R.id.editGenre})
            type(again, id, " ");
        save(again);
        tag = new Mp3File(file).getId3v2Tag();
        assertNull(tag.getAlbumImage());
        assertEquals("Unknown", tag.getTitle());
        assertEquals("Unknown Artist", tag.getArtist());
        assertEquals("Unknown Album", tag.getAlbum());
    }

    @Test
    public void anUnreadableFileClosesTheEditor() throws Exception {
        // An empty file is not a valid MP3, so the editor cannot read it, closes during setup and
        // shows the toast.
        Song song = new Song();
        song.path = folder.newFile("broken.mp3").getAbsolutePath();
        TagsActivity activity = open(song);
        assertTrue(activity.isFinishing());
        assertEquals("Unable to read song metadata!", ShadowToast.getTextOfLatestToast());
    }
}
