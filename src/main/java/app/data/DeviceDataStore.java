/*
 * Persists app state in two places: JSON for the configured device, the discovered device and the
 * profile, plus tokens and sync settings, goes into private shared preferences, and activity
 * samples go into the database as data units. The configured device is cached in a static field
 * that saveDevice and clearDevice reset and loadDevice fills lazily. Sample inserts run on the io
 * scheduler and report on the main thread, and a successful batch insert then logs an event and
 * starts a sync. buildUser turns the stored profile into a user entity, and deleteAllData empties
 * the table before zeroing the stored last sync time.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.core.logging.ErrorLogger;

import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.R;
import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.entities.AbstractActivitySample;
import com.alrabex.pharaon.gadget.entities.Device;
import com.alrabex.pharaon.gadget.entities.User;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.model.DeviceType;
import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Stores the device, profile and sync settings in shared preferences and activity samples in the
 * local database.
 */
public class DeviceDataStore {

    /**
     * Cache of the last loaded device; null means the next loadDevice reads preferences again.
     */
    public static GBDevice currentDevice = null;

    public static void saveDevice(Context context, GBDevice configuredDevice)
    {
        // Dropping the cache before writing makes the next loadDevice deserialize the newly saved
        // JSON instead of returning the old instance.
        currentDevice = null;
        Gson gson = new Gson();
        String serialized = gson.toJson(configuredDevice);
        System.out.println(serialized);

        SharedPreferences sharedPref = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("device", serialized);
        // commit blocks until the write is persisted and returns whether it succeeded; that result
        // is ignored here.
        editor.commit();
    }

    public static GBDevice loadDevice(Context context)
    {
        // Once the cache is filled it is returned without rereading preferences, until saveDevice
        // or clearDevice resets it.
        if (currentDevice != null) return currentDevice;

        SharedPreferences sharedPref = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
        String serialized = sharedPref.getString("device", "");
        System.out.println("recuperado: "+ serialized);
        // A missing key gives the default and falls to the else branch, which also leaves the
        // cache empty.
        if(serialized != null && serialized.length() > 0)
        {
            Gson gson = new Gson();
            currentDevice =  gson.fromJson(serialized, GBDevice.class);
            return currentDevice;
        }
        else
        {
            System.out.println("No device asociated");
            currentDevice = null;
            return null;
        }
    }

    public static void clearDevice(Context context)
    {
        currentDevice = null;
        SharedPreferences sharedPref = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Putting null for a key removes it, so a later loadDevice takes the no-device branch.
        editor.putString("device", null);
        editor.commit();
    }

    public static ArrayList<DataUnit> getPendingData()
    {
        return null;
    }

    public static void insertSample(AbstractActivitySample activitySample, int source)
    {
        System.out.println("DataRepository: insertOrReplaceSample");

        // A sample is stored only if it has steps or a heart rate strictly between 0 and 255; e.g.
        // 0 steps with rate 255 is skipped, while 0 steps with rate 72 is kept.
        if(activitySample.getSteps()>0 || (activitySample.getHeartRate()>0 && activitySample.getHeartRate()<255))
        {
            ArrayList<DataUnit> dataUnits = new ArrayList<>();
            DataUnit dataUnit = new DataUnit(activitySample, source);
            dataUnits.add(dataUnit);

            // The insert runs on the io scheduler and the callbacks on the main thread; an error
            // is only printed, so the sample is not retried.
            AppDatabase.getDatabase().getDataUnitDao().insertAll(dataUnits)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                System.out.println("---- DATO GUARDADO ( "+result.size()+" )");
                            },
                            error -> {
                                error.printStackTrace();
                                System.out.println("---- ERROR AL GUARDAR DATO");
                            }
                    );
        }
        else
        {
            System.out.println("---- SIN INFORMACION NUEVA - OMITIDO ");

        }
    }


    /**
     * Unlike insertSample, every sample is stored without filtering, and each unit is built with
     * the fetched flag instead of a source value.
     */
    public static void insertSamples(AbstractActivitySample[] activitySamples, boolean fetched)
    {
        System.out.println("DataRepository: insertOrReplaceSample[]");


        if(activitySamples.length>0)
        {

            ArrayList<DataUnit> dataUnits = new ArrayList<>();
            for(int i=0;i< activitySamples.length;i++)
            {
                AbstractActivitySample activitySample = activitySamples[i];
                dataUnits.add(new DataUnit(activitySample, fetched));
            }

            // merge pending data
            ArrayList<DataUnit> pendingDataUnits = getPendingData();
            if(pendingDataUnits != null) dataUnits.addAll(pendingDataUnits);


            AppDatabase.getDatabase().getDataUnitDao().insertAll(dataUnits)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                System.out.println("---- DATOS GUARDADOS ( "+result.size()+" )- pasos: 0 heartrate: 0");
                                // These steps run only after a successful insert, so the sync call
                                // never runs ahead of the local write.
                                PharaonApplication.getDeviceController().logEvent("last DB sync");
                                RetrofitCommonCalls.syncData(false);
                            },
                            error -> {
                                error.printStackTrace();
                                System.out.println("---- ERROR AL GUARDAR DATOS");
                            }
                    );
        }
        else
        {
            System.out.println("DataRepository: insertOrReplaceSample[] EMPTY");

        }

    }


    /**
     * The id is always 1, and setManufacturer receives the firmware version string.
     */
    public static Device toDeviceEntity(GBDevice device) {
        Device entity = new Device();
        entity.setId(1L);
        entity.setAlias(device.getAlias());
        entity.setName(device.getName());
        entity.setModel(device.getModel());
        entity.setManufacturer(device.getFirmwareVersion());
        entity.setIdentifier(device.getAddress());

        return entity;
    }

    /**
     * Returns null when no profile is stored; otherwise a user with id 2, the localized patient
     * name and the profile's gender.
     */
    public static User buildUser()
    {
        Context context = PharaonApplication.appContext;

        PharaonProfile profile = DeviceDataStore.loadProfile(context);

        if(profile != null)
        {
            User user = new User();
            user.setGender(profile.getGender());
            user.setId(2L);
            user.setName(context.getString(R.string.patient));
            if(profile.getBirthdate() != null && profile.getBirthdate().length() > 0)
            {
                // The birthdate must be in dd/MM/yyyy form; on a parse failure the error is logged
                // and the user is still returned, just without a birthday.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String dtStart = profile.getBirthdate();
                try
                {
                    Date date = sdf.parse(dtStart);
                    user.setBirthday(date);
                    System.out.println(date);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }
            return user;
        }
        else
        {
            return null;
        }

    }

    public static void saveFcmToken(Context context, String fcmToken)
    {
        // Tokens, sync settings, the profile and the discovered device share this preferences
        // file, which is separate from the one that holds the configured device.
        SharedPreferences sharedPref = context.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("fcm", fcmToken);
        editor.commit();
    }

    public static String loadFcmToken(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        String fcmToken = sharedPref.getString("fcm", "");
        return fcmToken;
    }

    public static void saveDiscoveredDevice(Context context, DiscoveredDevice discoveredDevice)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Null removes the stored entry; otherwise the MAC address is copied from the wrapped
        // device when there is one, and the device type is set to a fixed value before
        // serializing.
        if(discoveredDevice != null)
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only fields marked with Gson's Expose annotation are written, so loading must use
            // the same setting to read the same field set back.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            if(discoveredDevice.getDevice() != null) discoveredDevice.setMacAddress(discoveredDevice.getDevice().getAddress());
            discoveredDevice.setDeviceType(DeviceType.MIBAND5);
            String serialized = gson.toJson(discoveredDevice);
            System.out.println("serialized: " + serialized);
            editor.putString("pharaon_device", serialized);
        }
        else
        {
            editor.putString("pharaon_device", null);
        }
        editor.commit();
    }

    public static DiscoveredDevice loadDiscoveredDevice(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        String serialized = sharedPref.getString("pharaon_device", null);

        if(serialized != null && serialized.length() > 0)
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();

            System.out.println("deserialized: " + serialized);
            DiscoveredDevice discoveredDevice =  gson.fromJson(serialized, DiscoveredDevice.class);
            // The type is set again after reading, so the result does not depend on whether that
            // field was in the JSON.
            discoveredDevice.setDeviceType(DeviceType.MIBAND5);
            return discoveredDevice;
        }
        else
        {
            System.out.println("No device asociated");
            return null;
        }
    }


    public static void saveLastSync(GregorianCalendar timestamp)
    {
        // A null calendar stores 0, which is how deleteAllData resets the last sync time.
        if (timestamp == null)
        {
            storeLastSyncTime(0L);
        }
        else
        {
            storeLastSyncTime(timestamp.getTimeInMillis());
        }
    }

    public static void storeLastSyncTime(final long timestampInMillis) {
        // Written with commit, so a loadLastSyncTime right after returns this value.
        final SharedPreferences.Editor editor = PharaonApplication.appContext.getSharedPreferences("pharaon", Context.MODE_PRIVATE).edit();
        editor.putLong("last_sync", timestampInMillis);
        editor.commit();

        System.out.println("Stored timestamp: " + timestampInMillis);
    }

    /**
     * Returns the stored timestamp of the last sync.
     */
    public static long loadLastSyncTime() {
        long lastSync = 0L;
        final String key = "last_sync";

        final SharedPreferences preferences = PharaonApplication.appContext.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        // 0 both when nothing was ever stored and after a reset through saveLastSync(null), so
        // callers cannot tell the two apart.
        lastSync = preferences.getLong(key, 0);

        System.out.println("timestamp recuperado: " + lastSync);

        return lastSync;
    }

    public static void saveProfile (Context context, PharaonProfile profile)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Uses the same Expose-only Gson setup as loadProfile so both sides see the same fields; a
        // null profile removes the entry.
        if(profile != null)
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            String serialized = gson.toJson(profile);
            System.out.println("serialized: " + serialized);
            editor.putString("pharaon_profile", serialized);
        }
        else
        {
            editor.putString("pharaon_profile", null);
        }
        editor.commit();
    }

    public static PharaonProfile loadProfile(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        String serialized = sharedPref.getString("pharaon_profile", null);

        if(serialized != null && serialized.length() > 0)
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            System.out.println("deserialized: " + serialized);
            PharaonProfile profile =  gson.fromJson(serialized, PharaonProfile.class);
            return profile;
        }
        else
        {
            System.out.println("No profile asociated");
            return null;
        }
    }
    /**
     * Runs ClearDataTask and passes subscribe a lambda that resets the stored last sync time to 0.
     */
    public static void deleteAllData() {

        // The delete runs on the io scheduler, and the reset runs on the main thread only after
        // the delete completes.
        Completable.fromCallable(ClearDataTask.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    DeviceDataStore.saveLastSync(null);
                    System.out.println("DATOS ELIMINADOS");
                });
    }

    /**
     * A synchronous DAO call; deleteAllData reaches it through ClearDataTask on the io scheduler.
     */
    public static Object deleteDatabaseRecords() {
        AppDatabase.getDatabase().getDataUnitDao().deleteAll();
        return null;
    }

    public static void saveFcmTokenBackup(String fcmToken)
    {

        // apply, unlike the commit used by most setters here, updates memory at once and writes to
        // disk in the background.
        SharedPreferences.Editor editor = PharaonApplication.appContext.getSharedPreferences("pharaon", Context.MODE_PRIVATE).edit();
        editor.putString("PREF_FCM_TOKEN_BACKUP", fcmToken);
        editor.apply();
    }

    public static String loadFcmTokenBackup()
    {
        final SharedPreferences preferences = PharaonApplication.appContext.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        String fcmToken = preferences.getString("PREF_FCM_TOKEN_BACKUP", null);
        return fcmToken;
    }


    public static void saveSyncSeconds(int seconds)
    {

        SharedPreferences.Editor editor = PharaonApplication.appContext.getSharedPreferences("pharaon", Context.MODE_PRIVATE).edit();
        editor.putInt("SYNC_SECONDS", seconds);
        editor.apply();
    }

    public static int loadSyncSeconds()
    {
        final SharedPreferences preferences = PharaonApplication.appContext.getSharedPreferences("pharaon", Context.MODE_PRIVATE);
        // Defaults to 1800 seconds, that is 30 minutes, when no interval has been saved.
        int syncSeconds = preferences.getInt("SYNC_SECONDS", 1800);
        return syncSeconds;
    }
}
