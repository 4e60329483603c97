/*
 * Turns Firebase Cloud Messaging traffic into local device actions. onMessageReceived passes any
 * message with a non-empty data map to handleNotificationType. That method reads the
 * "notification_type" key and, depending on its value, starts a manual sync, sends a
 * realtime-session intent to PharaonDeviceCommunicationService, changes the device controller's
 * update interval, requests a wake-up, or stores heart-rate alarm limits. The alarm limits go into
 * the saved profile and into the service's static fields. onNewToken forwards each refreshed token
 * through sendFcmToken, which keeps a local backup of the token while the server call fails.
 */
package com.alrabex.pharaon.firebase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;

import app.core.AppUtils;
import app.data.DeviceDataStore;
import app.common.core.logging.ErrorLogger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            handleNotificationType(this, remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        sendFcmToken(token);
    }

    /**
     * Sends the FCM registration token to the server for the stored device.
     * On failure the token is stored locally, on success the stored one is cleared.
     *
     * @param token The new token.
     */
    public final void sendFcmToken(final String token) {

        DiscoveredDevice discoveredDevice = DeviceDataStore.loadDiscoveredDevice(getApplication());
        // Without a stored device there is no MAC address to register the token under, so no
        // server call is made and no backup is written.
        if(discoveredDevice != null) {
            RetrofitCommonCalls.setFCMToken(this.getApplication(), discoveredDevice.getMacAddress(), token, new RetrofitCommonCalls.CommonCallListener() {
                @Override
                public void onSuccess(Object object) {
                    // The backup holds a token the server has not yet accepted, so a successful
                    // upload clears it.
                    DeviceDataStore.saveFcmTokenBackup(null);
                }

                @Override
                public boolean onError(Throwable t) {
                    t.printStackTrace();
                    DeviceDataStore.saveFcmTokenBackup(token);
                    return false;
                }
            });
        }
    }

    /**
     * Static so it can run with any Context. Every exception in the handlers reaches the outer
     * catch, for example a NumberFormatException from a bad param or a NullPointerException when
     * "command" is absent. There it is logged, and the rest of that message is dropped without
     * crashing the service.
     */
    public static void handleNotificationType(Context context, RemoteMessage remoteMessage) {
        try {

            if(remoteMessage.getData().containsKey("notification_type") && remoteMessage.getData().get("notification_type") != null) {
                String type = remoteMessage.getData().get("notification_type");
                System.out.println("FirebaseFCM: " + remoteMessage.getData().toString());

                // Upper-casing the type makes the match case-insensitive, so "control" and
                // "Control" both select this branch.
                if(type.toUpperCase().compareTo("CONTROL") == 0) { //CONTROL command
                    String command = remoteMessage.getData().get("command");
                    if(command.compareToIgnoreCase("SYNC") == 0) { // request sync now
                        AppUtils.requestManualSync(context);
                    } else if(command.compareToIgnoreCase("REALTIME") == 0) { // update realtime server session
                        String cmd = remoteMessage.getData().get("param1");
                        // Anything other than "on" in any letter case turns the realtime session
                        // off, and so does an absent param1.
                        boolean on = (cmd != null && cmd.compareToIgnoreCase("on") == 0);
                        String sessionId = remoteMessage.getData().get("param2");
                        // param2 must parse as a decimal long, so "42" gives 42L. A missing or
                        // non-numeric value throws before the intent is built, and no service call
                        // is made.
                        Long serverSessionId = Long.parseLong(sessionId);

                        Intent intent = new Intent(context, PharaonDeviceCommunicationService.class);
                        intent.putExtra("realtimeServerSession", on);
                        intent.putExtra("realtimeServerSessionTimestamp", serverSessionId);
                        // The action string tells PharaonDeviceCommunicationService which
                        // operation to run with the two extras. ContextCompat starts it as a
                        // foreground service on newer Android versions and as a plain service on
                        // older ones.
                        intent.setAction("com.alrabex.pharaon.gadget.devices.action.make_sync_config");

                        ContextCompat.startForegroundService(context, intent);
                    }
                } else if(type.toUpperCase().compareTo("UPDATE") == 0) {
                    // monitoring setting update - param1 holds the update interval in seconds
                    String intervalValue = remoteMessage.getData().get("param1");

                    try {
                        // This inner catch keeps a bad interval local: "abc" is logged, and
                        // setUpdateIntervalSeconds is never called, so the current interval stays.
                        int frequencySeconds = Integer.parseInt(intervalValue);
                        PharaonApplication.getDeviceController().setUpdateIntervalSeconds(frequencySeconds);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(e);
                    }

                } else if(type.toUpperCase().compareTo("MESSAGE") == 0) {
                    // plain messages are not handled here

                } else if(type.toUpperCase().compareTo("WAKE_UP") == 0) {
                    // wake up device (connect & sync)
                    DiscoveredDevice discoveredDevice = DeviceDataStore.loadDiscoveredDevice(context);
                    // A wake-up is requested only when Bluetooth is enabled and a device has been
                    // stored.
                    if(AppUtils.isBluetoothEnabled(context) && discoveredDevice != null) {
                        PharaonApplication.getDeviceController().requestWakeUp();
                    }
                } else if(type.toUpperCase().compareTo("ALARM") == 0) {
                    String command = remoteMessage.getData().get("command");
                    if(command.compareToIgnoreCase("SET") == 0) { // set alarm
                        String minHeartRateValue = remoteMessage.getData().get("param1");
                        // Both limits are parsed before the profile is loaded, so a non-numeric
                        // value leaves the stored profile and the service fields unchanged.
                        int minHeartRate = Integer.parseInt(minHeartRateValue);
                        String maxHeartRateValue = remoteMessage.getData().get("param2");
                        int maxHeartRate = Integer.parseInt(maxHeartRateValue);

                        PharaonProfile pharaonProfile = DeviceDataStore.loadProfile(context);
                        if(pharaonProfile != null) {
                            pharaonProfile.setAlarmMaxHeartRate(maxHeartRate);
                            pharaonProfile.setAlarmMinHeartRate(minHeartRate);

                            DeviceDataStore.saveProfile(context, pharaonProfile);

                            // refresh local var
                            PharaonDeviceCommunicationService.alarmMaxHeartRate = maxHeartRate;
                            PharaonDeviceCommunicationService.alarmMinHeartRate = minHeartRate;
                        }
                        // The maximum is printed first, then the minimum.
                        System.out.println("SET ALARM -> " + maxHeartRateValue + " - " + minHeartRateValue);
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }
}
