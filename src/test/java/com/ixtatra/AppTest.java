/*
 * Base for the Robolectric tests. Each test gets the application with a media provider registered
 * under "media", reset playback fields, and AsyncTask background work run directly on the calling
 * thread. Tests create songs with song(), then deliver queued service starts with runService().
 * runService builds a single SongService on first use and feeds it each intent. The other helpers
 * lay out lists, idle the main looper and work the latest dialog.
 */
package com.ixtatra;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.os.Looper;

import com.android.providers.media.MediaProvider;
import com.ixtatra.presets.Song;
import com.ixtatra.service.SongService;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The device's part for the tests: the media store stand-in, tagged MP3 files, the started SongService. */
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected SongService service;

    @Before
    public void setUpDevice() {
        app = (Application) RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // PlaybackState's fields are static and outlive a test, so they are reset here, with
        // queueSong an empty Song rather than null.
        PlaybackState.mode = 0;
        PlaybackState.sleepEndTime = 0;
        PlaybackState.seekPosition = 0;
        PlaybackState.lastRefresh = 0;
        PlaybackState.queueSong = new Song();
        // Runnable::run runs each task's background work at once on the thread that executes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A real MP3 file with these ID3v2 tags, scanned into the media store; it plays for one second. */
    protected File song(String title, String artist, String album, String genre) throws Exception {
        // The file is named after the title, so titles must differ within one test.
        File file = new File(folder.getRoot(), title + ".mp3");
        // mp3agic reads the scratch copy and writes the tagged result to the named file.
        File source = folder.newFile();
        Files.copy(Paths.get(getClass().getResource("/song.mp3").toURI()), source.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Mp3File mp3 = new Mp3File(source);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        tag.setGenreDescription(genre);
        tag.setTrack("1");
        tag.setYear("2001");
        mp3.setId3v2Tag(tag);
        mp3.save(file.getPath());
        // The provider's scan reads the tags into the file's media-store row.
        app.getContentResolver().call(android.net.Uri.parse("content://media"), "scan_file", file.getAbsolutePath(), null);
        // Registering the path lets ShadowMediaPlayer prepare it and report a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    /**
     * Returns the first library song with this title, or null.
     */
    protected Song library(String title) {
        for (Song song : Application.songsByPath.values())
            if (song.title.equals(title))
                return song;
        return null;
    }

    /** Delivers the intents started for SongService, as the device would. */
    protected void runService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts meant for other services are taken off the queue and dropped.
            if (!SongService.class.getName().equals(intent.getComponent().getClassName()))
                continue;
            // One instance serves every intent of a test, as a running service would.
            if (service == null)
                service = Robolectric.buildService(SongService.class).create().get();
            service.onStartCommand(intent, 0, 1);
        }
        // Idling afterwards runs the broadcasts and posts the service made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Lays the list out on a 480x800 screen, so that its rows exist. */
    protected static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Runs the main looper until the condition holds (work of other threads lands there), at most 5 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 tries of 10 ms make the 5 seconds; if the condition never holds it returns quietly
        // and later assertions fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first text field in the view's tree. */
    protected static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        // Searches depth first, so the first field in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Picks an entry of the latest list dialog. */
    protected static void pick(int which) {
        // which counts from 0 and clicks the list item at that position.
        dialog().getListView().performItemClick(null, which, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the latest dialog's positive button. */
    protected static void confirm() {
        // Idling after the click runs the work the button's handler posted.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
