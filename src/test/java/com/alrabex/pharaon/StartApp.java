/*
 * Builds MainActivityV2 under Robolectric and prints the visible text of the EULA dialog, then the
 * screen after Accept is clicked, as an indented tree. print walks the view hierarchy depth first.
 * Between the two printouts, the test clicks Accept and idles the main looper so that the next
 * fragment is in place.
 */
package com.alrabex.pharaon;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches PharaonApplication and MainActivityV2 under Robolectric and
 * prints what the screen shows, before and after the EULA is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void print(View view, String indent) {
        // A hidden view is skipped together with all its children, so only what would be seen gets
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Each level down adds two spaces, so a TextView inside two nested ViewGroups prints
            // after four spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void start() {
        MainActivityV2 activity = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        Dialog eula = ShadowDialog.getLatestDialog();
        System.out.println("== EULA dialog");
        print(eula.getWindow().getDecorView(), "");
        eula.findViewById(R.id.accept).performClick();
        // Runs the work the click posted to the main looper, so currentFragment is set before it
        // is read.
        ShadowLooper.idleMainLooper();
        System.out.println("== Screen after Accept: " + activity.currentFragment.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }
}
