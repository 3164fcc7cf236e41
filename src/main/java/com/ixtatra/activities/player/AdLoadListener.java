/*
 * Attached to QueueActivity's banner ad: when the ad fails to load, it finds the banner view
 * through the activity and sets it to GONE.
 */
package com.ixtatra.activities.player;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/** Hides the queue's banner when no ad comes. */
public class AdLoadListener extends AdListener {

    private final QueueActivity activity;

    public AdLoadListener(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.findViewById(com.ixtatra.R.id.admob).setVisibility(View.GONE);
    }
}
