/*
 * Drives StatisticsActivity over rows stored in the Room database. Two samples in one 15-minute
 * bucket are switched from the default 1-minute granularity to 15 minutes through the filter
 * dialog. They must then appear as one bar of summed steps and three heart-rate lines for minimum,
 * average and maximum. Other tests check that an empty table shows an unknown start date, that
 * range and granularity survive recreation, and that a load ending while the activity is stopped
 * opens the range dialog only after it resumes.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.models.DataUnit;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.DateRangeDialog;
import app.core.StatisticsFilterDialog;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

/** The statistics chart, its filter and date-range dialogs, state and back. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTestSupport {

    /**
     * Gives null when no dialog with that tag is attached, which the last test relies on.
     */
    DateRangeDialog rangeDialog(StatisticsActivity activity) {
        return (DateRangeDialog) activity.getSupportFragmentManager().findFragmentByTag(DateRangeDialog.class.toString());
    }

    @Test
    public void samplesShowAsBarsAndHeartRateLinesAtTheChosenGranularity() {
        long now = System.currentTimeMillis() / 1000;
        // Start of the previous whole 15-minute bucket. With now = 1000, now % 900 = 100, so
        // bucket = 1000 - 100 - 900 = 0. Both samples, at +10 and +70 seconds, fall inside that
        // bucket and in the past.
        long bucket = now - now % 900 - 900;
        // The second argument is the sync status; 0 is the status that loadBySyncStatus(0) finds
        // in StorageTest.
        AppDatabase.getDatabase().getDataUnitDao().insert(new DataUnit(StorageTest.sample((int) bucket + 10, 100, 60), 0));
        AppDatabase.getDatabase().getDataUnitDao().insert(new DataUnit(StorageTest.sample((int) bucket + 70, 50, 90), 0));

        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
        StatisticsActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // After the load, the range dialog opens by itself and shows the default granularity of 1
        // minute.
        assertTrue(((TextView) rangeDialog(activity).getView().findViewById(R.id.granularity)).getText().toString().contains("1 minute"));
        rangeDialog(activity).dismiss();

        activity.binding.chartOptions.performClick();
        ShadowLooper.idleMainLooper();
        StatisticsFilterDialog filter = (StatisticsFilterDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(StatisticsFilterDialog.class.toString());
        // Index 1 of the picker is 15 minutes, as the granularityMinutes assertion below confirms.
        filter.binding.granularityPicker.selectItemByIndex(1);
        filter.binding.okButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(15, activity.granularityMinutes);

        CombinedData data = activity.binding.chart.getData();
        assertEquals(1, data.getBarData().getDataSets().get(0).getEntryCount());
        // Steps add up within the bucket: 100 + 50 = 150.
        assertEquals(150f, data.getBarData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(3, data.getLineData().getDataSetCount());
        // Heart rates 60 and 90 give minimum 60, average (60 + 90) / 2 = 75 and maximum 90, in
        // that line-set order.
        float[] minAvgMax = {60, 75, 90};
        for (int i = 0; i < 3; i++) {
            LineDataSet line = data.getLineData().getDataSets().get(i);
            assertEquals(minAvgMax[i], line.getEntryForIndex(0).getY(), 0f);
        }
        TextView from = rangeDialog(activity).getView().findViewById(R.id.form);
        // Formatting from_ with an empty argument and trimming it gives its fixed prefix, so only
        // the start of the text is compared.
        assertTrue(from.getText().toString().startsWith(activity.getString(R.string.from_, "").trim()));

        // A recreated screen keeps its range and granularity; back closes it.
        controller.recreate();
        assertEquals(15, controller.get().granularityMinutes);
        controller.get().binding.backArrow.performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void noRowsGiveAnUnknownDateRange() {
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView from = rangeDialog(activity).getView().findViewById(R.id.form);
        assertEquals(activity.getString(R.string.from_, activity.getString(R.string._unknown_)), from.getText().toString());
    }

    @Test
    public void aLoadEndingAfterTheScreenStopsOpensNoDialogUntilItResumes() {
        List<Throwable> errors = new ArrayList<>();
        // Rx errors that cannot be delivered go into this list instead of crashing, so the empty
        // check below catches any error raised while the activity was stopped.
        RxJavaPlugins.setErrorHandler(errors::add);
        TestScheduler io = new TestScheduler();
        // io-scheduled work waits on this TestScheduler until triggerActions, so the load ends at
        // a chosen point in the lifecycle.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
        // After saveInstanceState, the fragment manager has saved its state, and in that state
        // showing a dialog fragment is not allowed.
        controller.pause().stop().saveInstanceState(new Bundle());
        // Ends the load while the activity is stopped; neither a dialog nor an error may follow.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), errors);
        assertNull(rangeDialog(controller.get()));

        // After restart and resume, running the queued io work and the main looper must bring the
        // range dialog up.
        controller.restart().resume();
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertNotNull(rangeDialog(controller.get()));
    }
}
