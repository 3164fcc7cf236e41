/*
 * Binds an inflated layout's title, artist, play button and progress bar to PlaybackState. It is a
 * click listener, not a View, so its owner calls update, setPlaying and updateProgress when
 * playback changes. The constructor wires the button and shows the current state once.
 */
package com.ixtatra.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtatra.Application;
import com.ixtatra.PlaybackState;
import com.ixtatra.R;
import com.ixtatra.presets.Song;

/** The mini player bar: the current song, a play/pause button and the song's progress. */
public class MiniPlayerView implements View.OnClickListener {

    private final Context context;
    private final View layout;
    private final TextView titleText;
    private final TextView artistText;
    private final ImageView playButton;
    private final ProgressBar progressBar;

    public MiniPlayerView(Context context, View layout) {
        this.context = context;
        this.layout = layout;
        // The layout must contain these four ids, with views of the cast types.
        titleText = (TextView) layout.findViewById(R.id.miniTitle);
        artistText = (TextView) layout.findViewById(R.id.miniArtist);
        playButton = (ImageView) layout.findViewById(R.id.miniPlayButton);
        progressBar = (ProgressBar) layout.findViewById(R.id.miniProgress);
        playButton.setOnClickListener(this);
        update();
    }

    /** Shows the queue's current song; the bar hides while the queue is empty. */
    public void update() {
        // Reads the song from the queue at queuePosition, not from PlaybackState.queueSong.
        if (PlaybackState.queuePosition < 0 || PlaybackState.queuePosition >= PlaybackState.queueList.size()) {
            layout.setVisibility(View.GONE);
            return;
        }
        Song song = PlaybackState.queueList.get(PlaybackState.queuePosition);
        layout.setVisibility(View.VISIBLE);
        titleText.setText(song.title);
        artistText.setText(song.artist);
        // Only mode 1 shows the pause icon; both paused and stopped show play.
        setPlaying(PlaybackState.mode == 1);
    }

    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void updateProgress(int position, int duration) {
        // The max is set before the progress, so the bar does not clamp the new position to an
        // older, shorter duration.
        progressBar.setMax(duration);
        progressBar.setProgress(position);
    }

    @Override
    public void onClick(View v) {
        // The stored context is passed on; the playback change itself happens in
        // Application.playPause.
        Application.playPause(context);
    }
}
