/*
 * Shows a license agreement once per app version code and reports the answer through EulaCallback.
 * showEula looks up the version and checks a per-version flag in the default shared preferences.
 * If the flag is unset, it shows a non-cancelable dialog whose HTML body is read from an asset by
 * readAsset. Accept stores the flag and calls onAccepted. Reject and the close icon call
 * onRejected, and the close icon finishes the activity first. Every button sets the activity's
 * orientation back to sensor-driven.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.R;

import app.common.core.logging.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class EulaDialog {

    /**
     * Held weakly, so the callback may be gone by the time a button is pressed. Every use checks
     * for null.
     */
    public WeakReference<EulaCallback> callbackRef;
    public Activity activity;

    public EulaDialog(final Activity context, final EulaCallback callback) {
        this.activity = context;
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * When showEula shows nothing because this version was already accepted, onAccepted is called
     * at once on the strong reference passed in. Otherwise the dialog's buttons report later.
     */
    public static void showIfNeeded(final Activity context, final EulaCallback callback) {
        final boolean showed = new EulaDialog(context, callback).showEula();
        if (!showed) callback.onAccepted();
    }

    /**
     * Returns this app's package info, or null if the package manager cannot find it. showEula
     * reads versionCode and versionName from it.
     */
    public final PackageInfo getPackageInfo2() {
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public boolean showEula() {
        final PackageInfo versionInfo = getPackageInfo2();

        // the eulaKey changes every time you increment the version number in the AndroidManifest.xml
        final String eulaKey = "appeula" + versionInfo.versionCode;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // The default is false, so an unaccepted version shows the dialog. After accepting at
        // version code 12, "appeula12" is true, and version code 13 shows the dialog again.
        final boolean bAlreadyAccepted = prefs.getBoolean(eulaKey, false);
        if (!bAlreadyAccepted) {
            // app_name and the title view id below resolve through the imported library R class,
            // not the app's own.
            final String title = activity.getString(R.string.app_name) + " v " + versionInfo.versionName;
            final Dialog eulaDialog = new Dialog(activity);
            final View view = activity.getLayoutInflater().inflate(com.alrabex.pharaon.R.layout.eula_dialog_layout, null);
            final WebView webView = view.findViewById(com.alrabex.pharaon.R.id.text);
            final String summary = readAsset(activity, activity.getString(com.alrabex.pharaon.R.string.eula_filename));
            // The asset text is loaded as inline HTML, as it is: a '%' or '#' in it stays text.
            webView.loadDataWithBaseURL(
                    null, summary, "text/html", "UTF-8", null);

            final Button accept = view.findViewById(com.alrabex.pharaon.R.id.accept);
            accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    eulaDialog.dismiss();

                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(eulaKey, true);
                    // commit writes synchronously, so the flag is stored before onAccepted runs.
                    editor.commit();

                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onAccepted();
                    }
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                }
            });

            final Button reject = view.findViewById(com.alrabex.pharaon.R.id.reject);
            reject.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    eulaDialog.dismiss();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onRejected();
                    }
                }
            });

            final ImageView close = view.findViewById(com.alrabex.pharaon.R.id.closeIcon);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    eulaDialog.dismiss();
                    // The activity is finished before onRejected is called, unlike with the reject
                    // button, which leaves it open.
                    activity.finish();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onRejected();
                    }
                }
            });

            final TextView titleTV = view.findViewById(R.id.title);
            titleTV.setText(title);

            eulaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            eulaDialog.setContentView(view);
            // Because it is not cancelable, back and outside touches do not close it; one of the
            // three controls must be used.
            eulaDialog.setCancelable(false);
            eulaDialog.show();
        }
        // True when the dialog was shown, false when this version was already accepted.
        return !bAlreadyAccepted;
    }

    /**
     * Returns the asset text, each line ended by a newline. On IOException it returns the
     * exception message instead of throwing, so that text becomes the content.
     */
    public static String readAsset(Context context, String filename) {
        String result;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(filename)));

            // do reading, usually loop until end of file reading
            StringBuilder sb = new StringBuilder();
            String mLine = reader.readLine();
            while (mLine != null) {
                // Line endings are normalised to '\n', and a final newline is added even if the
                // file had none.
                sb.append(mLine).append('\n');
                mLine = reader.readLine();
            }
            reader.close();
            result = sb.toString();
        } catch (IOException e) {
            ErrorLogger.log(e);
            result = e.getMessage();
        }
        return result;
    }

}
