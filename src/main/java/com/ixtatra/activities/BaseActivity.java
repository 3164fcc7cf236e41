package com.ixtatra.activities;

import android.support.v7.app.AppCompatActivity;

/** The app's screens; each registers the broadcast receivers it needs through these hooks. */
public class BaseActivity extends AppCompatActivity {

    /**
     * Empty by default, so screens without receivers need not override these.
     */
    public void registerReceivers() {
    }

    public void unregisterReceivers() {
    }
}
