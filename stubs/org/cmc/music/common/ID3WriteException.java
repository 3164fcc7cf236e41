package org.cmc.music.common;

/** Stand-in for the ID3 library's write failure (not served on Maven Central). */
public class ID3WriteException extends Exception {

    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
