/*
 * Receives alarm broadcasts and dispatches on the intent action, matched case-insensitively. A
 * fetch signal asks the device controller for recorded activity data and then calls setFetchAlarm
 * again. A new-day signal posts a notification, resets the daily step fields held statically in
 * PharaonDeviceCommunicationService, sends a "new day" event and schedules the next midnight
 * alarm. The action "none" only triggers the fetch. scheduleNewDayAlarm keeps its PendingIntent in
 * a static field, so a later call can cancel it first.
 */
package com.alrabex.pharaon.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.gadget.model.RecordedDataTypes;
import com.alrabex.pharaon.gadget.util.GB;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;

import java.util.Calendar;

public class AlarmBroadCastReceiver extends BroadcastReceiver {

    public static PendingIntent newDayAlarmIntent;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null&&intent.getAction()!=null&& "com.alrabex.pharaon.fetch_alarm_signal".compareToIgnoreCase(intent.getAction()) == 0){
            System.err.println("ALARM -> start fetch !!!!");
            PharaonApplication.getDeviceController().onFetchRecordedData(RecordedDataTypes.TYPE_ACTIVITY);
            // Passes 10*60 = 600 after every fetch, so fetching keeps being scheduled from each
            // delivery.
            RetrofitCommonCalls.setFetchAlarm(10*60);
        } else if(intent!=null&&intent.getAction()!=null&&"com.alrabex.pharaon.new_day_alarm_signal".compareToIgnoreCase(intent.getAction()) == 0){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 3 is reused, so each new day replaces the previous notification
            // instead of stacking.
            notificationManager.notify(3, GB.createNotification("Alarma", "pasos a 0", context));
            System.err.println("ALARM -> Reset steps!!!!");
            // The start time and the count are reset together, so steps are counted from this
            // moment.
            PharaonDeviceCommunicationService.dayStartTime = System.currentTimeMillis();
            PharaonDeviceCommunicationService.dailySteps = 0;
            PharaonApplication.getDeviceController().sendEvent("new day");
            scheduleNewDayAlarm(context);
        } else if (intent!=null&&intent.getAction()!=null&&"none".compareToIgnoreCase(intent.getAction()) == 0){
            System.err.println("ALARM -> start fetch !!!!");
            PharaonApplication.getDeviceController().onFetchRecordedData(RecordedDataTypes.TYPE_ACTIVITY);
        }
    }

    public static void scheduleNewDayAlarm(Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmBroadCastReceiver.class);
        alarmIntent.setAction("com.alrabex.pharaon.new_day_alarm_signal");
        // The held PendingIntent is cancelled before a new one is created, so only the latest
        // schedule stays attached to this field.
        if(newDayAlarmIntent!=null){
            newDayAlarmIntent.cancel();
            newDayAlarmIntent = null;
        }
        newDayAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay >= 0) {
            Log.e("NEW DAY ALARM", "Alarm will schedule for next day!");
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }else{
            Log.e("NEW DAY ALARM", "Alarm will schedule for today!");
        }
        // Moving forward one day and then zeroing hour, minute and second gives the coming
        // midnight: at 15:30 on the 4th, the first alarm falls at 00:00:00 on the 5th.
        // Milliseconds keep their current value.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // RTC_WAKEUP wakes the device at wall-clock time. Inexact repeating lets the system shift
        // delivery, then repeats roughly every INTERVAL_DAY.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, newDayAlarmIntent);
    }
}
