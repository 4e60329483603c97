/*
 * Runs a foreground service driven only by start commands carrying an action string. Every action
 * other than start or connect is refused until one of those two has put the service into the
 * foreground. Going foreground creates the notification channel and shows a persistent
 * notification that opens MainActivityV2. A connect command without a "device" extra loads the
 * saved discovered device and asks DeviceHelper to find it by MAC address.
 */
package com.alrabex.pharaon.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.alrabex.pharaon.MainActivityV2;
import com.alrabex.pharaon.R;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.util.DeviceHelper;
import com.alrabex.pharaon.models.DiscoveredDevice;

import app.data.DeviceDataStore;

public class PharaonAppService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public boolean isForeground = false;

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY here means the system will not recreate the service on account of this
        // empty command.
        if (intent == null) {
            Log.i("PharaonAppService", "no intent");
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        if (action == null) {
            Log.i("PharaonAppService", this.getClass().toString() + ": no action");
            return START_NOT_STICKY;
        }
        Log.d("PharaonAppService", "Service startcommand: " + action);

        // An unrecognised action sent before any start is logged and ignored. Once the service is
        // foreground, the same action passes this gate, matches no case and still returns
        // START_STICKY.
        if (!(action.equals("com.alrabex.pharaon.gadget.devices.action.start") || action.equals("com.alrabex.pharaon.gadget.devices.action.connect")) && !isForeground) {
            Log.i("PharaonAppService", "Must start service with com.alrabex.pharaon.gadget.devices.action.start or com.alrabex.pharaon.gadget.devices.action.connect before using it: " + action);
            return START_NOT_STICKY;
        }

        switch (action) {
            case "com.alrabex.pharaon.gadget.devices.action.start":
                // GET EVERYTHING GOING, INCLUDING INITIAL NOTIFICATION
                startForegroundNotification();
                break;

            case "com.alrabex.pharaon.gadget.devices.action.connect":
                // The connect path also ensures the foreground notification, so connect can be the
                // first command the service receives.
                startForegroundNotification();
                GBDevice device = intent.getParcelableExtra("device");
                // The stored device is used only when the caller passes none. If nothing was
                // saved, no lookup happens.
                if(device == null){//connect to the saved device
                    DiscoveredDevice savedDevice = DeviceDataStore.loadDiscoveredDevice(this);
                    if(savedDevice != null){
                        DeviceHelper.getInstance().findAvailableDevice(savedDevice.getMacAddress(), this);
                    }
                }
                break;
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent that the first check handles.
        return START_STICKY;
    }

    public final void startForegroundNotification() {
        // The flag stops repeated commands from calling startForeground and creating the channel
        // again.
        if (!isForeground) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivityV2.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // This channel id must match the one registered in createNotificationChannel, or the
            // notification has no channel to post to.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "PharaonServiceChannel");
            builder.setContentTitle(getString(R.string.pharaon_service));
            builder.setContentText(getString(R.string.service_started));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            // Id 1 names the ongoing notification. startForeground does not accept 0 as an id.
            startForeground(1, builder.build());
            isForeground = true;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is controlled only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void createNotificationChannel() {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "PharaonServiceChannel",
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
    }
}
