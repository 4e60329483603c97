/*
 * Hosts one SyncAdapter, created lazily under a static lock on the first onCreate and shared by
 * later instances, and hands its binder to the sync framework in onBind.
 */
package com.alrabex.pharaon.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.shared.core.sync.SyncAdapter;

public class ServderSyncAdapterService extends Service {
    public static SyncAdapter syncAdapter = null;
    public static final Object syncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("ServderSyncAdapterService: onCreate");

        synchronized (syncAdapterLock){
            // The null check inside the lock keeps concurrent creations from building two
            // adapters.
            if(syncAdapter == null)
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("ServderSyncAdapterService: onBind");
        return syncAdapter.getSyncAdapterBinder();
    }
}
