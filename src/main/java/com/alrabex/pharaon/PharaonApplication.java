/*
 * Application object that sets up process-wide state in onCreate: Firebase, the default
 * preferences wrapped in Prefs and GBPrefs, the device manager, the UI language and the
 * DeviceController returned by getDeviceController. It also creates two notification channels,
 * registers a Bluetooth adapter-state receiver and starts the notification collector service. Most
 * of this lives in static fields, so static getters return null until onCreate has run. The
 * exception is getContext, whose field the constructor sets.
 */
package com.alrabex.pharaon;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;

import com.alrabex.pharaon.gadget.devices.DeviceManager;
import com.alrabex.pharaon.gadget.externalevents.BluetoothStateChangeReceiver;
import com.alrabex.pharaon.gadget.service.NotificationCollectorMonitorService;
import com.alrabex.pharaon.gadget.util.AndroidUtils;
import com.alrabex.pharaon.gadget.util.GB;
import com.alrabex.pharaon.gadget.util.GBPrefs;
import com.alrabex.pharaon.gadget.util.Prefs;

import app.common.core.controller.DeviceController;
import app.common.core.logging.ErrorLogger;

import java.util.Locale;

public class PharaonApplication extends Application {

    /**
     * Set at the start of onCreate; appContext holds the same object from construction onward.
     */
    public static PharaonApplication instance;
    public DeviceManager deviceManager;
    /**
     * Created in onCreate by createDeviceController; it is static so activities reach it through
     * getDeviceController.
     */
    public static DeviceController deviceController;
    public BluetoothStateChangeReceiver bluetoothStateReceiver;

    public static NotificationManager notificationManager;
    public static SharedPreferences sharedPreferences;
    public static PharaonApplication appContext;
    public static Prefs prefs;
    public static GBPrefs gbPrefs;
    public static Locale currentLocale;

    public static Context getContext(){ return appContext; }
    public PharaonApplication(){ appContext = this; }
    public static Prefs getPrefs() { return prefs; }
    public static GBPrefs getGbPrefs() { return gbPrefs; }
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // Nothing else starts Firebase where no init provider runs.
        FirebaseApp.initializeApp(this);

        // Preferences come first because the language read below and the Prefs-based getters
        // depend on them.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs = new Prefs(sharedPreferences);
        gbPrefs = new GBPrefs(prefs);
        deviceManager = new DeviceManager(this);
        /* Dil kontrolü  */
        String lang = prefs.getString("language", "default");
        // A missing setting gives "default", which setLanguage maps to the system locale.
        setLanguage(lang);
        /* Register cihaz controller */
        deviceController = createDeviceController();


        /* Notification channel */
        notificationManager = (NotificationManager) getContext().getSystemService(NOTIFICATION_SERVICE);

        // Each channel is created only when the system has none with that id, so an existing
        // channel with the same id is kept.
        NotificationChannel channel = notificationManager.getNotificationChannel("pharaon");
        if (channel == null) {
            channel = new NotificationChannel("pharaon", getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        /* High priority notification channel */
        NotificationChannel highPriorityChannel = notificationManager.getNotificationChannel("pharaon_high_priority");
        if (highPriorityChannel == null) {
            highPriorityChannel = new NotificationChannel("pharaon_high_priority", getString(R.string.notification_channel_high_priority_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(highPriorityChannel);
        }

        /* Bluetooth sinyal değişim takiviye service */
        bluetoothStateReceiver = new BluetoothStateChangeReceiver();
        // Listens for adapter state changes for the whole process, separately from the activity's
        // own receiver.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        /* Notification servisi başlatılıyor */
        try {
            // startService can throw IllegalStateException when the app may not start a background
            // service; the exception is logged and startup continues.
            startService(new Intent(this, NotificationCollectorMonitorService.class));
        } catch (IllegalStateException ex) {
            ErrorLogger.logException(ex);
        }
    }

    public static DeviceController getDeviceController() {
        return deviceController;
    }
    public DeviceController createDeviceController() {
        return new DeviceController(this);
    }
    /**
     * Cihaz seçildiğinde çalışacak shared preferences 'ı döner
     */
    @Nullable
    public static SharedPreferences getDeviceSharedPreferences(String deviceIdentifier) {
        // A null or empty id gives null. Otherwise it returns a private preferences file per
        // device: id "X1" opens "devicesettings_X1".
        if (deviceIdentifier == null || deviceIdentifier.isEmpty())
            return null;
        return appContext.getSharedPreferences("devicesettings_" + deviceIdentifier, Context.MODE_PRIVATE);
    }

    /**
     * Fixed feature switches: debug logging is off and the next four are on. Only
     * isMinimizePriority reads a stored preference, with default false.
     */
    public static boolean isDebugLoggingEnabled(){
 return false;
    }
    public static boolean isAutoConnectEnabled() {
        return true;
    }
    public static boolean isCrashReportingEnabled() {
        return true;
    }
    public static boolean isPermissionCheckEnabled() {
        return true;
    }
    public static boolean isBackgroundSyncEnabled() {
        return true;
    }
    public static boolean isMinimizePriority(){
    return prefs.getBoolean("minimize_priority", false);
    }





    /* Uygulamada Desteklenen Diller */
    public static void setLanguage(String lang) {
        // Any value other than "default", e.g. "tr", becomes new Locale("tr"). The result is kept
        // in currentLocale and then applied.
        if (lang.equals("default")) {
            // to get the actual system language, we need to use the "unchanged" configuration
            currentLocale = Resources.getSystem().getConfiguration().locale;
        } else {
            currentLocale = new Locale(lang);
        }
        applyLocale(currentLocale);
    }
    /**
     * Applies the locale to the app context, then sends a local broadcast with the language_change
     * action so in-process listeners can react.
     */
    public static void applyLocale(Locale locale) {
        AndroidUtils.setLanguage(getContext(), locale);
        Intent intent = new Intent();
        intent.setAction("com.alrabex.pharaon.pharaonapplication.action.language_change");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    /**
     * Always returns false and logs at info level on each call.
     */
    public static boolean isNotificationBlacklisted(String source) {
        GB.log("appIsNotifBlacklisted: apps_notification_blacklist is null!", GB.INFO, null);
        return false;
    }


    public static void disableNotificationCollection(String source) {
        throw null;
    }
}
