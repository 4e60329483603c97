/*
 * Wraps the app's server calls made through the API service created by ServiceGenerator, each run
 * on the RxJava io scheduler with results delivered on the Android main thread to an optional
 * CommonCallListener. Several calls also persist data into DeviceDataStore in a map step on the io
 * thread, before the listener is told. The sync path reads unsynced rows from the local database,
 * appends stored pending data, posts them as JSON, then marks the sent timestamp range with the
 * outcome. The static syncStatus flag keeps syncData runs from overlapping and is announced by a
 * local broadcast at each change. Later syncs are scheduled either through AlarmManager or through
 * an Rx interval, sharing the static PendingIntent, Disposable and secondsDelay fields.
 */
package com.alrabex.pharaon.retrofit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.service.AlarmBroadCastReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppUtils;
import app.data.DeviceDataStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so the fields below are process-wide state shared by all callers.
 */
public class RetrofitCommonCalls {

    /**
     * 0 means idle and 1 means a syncData run is in progress; only syncData sets 1, and each way a
     * run can end sets 0 again and broadcasts the sync_status action with the value in the
     * "status" extra.
     */
    public static int syncStatus = 0;

    private final static boolean EMULATE = true;
    /**
     * Both alarm PendingIntents use this request code; they are told apart only by their intent
     * action.
     */
    private static final int ALARM_REQUEST_CODE = 125;

    /**
     * Held so cancelFetchAlarms can cancel the pending fetch alarm; null once cancelled.
     */
    public static PendingIntent fetchAlarmIntent = null;
    /**
     * Held so cancelAlarms can cancel the pending sync alarm; null once cancelled.
     */
    public static PendingIntent alarmIntent = null;
    public static Disposable delayedSyncDisposable;
    /**
     * -1 means unset; serverSessionDelayedSync and delayedSyncV2(int) write it, the cancel methods
     * reset it to -1, and delayedSyncV2() reads it.
     */
    public static int secondsDelay = -1;
    /**
     * The running interval subscription; it is disposed before being replaced, so at most one
     * server-session interval is live at a time.
     */
    public static Disposable serverSessionSyncDisposable = null;


    /**
     * Logs in and hands the returned token to callListener.onSuccess; on failure it shows an error
     * dialog first, then calls onError.
     */
    public static void login(final Context parentCtx, String login, final String pass, final boolean savePass, final CommonCallListener callListener) {

        API api =  ServiceGenerator.createService(API.class);
        api.login(login, pass, AppUtils.getInstallationId(parentCtx), "")
                .subscribeOn(Schedulers.io())
                .map(loginResponse -> {
                    // Runs inside map on the io thread, so the preferences are written before the
                    // listener receives the token.
                    SharedPreferences prefs = parentCtx.getSharedPreferences(
                            "com.alrabex.pharaon.pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PREF_CONFIG_USERNAME", loginResponse.getUserName());
                    editor.putString("login", login);
                    editor.putBoolean("savePass", savePass);

                    // With savePass false the password entry is put as null, which
                    // SharedPreferences.Editor treats as removing the key, so an earlier saved
                    // password does not survive.
                    if( savePass ){
                        editor.putString("pass", pass);
                    }else{
                        editor.putString("pass", null);
                    }

                    editor.apply();

                    return loginResponse.token;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    if( callListener != null ){
                        callListener.onSuccess(token);
                    }


                }, throwable -> {
                    throwable.printStackTrace();
                    AppUtils.showErrorDialog(throwable, parentCtx);

                    if( callListener != null ){
                        callListener.onError(throwable);
                    }
                });
    }

    /**
     * Reports an alarm reading for the stored discovered device, passing the timestamp, heart-rate
     * value and the upper and lower limits unchanged.
     */
    public static void triggerAlarmSignal(final Context parentCtx, long timeStamp, int hr, int maxAlarm, int minAlarm,  final CommonCallListener callListener) {

        DiscoveredDevice discoveredDevice = DeviceDataStore.loadDiscoveredDevice(parentCtx);

        // With no stored device the call only prints a message and callListener is never invoked,
        // so a caller waiting on it gets no callback at all.
        if (discoveredDevice != null) {
            API api = ServiceGenerator.createService(API.class);
            // The second argument is the MD5 of the MAC address joined with a fixed suffix; every
            // device call in this class builds it the same way from the MAC it sends.
            api.alarmTriggered(
                    discoveredDevice.getMacAddress(),
                    AppUtils.md5(discoveredDevice.getMacAddress() + "DEVICE_HASH_SALT_PLACEHOLDER"),
                    timeStamp,
                    hr,
                    maxAlarm,
                    minAlarm
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringServerResponse -> {
                        if (callListener != null) {
                            callListener.onSuccess(stringServerResponse);
                        }


                    }, throwable -> {
                        throwable.printStackTrace();

                        if (callListener != null) {
                            callListener.onError(throwable);
                        }
                    });
        } else{
                System.out.println("ALARM --> no hay device");

        }
    }

    /**
     * discoveredDevice is dereferenced straight away, so it must not be null.
     */
    public static void getSecret(final Context parentCtx,final DiscoveredDevice discoveredDevice, final CommonCallListener callListener) {

        API api =  ServiceGenerator.createService(API.class);

        api.getSecret(discoveredDevice.getMacAddress(), AppUtils.md5(discoveredDevice.getMacAddress() + "DEVICE_HASH_SALT_PLACEHOLDER"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stringServerResponse -> {
                    if( callListener != null ){
                        callListener.onSuccess(stringServerResponse);
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    AppUtils.showErrorDialog(throwable, parentCtx);

                    if( callListener != null ){
                        callListener.onError(throwable);
                    }
                });
    }

    /**
     * Registers this installation and token for the device, then saves the token and, on status 1,
     * the returned profile.
     */
    public static void setPairingInfo(final Context parentCtx,String currentDeviceMac, String token, final CommonCallListener callListener) {
        API api =  ServiceGenerator.createService(API.class);

        // A null token sends nothing and never calls the listener.
        if( token != null) {
            api.setPairingInfo(currentDeviceMac, AppUtils.md5(currentDeviceMac + "DEVICE_HASH_SALT_PLACEHOLDER"),
                    AppUtils.getInstallationId(parentCtx), AppUtils.getDeviceName(), token)
                    .subscribeOn(Schedulers.io())
                    .map( response -> handleFcmTokenResponseMillis(parentCtx, token, response) )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(serverResponse -> {
                        if( callListener != null ){
                            callListener.onSuccess(serverResponse);
                        }

                    }, throwable -> {
                        throwable.printStackTrace();
                        AppUtils.showErrorDialog(throwable, parentCtx);

                        if( callListener != null ){
                            callListener.onError(throwable);
                        }
                    });
        }
    }

    /**
     * Saves the token, then on status 1 stores the profile from the response and its last activity
     * as the last sync time.
     */
    public static ServerResponse handleFcmTokenResponseMillis(Context parentCtx,String token, ServerResponse serverResponse){
        DeviceDataStore.saveFcmToken(parentCtx, token);
        if ( serverResponse.status == 1 ) {
            DeviceDataStore.saveProfile(parentCtx, (PharaonProfile)serverResponse.data);
            // getLastactivity is treated as seconds and widened to milliseconds: a value of 120 is
            // stored as 120000.
            DeviceDataStore.storeLastSyncTime(((PharaonProfile)serverResponse.data).getLastactivity() * 1000L);
        }

        return serverResponse;
    }

    /**
     * Sends the same request as setPairingInfo with the same persistence, but on failure it only
     * logs and calls onError, with no error dialog.
     */
    public static void setFCMToken(final Context parentCtx, String currentDeviceMac, String token, final CommonCallListener callListener) {

        API api = ServiceGenerator.createService(API.class);

        if( token != null) {
            api.setPairingInfo(currentDeviceMac, AppUtils.md5(currentDeviceMac + "DEVICE_HASH_SALT_PLACEHOLDER"),
                    AppUtils.getInstallationId(parentCtx), AppUtils.getDeviceName(), token)
                    .subscribeOn(Schedulers.io())
                    .map( response -> handleFcmTokenResponse(parentCtx, token, response) )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(serverResponse -> {
                        if( callListener != null ){
                            callListener.onSuccess(serverResponse);
                        }

                    }, throwable -> {
                        throwable.printStackTrace();

                        if( callListener != null ){
                            callListener.onError(throwable);
                        }
                    });

        }
    }

    /**
     * Same steps as handleFcmTokenResponseMillis: the token is saved whatever the status, the
     * profile and last sync time only when status is 1.
     */
    public static ServerResponse handleFcmTokenResponse(Context parentCtx, String token, ServerResponse serverResponse){
        DeviceDataStore.saveFcmToken(parentCtx, token);
        if ( serverResponse.status == 1 ) {
            DeviceDataStore.saveProfile(parentCtx, (PharaonProfile)serverResponse.data);
            DeviceDataStore.storeLastSyncTime(((PharaonProfile)serverResponse.data).getLastactivity() * 1000L);
        }

        return serverResponse;
    }

    /**
     * Unbinds the device for this installation; errors go to the listener with no dialog.
     */
    public static void unboundDevice(final Context parentCtx, String currentDeviceMac, final CommonCallListener callListener) {

        API api = ServiceGenerator.createService(API.class);
        api.unboundDevice(currentDeviceMac, AppUtils.md5(currentDeviceMac + "DEVICE_HASH_SALT_PLACEHOLDER"), AppUtils.getInstallationId(parentCtx))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stringServerResponse -> {
                    if( callListener != null ){
                        callListener.onSuccess(stringServerResponse);
                    }

                }, throwable -> {
                    throwable.printStackTrace();

                    if( callListener != null ){
                        callListener.onError(throwable);
                    }
                });
    }

    /**
     * Sends the profile as JSON and, on status 1, keeps it locally; a null profile sends nothing
     * and never calls the listener.
     */
    public static void setProfile(final Context parentCtx, String currentDeviceMac, PharaonProfile profile, final CommonCallListener callListener) {

        API api = ServiceGenerator.createService(API.class);

        if( profile != null) {
            // A plain Gson writes every non-transient field, unlike the sync path, which writes
            // only @Expose fields.
            Gson gson = new Gson();
            String profileJson = gson.toJson(profile);

            api.setProfileData(currentDeviceMac, AppUtils.md5(currentDeviceMac + "DEVICE_HASH_SALT_PLACEHOLDER"), profileJson )
                    .subscribeOn(Schedulers.io())
                    .map( response -> storeProfileOnSuccess(parentCtx, profile, response) )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringServerResponse -> {
                        if( callListener != null ){
                            callListener.onSuccess(stringServerResponse);
                        }

                    }, throwable -> {
                        throwable.printStackTrace();
                        AppUtils.showErrorDialog(throwable, parentCtx);

                        if( callListener != null ){
                            callListener.onError(throwable);
                        }
                    });
        }
    }

    /**
     * Stores the profile that was sent, not anything from the response, and only when status is 1.
     */
    public static ServerResponse storeProfileOnSuccess(Context parentCtx, PharaonProfile pharaonProfile, ServerResponse  response){
        if ( response.status == 1 ) {
            DeviceDataStore.saveProfile(parentCtx, pharaonProfile);
        }
        return response;
    }



    /**
     * Posts the given data units as JSON; a null or empty list sends nothing and never calls the
     * listener.
     */
    public static void sendData(final Context parentCtx, String currentDeviceMac, ArrayList<DataUnit> dataArray, final CommonCallListener callListener) {

        API api = ServiceGenerator.createService(API.class);

        if( dataArray != null && dataArray.size() > 0) {
            Gson gson = new Gson();
            String dataJson = gson.toJson(dataArray);

            api.sendSyncDataRx(currentDeviceMac, AppUtils.md5(currentDeviceMac + "DEVICE_HASH_SALT_PLACEHOLDER"), dataJson)
                    .subscribeOn(Schedulers.io())
                    .map( RetrofitCommonCalls::passThroughResponse )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringServerResponse -> {
                        if( callListener != null ){
                            callListener.onSuccess(stringServerResponse);
                        }

                    }, throwable -> {
                        throwable.printStackTrace();
                        AppUtils.showErrorDialog(throwable, parentCtx);

                        if( callListener != null ){
                            callListener.onError(throwable);
                        }
                    });
        }
    }

    /**
     * Identity map step used by sendData; it returns the response unchanged.
     */
    public static ServerResponse passThroughResponse (ServerResponse serverResponse) {
        return serverResponse;
    }

    /**
     * Posts items for the device from DeviceDataStore.loadDevice, then records the outcome in the
     * database and ends the run by resetting syncStatus and broadcasting it.
     */
    private static void syncDataReqPart( List<DataUnit> items, boolean withEmpty){
        GBDevice currentDevice =  DeviceDataStore.loadDevice(PharaonApplication.instance);

        // An empty list is posted only when withEmpty is true; with no device, or nothing to send,
        // the else branch just ends the run.
        if( currentDevice != null &&  (items.size() > 0 || withEmpty) ) {
            API api = ServiceGenerator.createService(API.class);
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only fields marked @Expose on DataUnit are written into the JSON.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();

            String dataJson = gson.toJson(items);

            api.sendSyncDataRx(currentDevice.getAddress(), AppUtils.md5(currentDevice.getAddress() + "DEVICE_HASH_SALT_PLACEHOLDER"), dataJson)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringServerResponse -> {
                        // Status 1 marks the sent rows as 1 (synced); any other status writes 0,
                        // so they stay eligible for the next loadBySyncStatus(0).
                        int syncval = 1;
                        if (stringServerResponse.status != 1) {
                            syncval = 0;

                            System.out.println("ERROR: " + stringServerResponse.error);
                            System.out.println("ERROR AL ENVIAR - MARCADOS COMO NO SINCRONIZADOS (0)");
                        }

                        //ENVIE OK O NO
                        if (items.size() > 0) {
                            // The range is bounded by the timestamps of the first and last items
                            // in list order; the list holds the database rows first and the
                            // pending data from DeviceDataStore after them.
                            AppDatabase db = AppDatabase.getDatabase();
                            db.getDataUnitDao().updateSyncStatus(items.get(0).getTimestamp(),
                                    items.get(items.size() - 1).getTimestamp(), syncval)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(numUpdated -> {
                                        // syncStatus is reset only after the database update
                                        // finishes, success or error, so a new run cannot start
                                        // while rows are still being marked.
                                        System.out.println("MARCADOS COMO SINCRONIZADOS: " + numUpdated);
                                        //Notice all is synced
                                        syncStatus = 0;
                                        Intent intent = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
                                        intent.putExtra("status", syncStatus);
                                        LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent);
                                    }, throwable -> {
                                        System.out.println("ERROR -> AL MARCAR COMO SINCRONIZADOS");
                                        syncStatus = 0;
                                        Intent intent = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
                                        intent.putExtra("status", syncStatus);
                                        LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent);
                                    });


                        } else{
                            // An empty list was posted successfully, so there are no rows to mark
                            // and the run ends here.
                            System.out.println("SYNC SEND EMPTY");
                            syncStatus = 0;
                            Intent intent = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
                            intent.putExtra("status", syncStatus);
                            LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent);
                        }

                    }, throwable -> {
                        // A failed request leaves the rows untouched; they were loaded with status
                        // 0 and keep it, so the next run sends them again.
                        throwable.printStackTrace();

                        System.out.println("ERROR AL ENVIAR - MARCAR COMO NO SINCRONIZADOS (0): " + throwable.toString());
                        syncStatus = 0;
                        Intent intent = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
                        intent.putExtra("status", syncStatus);
                        LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent);
                    });
        }
        else{
            // Nothing was sent, so the run ends at once.
            syncStatus = 0;
            Intent intent = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
            intent.putExtra("status", syncStatus);
            LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Starts one sync run unless one is already going: sets syncStatus to 1, broadcasts it, loads
     * unsynced rows and hands them to collectPendingData.
     */
    public static void syncData(boolean sendEmpty){


        // The flag is set and broadcast before the database query, so a second call arriving
        // meanwhile falls to the else branch.
        if( syncStatus == 0 ) {
            syncStatus = 1;
            Intent intent = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
            intent.putExtra("status", syncStatus);
            LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent);

            AppDatabase db = AppDatabase.getDatabase();
            // The map step runs on the io thread, so collectPendingData, and the request it
            // starts, run there too.
            db.getDataUnitDao().loadBySyncStatus(0)
                    .subscribeOn(Schedulers.io())
                    .map(dataUnits -> collectPendingData(sendEmpty, dataUnits))
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(pendingUnits -> {

                        // This only logs; syncStatus is reset by the callbacks in syncDataReqPart
                        // or by collectPendingData, not here.
                        if (pendingUnits.size() > 0) {
                            System.out.println("MARCADOS COMO PENDIENTES SINCRONIZADOS (2) - OK");
                        }


                    }, throwable -> {
                        // A database or map failure would otherwise leave syncStatus at 1 and
                        // block every later run, so it is reset here.
                        throwable.printStackTrace();

                        System.out.println("MARCADOS COMO PENDIENTES SINCRONIZADOS (2) - Error: " + throwable.toString());
                        syncStatus = 0;
                        Intent intent2 = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
                        intent2.putExtra("status", syncStatus);
                        LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent2);
                    });

        }
        else{
            // A call made during a run is dropped, not queued.
            System.out.println("---- YA ESTA SINCRONIZANDO");
        }
    }

    /**
     * Appends DeviceDataStore.getPendingData to the list it is given, so that list must be
     * mutable, then either starts the send or ends the run.
     */
    public static List collectPendingData (boolean sendEmpty, List dataCollection  ) {
        ArrayList<DataUnit> pendingData = DeviceDataStore.getPendingData();
        if( pendingData != null ) {
            dataCollection.addAll(pendingData);
        }

        if( dataCollection.size() > 0 || sendEmpty ) {
            int start = 0;
            // Only the last ten items are printed: with 25 items start is 15 and indices 15 to 24
            // are shown.
            if( dataCollection.size() > 10 ){
                start = dataCollection.size() - 10;
                System.out.println("A SINCRONIZAR " + dataCollection.size() + " MOSTRANDO 10 ULTIMAS");
            }

            for( int i = start; i < dataCollection.size(); i++ ) {
                System.out.println("--- " + dataCollection.get(i));
            }

            // sendEmpty becomes withEmpty, so with sendEmpty true even an empty list is posted.
            RetrofitCommonCalls.syncDataReqPart(dataCollection, sendEmpty);
        }
        else{
            // Nothing to send and sendEmpty false, so the run ends here without a request.
            System.out.println("NO HAY DATOS QUE SINCRONIZAR ");
            syncStatus = 0;
            Intent intent = new Intent("com.alrabex.pharaon.pharaonapplication.action.sync_status");
            intent.putExtra("status", syncStatus);
            LocalBroadcastManager.getInstance(PharaonApplication.getContext()).sendBroadcast(intent);
        }

        return dataCollection;
    }

    /**
     * Replaces any fetch alarm with one firing after the given number of seconds, broadcast to
     * AlarmBroadCastReceiver with the fetch action.
     */
    public static void setFetchAlarm(int seconds) {

        final Context parentCtx =  PharaonApplication.getContext();

        Log.e("FETCH ALARM", "reset alarm, seconds: " + seconds);

        cancelFetchAlarms();

        // cancelFetchAlarms has just set the field to null, so this branch runs on each call and
        // builds a fresh PendingIntent.
        if (RetrofitCommonCalls.fetchAlarmIntent == null) {
            Intent receiverIntent = new Intent(parentCtx, AlarmBroadCastReceiver.class);
            receiverIntent.setAction("com.alrabex.pharaon.fetch_alarm_signal");
            RetrofitCommonCalls.fetchAlarmIntent =
                    PendingIntent.getBroadcast(parentCtx, ALARM_REQUEST_CODE, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmMgr = (AlarmManager) parentCtx.getSystemService(Context.ALARM_SERVICE);

        // seconds times 1000 is worked out in int before it is added to the long clock: 300
        // seconds adds 300000 ms, and the sum stays right only up to 2147483 seconds.
        alarmMgr.setAlarmClock(
                new AlarmManager.AlarmClockInfo(
                        System.currentTimeMillis() + seconds * 1000,
                        RetrofitCommonCalls.fetchAlarmIntent),
                RetrofitCommonCalls.fetchAlarmIntent);
    }

    /**
     * Uses secondsDelay when positive, as set by serverSessionDelayedSync, otherwise the interval
     * stored in DeviceDataStore.
     */
    public static void delayedSyncV2() {
        delayedSyncV2(RetrofitCommonCalls.secondsDelay > 0 ? RetrofitCommonCalls.secondsDelay : DeviceDataStore.loadSyncSeconds());
    }

    /**
     * Replaces any sync alarm with one firing after the given seconds, broadcast to
     * AlarmBroadCastReceiver with the action "none".
     */
    public static void delayedSyncV2(int seconds) {

        final Context parentCtx =  PharaonApplication.getContext();

        // The stored interval overwrites secondsDelay whatever seconds is: after
        // serverSessionDelayedSync(30) a no-argument call waits 30 seconds, but it then sets
        // secondsDelay to the stored value, which the next no-argument call uses.
        RetrofitCommonCalls.secondsDelay = DeviceDataStore.loadSyncSeconds();//Always from storage

        Log.e("Sync", "reset alarm, seconds: " + seconds);
        cancelAlarms();

        if (RetrofitCommonCalls.alarmIntent == null) {
            Intent receiverIntent = new Intent(parentCtx, AlarmBroadCastReceiver.class);
            receiverIntent.setAction("none");
            RetrofitCommonCalls.alarmIntent =
                    PendingIntent.getBroadcast(parentCtx, ALARM_REQUEST_CODE, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmMgr = (AlarmManager) parentCtx.getSystemService(Context.ALARM_SERVICE);

        alarmMgr.setAlarmClock(
                new AlarmManager.AlarmClockInfo(
                        System.currentTimeMillis() + seconds * 1000,
                        RetrofitCommonCalls.alarmIntent),
                RetrofitCommonCalls.alarmIntent);
    }

    /**
     * Cancels the held fetch PendingIntent, which also stops an alarm set with it; when the field
     * is null nothing happens.
     */
    public static void cancelFetchAlarms() {

        if (RetrofitCommonCalls.fetchAlarmIntent != null) {
            RetrofitCommonCalls.fetchAlarmIntent.cancel();
            RetrofitCommonCalls.fetchAlarmIntent = null;
        }
    }

    /**
     * Cancels the held sync PendingIntent and clears the field; when it is null nothing happens.
     */
    public static void cancelAlarms() {

        if (RetrofitCommonCalls.alarmIntent != null) {
            RetrofitCommonCalls.alarmIntent.cancel();
            RetrofitCommonCalls.alarmIntent = null;
        }
    }



    /**
     * Sets the sync alarm through delayedSyncV2 and always returns null, since no Disposable is
     * made.
     */
    public static Disposable delayedSync( int seconds ) {

        RetrofitCommonCalls.cancelAlarms();

        RetrofitCommonCalls.delayedSyncV2(seconds);

        return null;
    }

    /**
     * Starts a repeating Rx timer calling syncData(true) every seconds; for zero or negative
     * seconds nothing changes and null is returned.
     */
    public static Disposable serverSessionDelayedSync( int seconds ) {

        if( seconds > 0 ) {
            RetrofitCommonCalls.secondsDelay = seconds;
            if(RetrofitCommonCalls.serverSessionSyncDisposable != null && !RetrofitCommonCalls.serverSessionSyncDisposable.isDisposed() ){
                RetrofitCommonCalls.serverSessionSyncDisposable.dispose();
            }

            // interval emits first after one full period, then once each period: with 30 the first
            // sync comes at 30 seconds.
            RetrofitCommonCalls.serverSessionSyncDisposable =
                    Observable.interval(seconds, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                System.out.println("SERVER REALTIME -> Sync");

                                // syncData skips the tick if a run is still going, so slow sends
                                // do not pile up.
                                RetrofitCommonCalls.syncData(true);
                            });

            return RetrofitCommonCalls.serverSessionSyncDisposable;
        }

        return null;
    }

    /**
     * Stops the server-session timer and resets secondsDelay, so delayedSyncV2() falls back to the
     * stored interval.
     */
    public static void cancelServerSessionDelayedSync() {

        if(RetrofitCommonCalls.serverSessionSyncDisposable != null && !RetrofitCommonCalls.serverSessionSyncDisposable.isDisposed() ){
            RetrofitCommonCalls.serverSessionSyncDisposable.dispose();
        }
        RetrofitCommonCalls.serverSessionSyncDisposable = null;

        RetrofitCommonCalls.secondsDelay = -1;
    }

    /**
     * Disposes delayedSyncDisposable if one is live, cancels the sync alarm and resets
     * secondsDelay.
     */
    public static void cancelDelayedSync() {

        if (RetrofitCommonCalls.delayedSyncDisposable != null && !RetrofitCommonCalls.delayedSyncDisposable.isDisposed()) {
            RetrofitCommonCalls.delayedSyncDisposable.dispose();
        }
        // delayedSync sets an alarm, not a disposable.
        RetrofitCommonCalls.cancelAlarms();

        RetrofitCommonCalls.secondsDelay = -1;
    }

    /**
     * Same load-and-send flow as syncData, but with the given Context, without the syncStatus
     * guard and without any sync_status broadcast.
     */
    public static void syncDataFromSyncAdapter(Context parentCtx, boolean sendEmpty){

        AppDatabase db = AppDatabase.getDatabaseWithContext(parentCtx);

        db.getDataUnitDao().loadBySyncStatus(0)
                .subscribeOn(Schedulers.io())
                .map(dataUnits -> collectPendingDataForSyncAdapter(parentCtx, sendEmpty, dataUnits))
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(pendingUnits -> {

                    if (pendingUnits.size() > 0) {
                        System.out.println("SYNDADAPTER ---> MARCADOS COMO PENDIENTES SINCRONIZADOS (2) - OK");

                    }


                }, throwable -> {
                    throwable.printStackTrace();

                    System.out.println("SYNDADAPTER ---> MARCADOS COMO PENDIENTES SINCRONIZADOS (2) - Error: " + throwable.toString());

                });
    }

    /**
     * Unlike collectPendingData, it sends only when the list has items; sendEmpty is just passed
     * along and cannot start a send on its own.
     */
    public static List collectPendingDataForSyncAdapter (final Context parentCtx, boolean sendEmpty, List continuosSyncData  ) {

        ArrayList<DataUnit> pendingData = DeviceDataStore.getPendingData();
        if( pendingData != null ) {
            continuosSyncData.addAll(pendingData);
        }

        if( continuosSyncData.size() > 0 ) {
            int start = 0;
            if( continuosSyncData.size() > 10 ){
                start = continuosSyncData.size() - 10;
                System.out.println("SYNDADAPTER ---> A SINCRONIZAR " + continuosSyncData.size() + " MOSTRANDO 10 ULTIMAS");
            }

            for( int i = start; i < continuosSyncData.size(); i++ ) {
                System.out.println("--- " + continuosSyncData.get(i));
            }

            syncDataReqPartSyncAdapter(parentCtx, continuosSyncData, sendEmpty);
        }
        else{
            System.out.println("NO HAY DATOS QUE SINCRONIZAR ");

        }

        return continuosSyncData;
    }

    /**
     * Posts items for the MAC of the stored discovered device, not the device used by
     * syncDataReqPart, then writes the outcome over the items' timestamp range.
     */
    private static void syncDataReqPartSyncAdapter( final Context parentCtx, List<DataUnit> items, boolean withEmpty){
        DiscoveredDevice discoveredDevice =  DeviceDataStore.loadDiscoveredDevice(parentCtx);

        if( discoveredDevice != null &&  (items.size() > 0 || withEmpty) ) {
            API api = ServiceGenerator.createService(API.class);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();

            String dataJson = gson.toJson(items);

            api.sendSyncDataRx(discoveredDevice.getMacAddress(), AppUtils.md5(discoveredDevice.getMacAddress() + "DEVICE_HASH_SALT_PLACEHOLDER"), dataJson)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stringServerResponse -> {
                        int syncval = 1;
                        if (stringServerResponse.status != 1) {
                            syncval = 0;

                            System.out.println("SYNDADAPTER ---> ERROR: " + stringServerResponse.error);
                            System.out.println("SYNDADAPTER ---> ERROR AL ENVIAR - MARCADOS COMO NO SINCRONIZADOS (0)");
                        }


                        // The range is updated after each answered request, with 1 on status 1 and
                        // 0 otherwise; a failed request leaves the rows as they were.
                        AppDatabase db = AppDatabase.getDatabaseWithContext(parentCtx);
                        db.getDataUnitDao().updateSyncStatus(items.get(0).getTimestamp(), items.get(items.size() - 1).getTimestamp(), syncval)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(numUpdated -> {
                                    System.out.println("SYNDADAPTER ---> MARCADOS COMO SINCRONIZADOS: " + numUpdated);

                                }, throwable -> {
                                    System.out.println("SYNDADAPTER ---> ERROR -> AL MARCAR COMO SINCRONIZADOS");

                                });
                    }, throwable -> {
                        throwable.printStackTrace();

                        System.out.println("SYNDADAPTER ---> ERROR AL ENVIAR - MARCAR COMO NO SINCRONIZADOS (0): " + throwable.toString());

                    });


        } else{
            System.out.println("SYNDADAPTER ---> NADA QUE SINCRONIZAR");
        }
    }

    /**
     * Callback for the request methods above; onSuccess receives the mapped result, and no method
     * here reads onError's return value.
     */
    public interface CommonCallListener {
        void onSuccess(Object object);
        boolean onError(Throwable t);
    }

}
