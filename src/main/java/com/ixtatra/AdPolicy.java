package com.ixtatra;

import android.content.Context;
import android.content.SharedPreferences;

/** Stored display settings and the ad-free purchase flag. */
public class AdPolicy {

    /**
     * All settings live in the private "settings" file; each getter and its setter must use the
     * same key.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** True for users who bought the ad-free version; nothing in the app sets it. */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("adFree", false);
    }

    public static boolean isListView(Context context) {
        // Defaults to true until setListView stores a value, so a fresh install shows the list.
        return prefs(context).getBoolean("listView", true);
    }

    public static void setListView(Context context, boolean listView) {
        // apply writes to disk later, but reads that follow already see the new value.
        prefs(context).edit().putBoolean("listView", listView).apply();
    }

    public static boolean isActivityView(Context context) {
        return prefs(context).getBoolean("activityView", true);
    }

    public static void setActivityView(Context context, boolean listView) {
        prefs(context).edit().putBoolean("activityView", listView).apply();
    }
}
