/*
 * Each public request builds an explicit intent for PharaonDeviceCommunicationService with one
 * ACTION_ constant and its extras, then delivers it with startService. Connect requests are also
 * copied to PharaonAppService. The constructor seeds the service's static currentStatus with the
 * service_down text when it is still null. The service reads the actions and extras by these exact
 * strings, so any rename must be made on both sides.
 */
package app.common.core.controller;

import android.content.Context;
import android.content.Intent;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.service.PharaonAppService;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;

/**
 * The app's handle on the band: each request is handed to PharaonDeviceCommunicationService as an
 * intent with its action.
 */
public class DeviceController {
    /**
     * Every action shares this prefix; the receiving service must compare against the same full
     * strings.
     */
    public static final String ACTION_PREFIX = "com.alrabex.pharaon.gadget.devices.action.";
    public static final String ACTION_CONNECT = ACTION_PREFIX + "connect";
    public static final String ACTION_DISCONNECT = ACTION_PREFIX + "disconnect";
    public static final String ACTION_FETCH_RECORDED_DATA = ACTION_PREFIX + "fetch_recorded_data";
    public static final String ACTION_REALTIME_SAMPLES = ACTION_PREFIX + "enable_realtime_samples";
    public static final String ACTION_SET_SYNC_SECONDS = ACTION_PREFIX + "set_sync_seconds";
    public static final String ACTION_SET_UPDATE_INTERVAL = ACTION_PREFIX + "set_update_interval";
    public static final String ACTION_STOP_ALL = ACTION_PREFIX + "stop_all";
    public static final String ACTION_LOG_EVENT = ACTION_PREFIX + "log_event";
    public static final String ACTION_SEND_EVENT = ACTION_PREFIX + "send_event";
    public static final String ACTION_WAKE_UP = ACTION_PREFIX + "request_wake_up";
    public static final String ACTION_MAKE_SYNC_CONFIG = ACTION_PREFIX + "make_sync_config";

    /**
     * Extra keys; several actions share the same key and are told apart only by their action.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_CONNECT_FIRST_TIME = "connect_first_time";
    public static final String EXTRA_DATA_TYPES = "data_types";
    public static final String EXTRA_ENABLE = "enable";
    public static final String EXTRA_SECONDS = "seconds";
    public static final String EXTRA_EVENT = "event";

    private final Context context;

    public DeviceController(Context context) {
        this.context = context;
        // A status that is already set is kept, so creating another controller does not reset a
        // live status.
        if (PharaonDeviceCommunicationService.currentStatus == null) {
            PharaonDeviceCommunicationService.currentStatus = context.getString(R.string.service_down);
        }
    }

    /**
     * An explicit component, so the intent reaches only this service class.
     */
    private Intent createIntent(String action) {
        return new Intent(context, PharaonDeviceCommunicationService.class).setAction(action);
    }

    private void send(Intent intent) {
        // Each call is delivered to the service's onStartCommand, starting the service first if it
        // is not running.
        context.startService(intent);
    }

    public void connect(GBDevice device, boolean firstTime) {
        // The device travels as a Parcelable extra; firstTime is passed along under
        // EXTRA_CONNECT_FIRST_TIME.
        sendConnect(createIntent(ACTION_CONNECT).putExtra(EXTRA_DEVICE, device).putExtra(EXTRA_CONNECT_FIRST_TIME, firstTime));
    }

    /** Connects to the saved device. */
    public void connect() {
        sendConnect(createIntent(ACTION_CONNECT));
    }

    /** PharaonAppService gets the connect request too: it keeps the app in the foreground. */
    private void sendConnect(Intent intent) {
        // The communication service is sent the request first.
        send(intent);
        // The copy keeps the action and extras, and setClass only changes the target, so both
        // services see the same request.
        send(new Intent(intent).setClass(context, PharaonAppService.class));
    }

    public void disconnect() {
        send(createIntent(ACTION_DISCONNECT));
    }

    public void onFetchRecordedData(int dataTypes) {
        // dataTypes is a bit mask; for example RecordedDataTypes.TYPE_ACTIVITY gives 1.
        send(createIntent(ACTION_FETCH_RECORDED_DATA).putExtra(EXTRA_DATA_TYPES, dataTypes));
    }

    public void onPharaonSamplesSupport(boolean enable) {
        send(createIntent(ACTION_REALTIME_SAMPLES).putExtra(EXTRA_ENABLE, enable));
    }

    public void setSyncSeconds(int seconds) {
        // Uses the same EXTRA_SECONDS key as setUpdateIntervalSeconds; only the action separates
        // the two.
        send(createIntent(ACTION_SET_SYNC_SECONDS).putExtra(EXTRA_SECONDS, seconds));
    }

    public void setUpdateIntervalSeconds(int seconds) {
        send(createIntent(ACTION_SET_UPDATE_INTERVAL).putExtra(EXTRA_SECONDS, seconds));
    }

    public void stopAll(boolean clearDevice) {
        // The clearDevice flag travels under the key EXTRA_ENABLE, so the service must read it as
        // "enable".
        send(createIntent(ACTION_STOP_ALL).putExtra(EXTRA_ENABLE, clearDevice));
    }

    public void logEvent(String event) {
        // Shares EXTRA_EVENT with sendEvent; the action decides whether the event is logged or
        // sent.
        send(createIntent(ACTION_LOG_EVENT).putExtra(EXTRA_EVENT, event));
    }

    public void sendEvent(String event) {
        send(createIntent(ACTION_SEND_EVENT).putExtra(EXTRA_EVENT, event));
    }

    public void requestWakeUp() {
        send(createIntent(ACTION_WAKE_UP));
    }
}
