/*
 * Exercises the app's storage layers under Robolectric: the content provider at the data_units
 * URI, the Room DAO and DeviceDataStore's sample import and stored settings. Each DAO query
 * returns a Single that is read with blockingGet, so results are checked synchronously. The
 * statistics query groups rows into buckets whose size is given in minutes and reports each
 * bucket's start time as intervals. StatisticsTest builds its rows with the static sample helper
 * defined here.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.entities.AbstractActivitySample;
import com.alrabex.pharaon.gadget.entities.MiBandActivitySample;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.models.StatisticsQueryResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.data.DataDao;
import app.data.DeviceDataStore;

/** The storage the rest of the app rests on: Room DB, DeviceDataStore, content provider. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppTestSupport {
    /**
     * Collection URI: an inserted row gets an item URI with its id appended, and delete needs such
     * an item URI.
     */
    static final Uri UNITS = Uri.parse("content://com.alrabex.pharaon.syncadapter.provider/data_units");

    /**
     * Sets only the timestamp in seconds, the steps and the heart rate; the other sample fields
     * keep their defaults.
     */
    static MiBandActivitySample sample(int timestamp, int steps, int heartRate) {
        MiBandActivitySample sample = new MiBandActivitySample();
        sample.setTimestamp(timestamp);
        sample.setSteps(steps);
        sample.setHeartRate(heartRate);
        return sample;
    }

    static DataDao dao() {
        return AppDatabase.getDatabase().getDataUnitDao();
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletes() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("timestamp", 1000);
        values.put("steps", 10);
        values.put("heartRate", 70);
        Uri inserted = resolver.insert(UNITS, values);
        // The first row in an empty table gets id 1, so its item URI ends in /1.
        assertEquals(UNITS + "/1", inserted.toString());

        // The update goes through the collection URI and picks the row by the id in the values;
        // one row changes.
        values.put("id", 1L);
        values.put("steps", 20);
        assertEquals(1, resolver.update(UNITS, values, null, null));
        try (Cursor cursor = resolver.query(UNITS, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1000, cursor.getInt(cursor.getColumnIndexOrThrow("timestamp")));
            assertEquals(20, cursor.getInt(cursor.getColumnIndexOrThrow("steps")));
        }
        assertEquals(1, resolver.delete(inserted, null, null));
        assertEquals(0, dao().getAllDataUnits().blockingGet().size());

        // An id with no row, a delete without an id in the URI and an unknown path each throw
        // IllegalArgumentException.
        values.put("id", 99L);
        assertThrows(IllegalArgumentException.class, () -> resolver.update(UNITS, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(UNITS, null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://com.alrabex.pharaon.syncadapter.provider/other"), null, null, null, null));
    }

    @Test
    public void fetchedSamplesStoredThroughDeviceDataStoreShowInStatistics() {
        // 1_700_000_100 is itself a multiple of 900 (900 × 1_888_889), so base equals it and
        // starts a 15-minute bucket.
        int base = 1_700_000_100 - 1_700_000_100 % 900;
        AbstractActivitySample[] samples = {
                sample(base + 60, 100, 60), sample(base + 120, 50, 0), sample(base + 180, 0, 300),
                sample(base + 240, 10, 90), sample(base + 900, 7, 80)};
        DeviceDataStore.insertSamples(samples, true);
        // The same samples again: (source, timestamp) is unique, so nothing is added.
        DeviceDataStore.insertSamples(samples, true);
        assertEquals(5, dao().getAllDataUnits().blockingGet().size());

        // Buckets of 15 minutes over base to base + 1800 give two rows: the four samples at base +
        // 60 to base + 240 in the first and the one at base + 900 in the second.
        List<StatisticsQueryResult> rows = dao().queryStatistics(15, base, base + 1800).blockingGet();
        assertEquals(2, rows.size());
        StatisticsQueryResult first = rows.get(0);
        assertEquals(base, first.getIntervals());
        // 100 + 50 + 0 + 10 = 160.
        assertEquals(160, first.getSteps());
        assertEquals(0, first.getMinH());
        // The reading of 300 counts toward none of minimum, average and maximum, while 0 counts
        // toward all three: (60 + 0 + 90) / 3 = 50.
        assertEquals(50, first.getAvgH());
        assertEquals(90, first.getMaxH());
        assertEquals(7, rows.get(1).getSteps());
    }

    @Test
    public void syncMarksAreSetOverAnInclusiveRangeAndEmptyTablesGiveEmptyLists() {
        DataDao dao = dao();
        assertTrue(dao.getAllDataUnits().blockingGet().isEmpty());
        assertTrue(dao.loadBySyncStatus(0).blockingGet().isEmpty());
        // Empty tables give empty lists, not an error from the Single, even over the widest range.
        assertTrue(dao.queryStatistics(1, 0, Long.MAX_VALUE).blockingGet().isEmpty());

        // Inserts rows at timestamps 100, 200, 300 and 400.
        for (int t = 100; t <= 400; t += 100) dao.insert(new DataUnit(sample(t, 5, 70), 0));
        // Both ends of the range count, so 200, 300 and 400 are marked and only 100 stays
        // unsynced.
        assertEquals(3, (int) dao.updateSyncStatus(200, 400, 1).blockingGet());
        List<DataUnit> unsynced = dao.loadBySyncStatus(0).blockingGet();
        assertEquals(1, unsynced.size());
        assertEquals(100, unsynced.get(0).getTimestamp());

        long now = System.currentTimeMillis();
        dao.insert(new DataUnit(sample((int) (now / 1000), 12, 0), 0));
        // getDataUnitsOfDay takes milliseconds while timestamps are stored in seconds, hence now
        // here and now / 1000 above.
        List<DataUnit> today = dao.getDataUnitsOfDay(now).blockingGet();
        assertEquals(1, today.size());
        assertEquals(12, today.get(0).getSteps());

        assertEquals(1, dao.deleteById(today.get(0).getId()));
        DeviceDataStore.storeLastSyncTime(5000L);
        DeviceDataStore.deleteAllData();
        assertTrue(dao.getAllDataUnits().blockingGet().isEmpty());
        // The last sync time is polled until it reads 0, because the reset that follows
        // deleteAllData is not seen at once.
        awaitMain(() -> DeviceDataStore.loadLastSyncTime() == 0L);
    }

    @Test
    public void preferencesKeepProfileTokensAndSyncSeconds() {
        PharaonApplication context = (PharaonApplication) RuntimeEnvironment.getApplication();
        PharaonProfile profile = new PharaonProfile();
        profile.setAlarmMaxHeartRate(150);
        DeviceDataStore.saveProfile(context, profile);
        assertEquals(150, DeviceDataStore.loadProfile(context).getAlarmMaxHeartRate());
        // Saving null removes the stored profile, so loading afterwards gives null.
        DeviceDataStore.saveProfile(context, null);
        assertNull(DeviceDataStore.loadProfile(context));

        DeviceDataStore.saveFcmToken(context, "token-1");
        assertEquals("token-1", DeviceDataStore.loadFcmToken(context));
        DeviceDataStore.saveFcmTokenBackup("token-2");
        assertEquals("token-2", DeviceDataStore.loadFcmTokenBackup());
        // 1800 is what loadSyncSeconds gives before any value has been saved.
        assertEquals(1800, DeviceDataStore.loadSyncSeconds());
        DeviceDataStore.saveSyncSeconds(600);
        assertEquals(600, DeviceDataStore.loadSyncSeconds());

        // A cleared device is gone, also after it was loaded once.
        DeviceDataStore.saveDevice(context, new GBDevice(ServerTestSupport.band("00:00:5E:00:53:01")));
        assertNotNull(DeviceDataStore.loadDevice(context));
        DeviceDataStore.clearDevice(context);
        assertNull(DeviceDataStore.loadDevice(context));
    }
}
