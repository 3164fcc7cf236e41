/*
 * Supplies the Activity screen's tabs: one ActivityPageFragment per title, created with its
 * position as the page number. The TITLES array sets both the tab count and the labels.
 */
package com.ixtatra.fragments.activity.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixtatra.fragments.activity.pages.ActivityPageFragment;

/** The Activity screen's three pages. */
public class ActivityPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Recently Played", "Most Played", "Favourites"};

    public ActivityPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // The position becomes the page argument: 0 recent, 1 most played, 2 favourites, in the
        // same order as TITLES.
        return ActivityPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
