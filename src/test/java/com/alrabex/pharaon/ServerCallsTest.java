/*
 * Calls RetrofitCommonCalls, the API interface and the sync adapter against the server the tests
 * run, checking both the server's records and what the app saves locally. Asynchronous calls
 * report into a Result, which the test reads with response() or await(); accepted answers carry
 * status 1 and refusals status 0. Data units sit in the app database with sync status 0 until the
 * server has them, and are then marked 1. syncStatus is shared static state: syncData does nothing
 * while it is 1, and it is back at 0 when a sync ends.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.API;
import com.alrabex.pharaon.retrofit.OnAttachmentDownloadListener;
import com.alrabex.pharaon.retrofit.ProgressResponseBody;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.retrofit.ServiceGenerator;
import com.alrabex.pharaon.stubs.server.ServerStandIn;
import com.alrabex.pharaon.syncadapter.ServderSyncAdapterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.HttpException;

import app.core.AppUtils;
import app.data.DataDao;
import app.data.DeviceDataStore;

/** The server calls and the sync of data units, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest extends ServerTestSupport {
    @Test
    public void pairingProfileTokenAlarmAndUnbindReachTheServer() {
        // getSecret for the band returns the server's secret in the response's data.
        Result secret = new Result();
        RetrofitCommonCalls.getSecret(context, band(BAND), secret);
        assertEquals("0123456789abcdef0123456789abcdef", secret.response().data);

        // After pair the server holds the band, and the app holds a profile and the token fcm-1.
        pair(BAND);
        assertTrue(server.isPaired(BAND));
        assertNotNull(DeviceDataStore.loadProfile(context));
        assertEquals("fcm-1", DeviceDataStore.loadFcmToken(context));

        ArrayList<DataUnit> units = new ArrayList<>();
        units.add(new DataUnit(StorageTest.sample(1700000060, 40, 70), 0));
        Result sent = new Result();
        // One unit of 40 steps is sent; status 1 means it was accepted, and the server records 40
        // steps.
        RetrofitCommonCalls.sendData(context, BAND, units, sent);
        assertEquals(1, sent.response().status);
        assertEquals(40, server.samplesOf(BAND).get(0).steps());

        Result token = new Result();
        RetrofitCommonCalls.setFCMToken(context, BAND, "fcm-2", token);
        assertEquals(1, token.response().status);
        assertEquals("fcm-2", server.fcmTokenOf(BAND));
        // The last sync time is the sent unit's time in milliseconds: 1700000060 seconds times
        // 1000 gives 1700000060000.
        assertEquals(1700000060000L, DeviceDataStore.loadLastSyncTime());

        PharaonProfile profile = new PharaonProfile();
        profile.setWeight(72.5);
        Result saved = new Result();
        // On success setProfile also saves the profile locally, so the stored weight becomes 72.5.
        RetrofitCommonCalls.setProfile(context, BAND, profile, saved);
        assertEquals(1, saved.response().status);
        assertTrue(server.profileOf(BAND).contains("72.5"));
        assertEquals(72.5, DeviceDataStore.loadProfile(context).getWeight(), 0.001);

        // The alarm call takes no MAC, so the band it is recorded for comes from the saved
        // discovered device, which is saved first.
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        Result alarm = new Result();
        // Of the numbers passed, the server records 180 as the alarm's heart rate.
        RetrofitCommonCalls.triggerAlarmSignal(context, 1700000000L, 180, 150, 50, alarm);
        assertEquals(1, alarm.response().status);
        assertEquals(180, server.alarmsOf(BAND).get(0).heartRate());

        Result unbound = new Result();
        RetrofitCommonCalls.unboundDevice(context, BAND, unbound);
        assertEquals(1, unbound.response().status);
        assertFalse(server.isPaired(BAND));
    }

    @Test
    public void refusalsAndErrorsTakeTheErrorPaths() {
        API api = ServiceGenerator.createService(API.class);
        // A wrong key gives an answer with status 0 rather than an error.
        assertEquals(0, api.getSecret(BAND, "wrong-key").blockingFirst().status);

        PharaonProfile old = new PharaonProfile();
        old.setWeight(60);
        DeviceDataStore.saveProfile(context, old);
        PharaonProfile changed = new PharaonProfile();
        changed.setWeight(90);
        Result refused = new Result();
        // A refused change leaves the saved weight at 60, not 90.
        RetrofitCommonCalls.setProfile(context, BAND, changed, refused);
        assertEquals(0, refused.response().status);
        assertEquals(60, DeviceDataStore.loadProfile(context).getWeight(), 0.001);

        Result login = new Result();
        // A wrong password takes the error path; the right one succeeds and saves the user name
        // "Demo" in the app's preferences.
        RetrofitCommonCalls.login(context, "demo@example.com", "wrong", false, login);
        assertNotNull(login.await().error);

        Result loggedIn = new Result();
        RetrofitCommonCalls.login(context, "demo@example.com", "demo-pass", true, loggedIn);
        assertNotNull(loggedIn.await().value);
        assertEquals("Demo", context.getSharedPreferences("com.alrabex.pharaon.pref", Context.MODE_PRIVATE)
                .getString("PREF_CONFIG_USERNAME", null));

        // With the server stopped, the next call fails at the network level and arrives as an
        // error.
        server.stop();
        Result offline = new Result();
        RetrofitCommonCalls.getSecret(context, band(BAND), offline);
        assertNotNull(offline.await().error);
    }

    @Test
    public void downloadProgressIsReported() throws Exception {
        List<Integer> progress = new ArrayList<>();
        OnAttachmentDownloadListener listener = new OnAttachmentDownloadListener() {
            public void onAttachmentDownloadedFinished() {
            }

            public void onAttachmentDownloadedSuccess() {
            }

            public void onAttachmentDownloadedError() {
            }

            public void onAttachmentDownloadUpdate(int percent) {
                progress.add(percent);
            }
        };
        // Each response body read through this service reports its percent done to the listener,
        // and for a body of known length the last report is 100.
        API api = ServiceGenerator.createServiceWithProgress(API.class, listener);
        // The key is the md5 of the MAC followed by the salt, which the server accepts.
        api.getSecret(BAND, ServerStandIn.md5(BAND + ServerStandIn.SALT)).blockingFirst();
        assertEquals(100, (int) progress.get(progress.size() - 1));

        // A body of unknown length, as a chunked one, reports 0 until its end.
        progress.clear();
        ResponseBody chunked = ResponseBody.create(MediaType.get("text/plain"), -1, new Buffer().writeUtf8("0123456789"));
        // Reading the ten bytes and then the end of the stream yields exactly two reports, 0 and
        // then 100.
        new ProgressResponseBody(chunked, listener).source().readUtf8();
        assertEquals(List.of(0, 100), progress);

        // The token refresh sends its header and no form: the request reaches the server, which has no such endpoint.
        api.refreshToken("Bearer t").test().awaitDone(10, TimeUnit.SECONDS).assertError(HttpException.class);
    }

    @Test
    public void syncSendsUnsyncedUnitsAndMarksThemSynced() {
        // Records every value syncStatus takes from here on.
        List<Integer> statuses = syncStatuses();
        DataDao dao = AppDatabase.getDatabase().getDataUnitDao();
        dao.insert(new DataUnit(StorageTest.sample(1700000060, 40, 70), 0));
        dao.insert(new DataUnit(StorageTest.sample(1700000120, 20, 75), 0));
        DeviceDataStore.saveDevice(context, new GBDevice(band(BAND)));

        // Not paired: the server answers status 0 and the units stay unsynced.
        RetrofitCommonCalls.syncData(false);
        // The sync sets syncStatus to 1 and back to 0 when the server answers, giving [1, 0]; the
        // refused units keep status 0.
        awaitMain(() -> RetrofitCommonCalls.syncStatus == 0);
        assertEquals(2, dao.loadBySyncStatus(0).blockingGet().size());
        assertEquals(List.of(1, 0), statuses);

        pair(BAND);
        // While a sync runs, another one does nothing.
        RetrofitCommonCalls.syncStatus = 1;
        // With syncStatus forced to 1 this call returns without sending, as the empty sample list
        // shows.
        RetrofitCommonCalls.syncData(false);
        assertTrue(server.samplesOf(BAND).isEmpty());

        RetrofitCommonCalls.syncStatus = 0;
        RetrofitCommonCalls.syncData(false);
        // The real sync adds another 1 and 0, four values in all; both units reach the server and
        // are marked synced.
        awaitMain(() -> RetrofitCommonCalls.syncStatus == 0 && statuses.size() == 4);
        assertEquals(2, server.samplesOf(BAND).size());
        assertEquals(2, dao.loadBySyncStatus(1).blockingGet().size());
        assertEquals(0, RetrofitCommonCalls.syncStatus);
    }

    @Test
    public void syncAdapterSendsUnsyncedUnitsOfTheSavedBand() {
        DataDao dao = AppDatabase.getDatabase().getDataUnitDao();
        dao.insert(new DataUnit(StorageTest.sample(1700000060, 40, 70), 0));
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        pair(BAND);

        // The static adapter is cleared so the check below sees one set up by this service.
        ServderSyncAdapterService.syncAdapter = null;
        ServderSyncAdapterService service = Robolectric.buildService(ServderSyncAdapterService.class).create().get();
        // Binding with the sync adapter action returns a binder, and creating the service has set
        // the static syncAdapter used next.
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        // onPerformSync is called directly with the app's sync account and authority, and it sends
        // the saved band's one unsynced unit.
        ServderSyncAdapterService.syncAdapter.onPerformSync(AppUtils.createSyncAccount(context), new Bundle(),
                "com.alrabex.pharaon.syncadapter.provider", null, new SyncResult());
        awaitMain(() -> dao.loadBySyncStatus(1).blockingGet().size() == 1);
        assertEquals(40, server.samplesOf(BAND).get(0).steps());
    }
}
