/*
 * Gives the Robolectric tests one starting state and the helpers that move the app along.
 * resetAppState routes RxJava's io scheduler to trampoline and clears the database singleton and
 * the static fields of the store, the sync calls, the device service and the band. During a test,
 * awaitMain pumps the main looper until a condition holds, and runStartedServices feeds queued
 * starts into one device service controller. resetSchedulers undoes the Rx hooks after each test.
 */
package com.alrabex.pharaon;

import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.band.BandStandIn;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.data.DeviceDataStore;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's database work on the test's thread and clears the static state one test leaves behind
 * (each test gets a new application and database).
 */
public abstract class AppTestSupport {
    /**
     * Kept across tests of one application; rebuilt when the application changes.
     */
    static ServiceController<PharaonDeviceCommunicationService> deviceService;

    @Before
    public void resetAppState() {
        // Trampoline runs io work on the calling thread, so database results exist when the next
        // test line runs.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The previous test's database is closed before the singleton is dropped, so the next
        // access opens a new one.
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        DeviceDataStore.currentDevice = null;
        RetrofitCommonCalls.syncStatus = 0;
        RetrofitCommonCalls.alarmIntent = null;
        RetrofitCommonCalls.fetchAlarmIntent = null;
        RetrofitCommonCalls.serverSessionSyncDisposable = null;
        // Static service state would otherwise carry over between tests; these are the defaults
        // the service declares.
        PharaonDeviceCommunicationService.currentDevice = null;
        PharaonDeviceCommunicationService.connectedDevice = null;
        PharaonDeviceCommunicationService.lastHeartRate = -1;
        PharaonDeviceCommunicationService.lastSteps = -1;
        PharaonDeviceCommunicationService.dailySteps = 0;
        PharaonDeviceCommunicationService.dayStartTime = 0;
        PharaonDeviceCommunicationService.alarmMaxHeartRate = 0;
        PharaonDeviceCommunicationService.alarmMinHeartRate = 0;
        // The band object is shared by all tests and is reset with the rest.
        BandStandIn.get().reset();
    }

    /** Runs the main looper until the condition holds: server replies arrive on other threads. */
    public static void awaitMain(BooleanSupplier condition) {
        // Gives up after ten seconds; each pass runs pending main-looper tasks, checks the
        // condition, then sleeps 5 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands the intents that the app started to its device service, as the system would. */
    public static PharaonDeviceCommunicationService runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // A controller left from an earlier test belongs to another application and is replaced.
        if (deviceService == null || deviceService.get().getApplication() != app) {
            deviceService = Robolectric.buildService(PharaonDeviceCommunicationService.class).create();
        }
        Intent intent;
        // Drains every queued start; intents for other services are removed but not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(PharaonDeviceCommunicationService.class.getName())) {
                // Each intent goes through onStartCommand as a separate start.
                deviceService.withIntent(intent).startCommand(0, 0);
            }
        }
        return deviceService.get();
    }

    /** The intents the app started services with since the last call, by action. */
    public static List<String> startedServiceActions() {
        // The queue is drained, so a second call returns only later starts.
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) actions.add(intent.getAction());
        return actions;
    }

    /** This version's EULA counts as accepted, so MainActivityV2 goes straight on. */
    public static void acceptEula() {
        // commit writes at once, so the activity sees the flag when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("appeula32", true).commit();
    }

    @After
    public void resetSchedulers() {
        // Undoes the trampoline and any Rx Android hooks so the next test starts with default
        // schedulers.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
