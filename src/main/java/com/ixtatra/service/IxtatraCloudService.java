/*
 * Background service that, when created, sets up a Drive client for every stored Google Drive
 * account and starts its connection check. Each client whose initialize succeeds is stored in
 * Application.driveApiList under its account name. Accounts that fail initialize are skipped.
 */
package com.ixtatra.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import com.ixtatra.Application;
import com.ixtatra.IxtatraConstants;
import com.ixtatra.api.Drive.DriveApi;
import com.ixtatra.database.CloudAccountRealmHelper;
import com.ixtatra.models.CloudAccount;

public class IxtatraCloudService extends Service {

    private static final String TAG = IxtatraCloudService.class.getName();

    private HandlerThread mHandlerThread;

    public IxtatraCloudService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        initializeGoogleDrive();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // runs onCreate again, so the clients are rebuilt.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {



    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface.
        return null;
    }

    private void initializeGoogleDrive() {

        if(CloudAccountRealmHelper.getCloudAccountsForProvider(IxtatraConstants.GOOGLEDRIVE).size()>0)
        {
               for(CloudAccount account : CloudAccountRealmHelper.getCloudAccountsForProvider(IxtatraConstants.GOOGLEDRIVE))
               {
                   DriveApi driveApi = new DriveApi();
                   if(driveApi.initialize(this,account.getAccountName()))
                   {
                        // No callbacks are set before connect, so the result shows only in the
                        // client's mConnected. The client is stored at once, before the check
                        // finishes.
                        driveApi.connect();
                       Application.driveApiList.put(account.getAccountName(),driveApi);
                   }
               }
        }
    }


}
