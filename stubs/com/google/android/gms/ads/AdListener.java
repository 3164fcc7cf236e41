package com.google.android.gms.ads;

/** Stand-in for AdMob's ad listener (not served on Maven Central). */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
