/*
 * Wraps a Google Drive client for one account. initialize builds the authorized client, then
 * connect checks it on a background thread and reports the result through the callback interface.
 * Callers must get true from initialize before calling connect, because connect does nothing while
 * driveService is null. mConnected is written on the background thread and read in onPostExecute.
 * The callback field only needs to be set before the check finishes.
 */
package com.ixtatra.api.Drive;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveApi {

    public String accountName;

    /**
     * Set false at the start of each connect, and true only when the check succeeds or the root is
     * not found; it stays false after auth or other errors.
     */
    public boolean mConnected;
    public DriveConnectionCallbacks driveConnectionCallbacks;


    public Drive driveService;


    /**
     * Returns true only when accountName is non-null and the client builds without throwing. Any
     * exception is logged and gives false, and driveService keeps its earlier value.
     */
    public boolean initialize(Context context,String accountName) {
        try {
            this.accountName = accountName;
            if(this.accountName!=null){
                List<String> scopes = new ArrayList<>();
                scopes.add(DriveScopes.DRIVE);
                scopes.add(DriveScopes.DRIVE_APPDATA);
                scopes.add(DriveScopes.DRIVE_APPS_READONLY);
                scopes.add(DriveScopes.DRIVE_FILE);
                scopes.add(DriveScopes.DRIVE_METADATA);
                scopes.add(DriveScopes.DRIVE_METADATA_READONLY);
                scopes.add(DriveScopes.DRIVE_PHOTOS_READONLY);
                scopes.add(DriveScopes.DRIVE_READONLY);

                this.driveService = new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        GoogleAccountCredential.usingOAuth2(context, scopes)
                                .setSelectedAccountName(this.accountName)).setApplicationName("Ixtatra/1.0").build();

                return true;
            }


        }
        catch (Exception ex){
            Crashlytics.logException(ex);

        }
        return false;
    }

    public void connect()
    {

        // Without a built client there is nothing to check, so no callback fires.
        if(driveService!=null){
            mConnected = false;
            new AsyncTask<Void,Void,Exception>(){
                @Override
                protected Exception doInBackground(Void... voids) {
                    try {
                       // A minimal request that asks only for the root's title, used to check that
                       // the credential can reach Drive.
                       driveService.files().get("root").setFields("title").execute();
                        mConnected = true;

                    } catch (UserRecoverableAuthIOException ex) {
                        // User recoverable exception:
                        // PendingIntent used to ask the user to provide an access to
                        // their Drive account
                        return ex;
                    } catch (GoogleAuthIOException ex) {
                        // Returned so that onPostExecute passes it to onConnectionFailed, since
                        // mConnected is still false.
                        return ex;
                    } catch (IOException ex) {
                        // Other I/O errors return null, so the failure callback gets a null
                        // exception unless the status is 404.
                        if (ex instanceof GoogleJsonResponseException ) {
                            GoogleJsonResponseException jsonException = (GoogleJsonResponseException) ex;
                            if (HttpStatusCodes.STATUS_CODE_NOT_FOUND == jsonException.getStatusCode()) {
                                // The root of this store is not visible for this account
                                mConnected = true;
                            }
                        }
                    } catch (Exception ex) {

                        // Unexpected errors are logged and also end in onConnectionFailed(null).
                        Crashlytics.logException(ex);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Exception exception) {
                    super.onPostExecute(exception);

                    // Runs on the main thread; with no callbacks set, the result is kept only in
                    // mConnected.
                    if(driveConnectionCallbacks!=null){

                        if(mConnected)
                        driveConnectionCallbacks.onConnected();
                        else
                        {
                            driveConnectionCallbacks.onConnectionFailed(exception);
                        }
                    }
                }
            }.execute();

        }
          }




    /**
     * When callbacks are set, exactly one of these is called per connect, after the check ends.
     */
    public interface DriveConnectionCallbacks {
         void onConnected();
        void onConnectionFailed(Exception exception);
    }

}
