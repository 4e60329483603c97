/*
 * Robolectric tests of the sync scheduling in RetrofitCommonCalls, of AlarmBroadCastReceiver's
 * reaction to each alarm action, and of the sync account that AppUtils creates, with the
 * authenticator service. The shadow AlarmManager, application and content resolver let each test
 * see what was scheduled, started or cancelled. The static alarm fields are cleared by
 * AppTestSupport before each test, so the null and non-null checks start from a known state.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;

import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.service.AlarmBroadCastReceiver;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;
import com.alrabex.pharaon.syncadapter.ServerAuthenticatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import app.common.core.controller.DeviceController;
import app.core.AppUtils;

/** The sync alarms and AlarmBroadCastReceiver, the sync account and the authenticator. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsAndAccountTest extends AppTestSupport {
    /**
     * The sync adapter authority against which the account's sync settings are checked.
     */
    static final String AUTHORITY = "com.alrabex.pharaon.syncadapter.provider";

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Earliest alarm still scheduled on the shadow AlarmManager.
     */
    ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    /**
     * Removes one started-service intent from the queue, so successive calls see successive
     * starts; null once none is left.
     */
    String nextStartedAction() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }

    @Test
    public void syncAndFetchAlarmsAreScheduledAndCancelled() {
        // Taken before scheduling to bound the trigger from below: 600 s means at least 600000 ms
        // later.
        long before = System.currentTimeMillis();
        RetrofitCommonCalls.delayedSyncV2(600);
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertTrue(alarm.triggerAtTime >= before + 600_000);
        // The sync alarm's pending intent carries the action "none", which the receiver turns into
        // a fetch.
        assertEquals("none", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Cancelling must both drop the static pending intent and cancel the scheduled one.
        RetrofitCommonCalls.cancelAlarms();
        assertNull(RetrofitCommonCalls.alarmIntent);
        assertTrue(shadowOf(alarm.operation).isCanceled());

        // The fetch alarm is checked through its static pending intent rather than the alarm
        // queue.
        RetrofitCommonCalls.setFetchAlarm(60);
        assertEquals("com.alrabex.pharaon.fetch_alarm_signal",
                shadowOf(RetrofitCommonCalls.fetchAlarmIntent).getSavedIntent().getAction());
        RetrofitCommonCalls.cancelFetchAlarms();
        assertNull(RetrofitCommonCalls.fetchAlarmIntent);

        // The server-session sync is an Rx subscription; cancelling disposes it and sets
        // secondsDelay to -1.
        RetrofitCommonCalls.serverSessionDelayedSync(60);
        assertNotNull(RetrofitCommonCalls.serverSessionSyncDisposable);
        io.reactivex.rxjava3.disposables.Disposable session = RetrofitCommonCalls.serverSessionSyncDisposable;
        RetrofitCommonCalls.cancelServerSessionDelayedSync();
        assertTrue(session.isDisposed());
        assertEquals(-1, RetrofitCommonCalls.secondsDelay);
    }

    @Test
    public void receiverFetchesAndResetsStepsOnANewDay() {
        AlarmBroadCastReceiver receiver = new AlarmBroadCastReceiver();
        // Earlier starts are cleared so that nextStartedAction sees only the receiver's own
        // starts.
        shadowOf(app).clearStartedServices();
        // Both the sync alarm ("none") and the fetch alarm start a fetch, and the fetch alarm is
        // armed again.
        receiver.onReceive(app, new Intent("none"));
        assertEquals(DeviceController.ACTION_FETCH_RECORDED_DATA, nextStartedAction());

        receiver.onReceive(app, new Intent("com.alrabex.pharaon.fetch_alarm_signal"));
        assertEquals(DeviceController.ACTION_FETCH_RECORDED_DATA, nextStartedAction());
        assertNotNull(RetrofitCommonCalls.fetchAlarmIntent);

        // A non-zero total shows that the new-day signal resets dailySteps, arms its next alarm
        // and posts one notification.
        PharaonDeviceCommunicationService.dailySteps = 5000;
        receiver.onReceive(app, new Intent("com.alrabex.pharaon.new_day_alarm_signal"));
        assertEquals(0, PharaonDeviceCommunicationService.dailySteps);
        assertNotNull(AlarmBroadCastReceiver.newDayAlarmIntent);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // Any other action sends an event, and exactly one service start follows.
        receiver.onReceive(app, new Intent("other"));
        assertEquals(DeviceController.ACTION_SEND_EVENT, nextStartedAction());
        assertNull(nextStartedAction());
    }

    @Test
    public void syncAccountIsCreatedWithItsScheduleAndManualSync() {
        // Creating the account also makes it syncable, syncing automatically and periodic every
        // 1800 s.
        Account account = AppUtils.createSyncAccount(app);
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.alrabex.pharaon").length);
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(1800, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);

        // Scheduling again with 600 s still leaves a single periodic sync, and the manual request
        // carries SYNC_EXTRAS_MANUAL.
        AppUtils.schedulePeriodicSync(app, 600, 60);
        AppUtils.requestManualSync(app);
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));

        // The authenticator service must return a binder for the account authenticator action.
        ServerAuthenticatorService service = Robolectric.buildService(ServerAuthenticatorService.class).create().get();
        assertNotNull(service.onBind(new Intent("android.accounts.AccountAuthenticator")));
    }
}
