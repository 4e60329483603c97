package com.alrabex.pharaon.gadget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the app to keep its process alive in the background; it does no work of its own.
 */
public class NotificationCollectorMonitorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
