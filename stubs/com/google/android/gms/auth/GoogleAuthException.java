package com.google.android.gms.auth;

/** Stand-in for Google sign-in's failure (play-services-auth, a sign-in service not rebuilt here). */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
