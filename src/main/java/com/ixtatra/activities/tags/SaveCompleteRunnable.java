package com.ixtatra.activities.tags;

import android.view.View;

import com.ixtatra.AppUtils;

/** The save is done: hides the progress bar, says so and closes the editor. */
public class SaveCompleteRunnable implements Runnable {

    private final TagsActivity activity;

    public SaveCompleteRunnable(TagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        AppUtils.showToast(activity, "Tags saved");
        // Finishing comes after the toast, and the toast stays visible while the editor closes.
        activity.finish();
    }
}
