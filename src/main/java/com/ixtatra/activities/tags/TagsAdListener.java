/*
 * When the banner ad fails to load, hides the tag editor's ad view rather than leaving its slot on
 * screen.
 */
package com.ixtatra.activities.tags;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.ixtatra.R;

/** Hides the tag editor's banner when no ad comes. */
public class TagsAdListener extends AdListener {

    private final TagsActivity activity;

    public TagsAdListener(TagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.findViewById(R.id.admob).setVisibility(View.GONE);
    }
}
