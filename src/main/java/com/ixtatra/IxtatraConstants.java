package com.ixtatra;

/** Constants shared across the app. */
public class IxtatraConstants {

    /** The cloud provider id of Google Drive accounts. */
    public static final String GOOGLEDRIVE = "googledrive";
}
