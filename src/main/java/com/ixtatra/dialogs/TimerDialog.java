/*
 * Shows an alert dialog with a numeric text field. On OK it parses the minutes, stores the end
 * time in PlaybackState and broadcasts the duration with the STOP_TIMER action and a TIME extra.
 */
package com.ixtatra.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.ixtatra.AppUtils;
import com.ixtatra.PlaybackState;

/** Asks for the sleep timer's whole minutes; OK starts the timer and tells the Sleep Timer screen. */
public class TimerDialog {

    public void showDialog(final Activity activity) {
        final EditText minutesEdit = new EditText(activity);
        // The number input type limits the keyboard to digits, but the text is still parsed with a
        // default below.
        minutesEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        minutesEdit.setHint("Minutes");
        new AlertDialog.Builder(activity)
                .setTitle("Sleep Timer")
                .setView(minutesEdit)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty or unparsable text becomes 0, and zero or negative values are
                        // ignored, so OK then only closes the dialog.
                        int minutes = AppUtils.parseIntOrDefault(minutesEdit.getText().toString().trim(), 0);
                        if (minutes > 0) {
                            // The long literal makes the product long. 90 minutes gives 5,400,000
                            // ms, and counts above 35,791 minutes do not overflow int.
                            long time = minutes * 60000L;
                            PlaybackState.sleepEndTime = System.currentTimeMillis() + time;
                            // Receivers get the duration, not the end time; the end time is kept
                            // only in PlaybackState.sleepEndTime.
                            activity.sendBroadcast(new Intent("STOP_TIMER").putExtra("TIME", time));
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
