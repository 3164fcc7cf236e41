/*
 * Reads saved cloud accounts from a private SQLite file with one table of provider and account
 * name rows. Each lookup opens a fresh helper, runs its query and closes the helper again.
 */
package com.ixtatra.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtatra.Application;
import com.ixtatra.models.CloudAccount;

import java.util.ArrayList;
import java.util.List;

/** The stored cloud accounts, kept in the app's own SQLite database. */
public class CloudAccountRealmHelper {

    /**
     * Builds a new helper on every call. The first open creates the table; with version 1 and an
     * empty onUpgrade, no schema change is ever applied.
     */
    private static SQLiteOpenHelper open() {
        return new SQLiteOpenHelper(Application.instance, "cloud_accounts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cloud_accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT, account_name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static List<CloudAccount> getCloudAccountsForProvider(String provider) {
        List<CloudAccount> accounts = new ArrayList<>();
        SQLiteOpenHelper helper = open();
        Cursor cursor = helper.getReadableDatabase().query("cloud_accounts", new String[]{"provider", "account_name"},
                "provider = ?", new String[]{provider}, null, null, "_id");
        while (cursor.moveToNext())
            accounts.add(new CloudAccount(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        // Closes the helper after the cursor. A provider with no rows yields an empty list.
        helper.close();
        return accounts;
    }
}
