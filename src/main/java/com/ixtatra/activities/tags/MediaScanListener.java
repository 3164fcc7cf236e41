/*
 * Once the media scanner connects, asks it to rescan the edited song's file. When the scan ends,
 * it disconnects and runs the activity's onTagsSaved on the UI thread.
 */
package com.ixtatra.activities.tags;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** Has the saved file scanned again, then finishes the save on the main thread. */
public class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

    private final TagsActivity activity;

    public MediaScanListener(TagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaScannerConnected() {
        activity.scanner.scanFile(activity.song.path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.scanner.disconnect();
        // The completion callback does not come on the main thread, so the activity's work is
        // posted through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onTagsSaved();
            }
        });
    }
}
