/*
 * Checks that the cloud service builds one DriveApi client for each stored Google Drive account
 * and skips accounts of other providers. It also checks that connecting one of those clients under
 * Robolectric reports a GoogleAuthIOException through its callbacks and leaves it unconnected.
 * Accounts are written straight into the cloud_accounts table. The service is then created and the
 * main looper drained so its work is done before the assertions run.
 */
package com.ixtatra;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.ixtatra.api.Drive.DriveApi;
import com.ixtatra.database.CloudAccountRealmHelper;
import com.ixtatra.service.IxtatraCloudService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppTest {

    private void storeAccount(String provider, String name) {
        CloudAccountRealmHelper.getCloudAccountsForProvider(provider);
        // Flags 0 opens the file read-write without creating it, so the database must already
        // exist when this line runs; the helper lookup is called before it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cloud_accounts.db").getPath(), null, 0);
        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("account_name", name);
        db.insert("cloud_accounts", null, values);
        db.close();
    }

    @Test
    public void theServiceRegistersADriveClientForEachDriveAccount() {
        storeAccount(IxtatraConstants.GOOGLEDRIVE, "ann@example.com");
        storeAccount("dropbox", "bob@example.com");
        storeAccount(IxtatraConstants.GOOGLEDRIVE, "cid@example.com");
        // Cleared so the key set checked below holds only the clients made when the service
        // starts.
        Application.driveApiList.clear();

        Robolectric.buildService(IxtatraCloudService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("ann@example.com", "cid@example.com"), Application.driveApiList.keySet());

        final List<Exception> failures = new ArrayList<>();
        DriveApi drive = Application.driveApiList.get("ann@example.com");
        // A success is stored as a null entry, so the instanceof check below fails if the client
        // connects. The size check fails if the callbacks fire twice or not at all.
        drive.driveConnectionCallbacks = new DriveApi.DriveConnectionCallbacks() {
            @Override
            public void onConnected() {
                failures.add(null);
            }

            @Override
            public void onConnectionFailed(Exception exception) {
                failures.add(exception);
            }
        };
        drive.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.size());
        assertTrue(failures.get(0) instanceof GoogleAuthIOException);
        assertFalse(drive.mConnected);

        // A new client whose initialize gets a null second argument is expected to report false.
        assertFalse(new DriveApi().initialize(app, null));
    }
}
