/*
 * Static helpers used across the app: device and installation identifiers, title-casing text,
 * showing styled SweetAlert error dialogs, hex MD5 hashing, setting up the sync account and its
 * syncs through ContentResolver, and checking or opening Bluetooth settings. The methods hold no
 * state. requestManualSync and schedulePeriodicSync both call createSyncAccount first, so either
 * one also creates the account and its default periodic sync when they are missing.
 * showErrorDialog builds each dialog and hands it to showStyledDialog, which restyles the positive
 * button after showing it.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncRequest;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alrabex.pharaon.R;

import app.data.ApiException;

import app.common.core.logging.ErrorLogger;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class AppUtils {
    /**
     * Returns the string form of the UUID that UuidFactory gives for this context.
     */
    public static String getInstallationId(Context context) {
        UuidFactory uid = new UuidFactory(context);
        UUID u = uid.getUuid();
        return u.toString();
    }

    /**
     * The prefix test is case-sensitive. With manufacturer "abc", model "abc x1" gives "Abc x1",
     * while model "X1" gives "Abc X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after any whitespace, leaving every other
     * character as it is. Null or empty input comes back unchanged.
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        // A non-letter does not clear the flag, so the next letter is still raised: "hello 2go
        // wORLD" becomes "Hello 2Go WORLD".
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }


    public static void showStyledDialog(SweetAlertDialog sweetAlertDialog) {
        // Showing comes first because a Dialog builds its views in onCreate on its first show, and
        // the button is looked up afterwards.
        sweetAlertDialog.show();
        Button btnCustom = sweetAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnCustom.setBackgroundResource(R.drawable.custom_text_button_base);
        btnCustom.setPadding(0, 1, 0, 1);
        btnCustom.setTextSize(18f);
        btnCustom.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Chooses the message by error type. A socket timeout comes first, then an ApiException by
     * status code, and anything else shows its toString as the content. Exceptions raised while
     * building or showing the dialog are logged and swallowed, so the caller never sees them.
     */
    public static void showErrorDialog(Throwable e, Context context) {
        try {
            if (e instanceof SocketTimeoutException) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(context.getString(R.string.error))
                        .setContentText(context.getString(R.string.timeout_error));
                showStyledDialog(sweetAlertDialog);
            } else if (e instanceof ApiException) {
                switch (((ApiException) e).getStatusCode()) {
                    // 401, 402 and 422 share the invalid-credentials message.
                    case 401:
                    case 402:
                    case 422:
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.error))
                                .setContentText(context.getString(R.string.invalid_credentials));
                        showStyledDialog(sweetAlertDialog);
                        break;
                    case 429:
                        sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.error))
                                .setContentText(context.getString(R.string.too_many_request));
                        showStyledDialog(sweetAlertDialog);
                        break;
                    case 500:
                        sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.error))
                                .setContentText(context.getString(R.string.server_error));
                        showStyledDialog(sweetAlertDialog);
                        break;
                    // Any other status code, such as 404, shows no dialog at all.
                    default:
                        break;
                }
            } else {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(context.getString(R.string.error))
                        .setContentText(e.toString());
                showStyledDialog(sweetAlertDialog);
            }
        } catch (Exception exceptionError) {
            ErrorLogger.log(exceptionError);
            exceptionError.printStackTrace();
        }
    }


    /**
     * Returns null for null input, otherwise a new array of the same length. System.arraycopy
     * throws ArrayStoreException if an element is not a ParcelUuid.
     */
    static public ParcelUuid[] toParcelUuids(Parcelable[] uuids) {
        if (uuids == null) return null;
        ParcelUuid[] parcels = new ParcelUuid[uuids.length];
        System.arraycopy(uuids, 0, parcels, 0, uuids.length);
        return parcels;
    }

    /**
     * Returns the MD5 of the string's bytes as 32 lowercase hex digits, or an empty string if MD5
     * is unavailable. s must not be null. getBytes uses the platform default charset.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a negative byte into 0..255 first, so -1 gives "ff"
                // rather than "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values so every byte takes two characters, e.g. 10 gives "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
        return "";
    }

    /**
     * Makes sure the fixed sync account exists and is configured for the provider. It returns the
     * account whether it was just added or already present.
     */
    public static Account createSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(
                "PharaonAccount", "com.alrabex.pharaon");
        final String PROVIDER = "com.alrabex.pharaon.syncadapter.provider";
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // The periodic syncs are read before the account is added, so both branches test the same
        // snapshot.
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(newAccount, PROVIDER);

        // This is true only when the account is new. Either way the account is marked syncable
        // with auto-sync on. A periodic sync every 1800 seconds (30 × 60) is added only when none
        // is registered, so repeated calls do not stack syncs.
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            // Recommend schedule inexact sync every 30 mins

            long SYNC_FREQUENCY = 30 * 60;  // 30 minutes (in seconds)
            ContentResolver.setIsSyncable(newAccount, PROVIDER, 1);
            ContentResolver.setSyncAutomatically(newAccount, PROVIDER, true);
            if (syncs.isEmpty()) {
                ContentResolver.addPeriodicSync(
                        newAccount,
                        PROVIDER,
                        new Bundle(),
                        SYNC_FREQUENCY);
            }
        } else {
            ContentResolver.setIsSyncable(newAccount, PROVIDER, 1);
            ContentResolver.setSyncAutomatically(newAccount, PROVIDER, true);
            if (syncs.isEmpty()) {
                long SYNC_FREQUENCY = 30 * 60;  // 30 minutes (in seconds)
                ContentResolver.addPeriodicSync(
                        newAccount,
                        PROVIDER,
                        new Bundle(),
                        SYNC_FREQUENCY);
            }
        }
        return newAccount;
    }

  /**
   * Requests an immediate sync flagged as expedited and manual. The account comes from
   * createSyncAccount, so it is created and configured first if needed.
   */
  public static void requestManualSync(Context context) {
        // Start a manual sync
        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(createSyncAccount(context), "com.alrabex.pharaon.syncadapter.provider", b);
    }
    
    /**
     * Requests a periodic sync with the given interval and flex window, both in seconds as
     * SyncRequest.Builder.syncPeriodic takes them. This happens only when no periodic sync is
     * registered for the account and provider.
     */
    public static void schedulePeriodicSync(Context context, int SYNC_INTERVAL, int SYNC_FLEXTIME) {
        Account newAccount = createSyncAccount(context);
        String PROVIDER = "com.alrabex.pharaon.syncadapter.provider";
        ContentResolver.setIsSyncable(newAccount, PROVIDER, 1);
        ContentResolver.setSyncAutomatically(newAccount, PROVIDER, true);
        // The list is read after createSyncAccount has run, and that call registers its own
        // 1800-second periodic sync when none exists.
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(newAccount, PROVIDER);

        if (syncs.isEmpty()) {
            SyncRequest request = new SyncRequest.Builder()
                    .syncPeriodic(SYNC_INTERVAL, SYNC_FLEXTIME)
                    .setSyncAdapter(newAccount, PROVIDER)
                    .setExtras(new Bundle())
                    .build();
            ContentResolver.requestSync(request);
        }
    }

    /**
     * Returns true only when a Bluetooth service exists, it has an adapter, and the adapter is on.
     * Each failed check prints a reason and returns false.
     */
    public static boolean isBluetoothEnabled(Context context) {
            BluetoothManager bluetoothService = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothService == null) {
                System.out.println("No bluetooth service available");
                return false;
            }

            BluetoothAdapter bluetoothAdapter = bluetoothService.getAdapter();
            if (bluetoothAdapter == null) {
                System.out.println("No bluetooth adapter available");
                return false;
            }

            if (!bluetoothAdapter.isEnabled()) {
                System.out.println("Bluetooth not enabled");
                return false;
            }

            return true;
        }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity. startActivity from a
     * non-Activity context throws.
     */
    public static void openBluetoothSettings(Context context) {
        Intent intentOpenBluetoothSettings = new Intent();
        intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        context.startActivity(intentOpenBluetoothSettings);
    }
}
