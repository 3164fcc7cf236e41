package com.crashlytics.android;

import android.util.Log;

/** Stand-in for Crashlytics (not served on Maven Central): logged exceptions go to the log. */
public class Crashlytics {

    /**
     * Only logs; Crashlytics records it as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
