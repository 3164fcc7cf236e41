package com.google.android.gms.auth;

import android.content.Context;

/**
 * Stand-in for Google sign-in's token source (a sign-in service not rebuilt here): like a device
 * without Google sign-in, it refuses every token.
 */
public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        throw new GoogleAuthException("Google sign-in is not available: no token for " + accountName);
    }

    /**
     * Does nothing; Google's clears the cached token.
     */
    public static void clearToken(Context context, String token) {
    }
}
