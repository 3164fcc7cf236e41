/*
 * Maps each incoming broadcast to one static call on Application, passing along the receiving
 * Context. Hardware media-button intents are decoded from their key event, while the custom
 * audioplayer actions map straight to playback calls. The play action reads the static
 * PlaybackState.mode to choose between resuming and starting playback.
 */
package com.ixtatra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixtatra.Application;
import com.ixtatra.PlaybackState;

/**
 * Forwards media button and notification actions to playback calls
 *
 * @see Application
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // Intents that carry no action are ignored, so no playback call is made.
        if (action != null) {
            if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
                KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only key-down events act, so a press that delivers both a down and an up event
                // triggers one call rather than two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        // The headset hook button falls through to the same play/pause toggle as
                        // the dedicated key.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Application.playPause(context);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Application.next(context);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Application.previous(context);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Application.play(context);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Application.pause(context);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            Application.stop(context);
                            break;
                        // Any other key code is ignored.
                        default:
                            break;
                    }
                }

            } else if (action.equals("com.ixtatra.audioplayer.play")) {
                // PlaybackState.mode is static, so this branch uses whatever value it holds when
                // the broadcast arrives.
                if (PlaybackState.mode == 2)
                    Application.resume(context);
                else
                    Application.play(context);
            } else if (action.equals("com.ixtatra.audioplayer.pause")) {
                Application.pause(context);
            } else if (action.equals("com.ixtatra.audioplayer.next")) {
                Application.next(context);
            } else if (action.equals("com.ixtatra.audioplayer.previous")) {
                Application.previous(context);
            } else if (action.equals("com.ixtatra.audioplayer.delete")) {
                Application.delete(context);
            }
        }
    }

    /**
     * Uses the runtime class, so a subclass instance reports the subclass's name.
     */
    public String getClassName() {
        return getClass().getName();
    }
}
