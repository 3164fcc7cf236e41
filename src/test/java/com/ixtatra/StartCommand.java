/*
 * Registers the media store stub, scans each MP3 into it through the application's content
 * resolver, loads the library, and builds the main activity through its full setup. It then draws
 * the activity's decor view into a bitmap that is saved as a PNG. The "music" path defaults to the
 * working directory.
 */
package com.ixtatra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.ixtatra.activities.MainActivity;
import com.ixtatra.presets.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app as a device would, on the MP3 files of the folder named
 * by -Dmusic, prints the library's songs and writes a screenshot of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        File[] files = new File(System.getProperty("music", ".")).listFiles();
        // listFiles gives null when the path is not a readable folder, and the empty array then
        // skips scanning.
        for (File file : files != null ? files : new File[0]) {
            // Case is ignored, so "Song.MP3" is scanned too, and any other file is skipped.
            if (file.getName().toLowerCase().endsWith(".mp3"))
                app.getContentResolver().call(Uri.parse("content://media"), "scan_file", file.getAbsolutePath(), null);
        }
        Application.loadLibrary(app);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Song song : Application.getAllSongs())
            System.out.println("Song: " + song.title + " - " + song.artist + " (" + song.album + ") " + song.path);

        View root = activity.getWindow().getDecorView();
        // Uses the size the decor view got during setup; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screenshot = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot);
    }
}
