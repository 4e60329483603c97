/*
 * Checks startup under Robolectric. The application must create its device controller and two
 * notification channels, and MainActivityV2 must show the EULA dialog. Accepting it stores the
 * appeula32 preference and moves to BleScanFragment, and a second activity built afterwards shows
 * no dialog. Reject and the close icon each finish the activity before any fragment is set.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.bluetooth.scan.BleScanFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The app starts and shows the EULA once per versionCode. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * ShadowDialog keeps returning the last dialog even after it is dismissed, so a dialog that is
     * no longer showing counts as none.
     */
    static Dialog eula() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void appStartsAndEulaAcceptLeadsToScanner() throws Exception {
        PharaonApplication app = (PharaonApplication) RuntimeEnvironment.getApplication();
        assertNotNull(PharaonApplication.getDeviceController());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("pharaon"));
        assertNotNull(nm.getNotificationChannel("pharaon_high_priority"));

        MainActivityV2 activity = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        Dialog dialog = eula();
        assertNotNull(dialog);
        assertEquals("Pharaon v 1.1", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The licence text is shown as the asset holds it, its line breaks and '#' included.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/eula.html")), StandardCharsets.UTF_8),
                shadowOf((WebView) dialog.findViewById(R.id.text)).getLastLoadDataWithBaseURL().data);

        dialog.findViewById(R.id.accept).performClick();
        // The accept click's follow-up work is posted to the main looper; idling it runs that work
        // before the dialog, the preference and the fragment are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // This stored flag is what lets the second start below skip the dialog.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("appeula32", false));
        assertTrue(activity.currentFragment instanceof BleScanFragment);

        // A new start after acceptance shows no dialog and goes straight on.
        ShadowDialog.reset();
        MainActivityV2 again = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        assertNull(eula());
        assertTrue(again.currentFragment instanceof BleScanFragment);
    }

    @Test
    public void rejectAndCloseFinishTheActivity() {
        // setup takes the activity through creation to resume, which is when the EULA dialog
        // appears.
        ActivityController<MainActivityV2> controller = Robolectric.buildActivity(MainActivityV2.class).setup();
        eula().findViewById(R.id.reject).performClick();
        assertTrue(controller.get().isFinishing());
        // Rejecting finishes the activity before any fragment is placed, so none is set.
        assertNull(controller.get().currentFragment);

        // Forgets the rejected run's dialog, so eula() finds the one from the new activity.
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(MainActivityV2.class).setup();
        eula().findViewById(R.id.closeIcon).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
