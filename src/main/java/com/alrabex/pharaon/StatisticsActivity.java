/*
 * Shows a combined chart of step bars and heart-rate lines for a chosen time range and bucket
 * size, read from the app database. The range and granularity fields start at 60 and 1 minutes.
 * They are shown in two labels, changed through the filter dialog and kept across state saves.
 * loadChartData queries and builds chart data on the io thread, then draws it on the main thread.
 * Each load is held in a CompositeDisposable that onPause clears. buildChartData stores the rows
 * in queryResults, and renderChart reads them for the x-axis base and for the entry span it passes
 * to the date-range dialog.
 */
package com.alrabex.pharaon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.CombinedChart.DrawOrder;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.models.StatisticsQueryResult;

import app.core.BaseActivity;
import app.core.DateRangeDialog;
import app.core.StatisticsFilterDialog;
import app.ui.binding.ActivityStatisticsBinding;
import app.chart.TimeAxisFormatter;
import app.data.DeviceDataStore;

import com.github.mikephil.charting.formatter.ValueFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends BaseActivity {
    public ActivityStatisticsBinding binding;
    public List<StatisticsQueryResult> queryResults;
    public int granularityMinutes = 1;
    public int rangeMinutes = 60;
    // Loads still running when the screen pauses are dropped; onResume loads again.
    private final CompositeDisposable loads = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        binding = ActivityStatisticsBinding.inflate(getLayoutInflater());
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());

        binding.chart.getDescription().setEnabled(false);
        binding.chart.setBackgroundColor(Color.WHITE);

        binding.chart.setDrawGridBackground(false);
        binding.chart.setDrawBarShadow(false);
        binding.chart.setHighlightFullBarEnabled(false);

        // Bars are drawn first and lines after, so the heart-rate lines sit on top of the step
        // bars.
        binding.chart.setDrawOrder(new DrawOrder[]{ DrawOrder.BAR, DrawOrder.LINE });

        // Each call sets both the field and its label, so the labels match the defaults before any
        // load runs.
        applyGranularity(granularityMinutes);
        applyRange(rangeMinutes);

        // The dialog starts from the current values. Its callback stores the new ones, sets the
        // labels from the strings the dialog supplies rather than from granularityLabel or
        // rangeLabel, and reloads at once.
        binding.chartOptions.setOnClickListener(v -> {
            StatisticsFilterDialog dialog = StatisticsFilterDialog.newInstance(granularityMinutes, rangeMinutes);
            dialog.show(getSupportFragmentManager(), StatisticsFilterDialog.class.toString());
            dialog.setListener(new StatisticsFilterDialog.OnFilterChangeListener() {
                @Override
                public void onFilterChanged(int argGranularityMin, String granularityString, int argRangeMinutes, String rangeString) {
                    granularityMinutes = argGranularityMin;
                    rangeMinutes = argRangeMinutes;
                    binding.granularity.setText(granularityString);
                    binding.range.setText(rangeString);
                    loadChartData();
                }
            });
        });

        binding.backArrow.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * Used at creation and on restore, so the label text always comes from
     * StatisticsFilterDialog's own formatting of the minute value.
     */
    public final void applyGranularity(int granularity) {
        granularityMinutes = granularity;
        binding.granularity.setText(StatisticsFilterDialog.granularityLabel(this, granularity));
    }

    public final void applyRange(int range) {
        rangeMinutes = range;
        binding.range.setText(StatisticsFilterDialog.rangeLabel(this, range));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the chart reflects data written while the screen was away.
        loadChartData();
    }

    @Override
    public void onPause() {
        // clear() disposes the pending loads but leaves the CompositeDisposable usable, so the
        // load started by the next onResume can still be added.
        loads.clear();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("GRANULARITY", granularityMinutes);
        outState.putInt("DATA_RANGE", rangeMinutes);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart and before onResume, so the restored values are already
        // in place for the load that onResume starts. The defaults match the field initializers.
        applyGranularity(savedInstanceState.getInt("GRANULARITY", 1));
        applyRange(savedInstanceState.getInt("DATA_RANGE", 60));
    }

    /** Loads the statistics for the selected range and granularity and shows them in the chart. */
    public final void loadChartData() {
        // Times are in seconds. For example, rangeMinutes 60 gives from = to - 3600.
        long to = System.currentTimeMillis()/1000;
        long from = to-(rangeMinutes*60);
        // A local copy is used so that the mapping step builds the lines for the granularity that
        // was queried, even if the filter changes while the query runs.
        int granularityInMinutes = granularityMinutes;
        System.out.println(DeviceDataStore.loadLastSyncTime());
        System.out.println( "from: "+ from + " ,to: " +to);

        // The query and buildChartData both run on the io thread, because map comes before
        // observeOn. Only renderChart runs on the main thread. Errors are printed and the chart is
        // left as it was.
        loads.add(AppDatabase.getDatabase().getDataUnitDao().queryStatistics(granularityInMinutes, from, to)
                .subscribeOn(Schedulers.io())
                .map(queryResult -> buildChartData(granularityInMinutes, queryResult))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chartData -> renderChart(from, chartData), e -> e.printStackTrace()));
    }

    /**
     * Each row becomes one bar at x = its index. A heart-rate value is added only when it lies
     * strictly between 0 and 255, so the lines can have gaps but stay aligned with their bars. For
     * example, rows with min values 0 and 70 give a min line holding only (1, 70). The rows are
     * also stored in queryResults for renderChart.
     */
    private CombinedData buildChartData(int granularityInMinutes, List<StatisticsQueryResult> statisticsQueryResult) {

        queryResults = statisticsQueryResult;

        ArrayList<BarEntry> entries1 = new ArrayList<>();
        ArrayList<Entry> heartRateMin = new ArrayList<>();
        ArrayList<Entry> heartRateAVG = new ArrayList<>();
        ArrayList<Entry> heartRateMax = new ArrayList<>();

        int i = 0;
        // i and xValue advance together, so the bar and line entries of a row always share the
        // same x.
        int xValue = 0;
        System.out.println("----------------- DB CONTENT ------------------");
        for ( StatisticsQueryResult line : statisticsQueryResult) {

            entries1.add(new BarEntry(xValue, line.getSteps()));

            if(line.getMinH()>0 && line.getMinH()<255){
                heartRateMin.add(new Entry(i, line.getMinH()));
            }

            if(line.getAvgH()>0 && line.getAvgH()<255){
                heartRateAVG.add(new Entry(i, line.getAvgH()));
            }

            if(line.getMaxH()>0 && line.getMaxH()<255){
                heartRateMax.add(new Entry(i, line.getMaxH()));
            }

            ++i;
            ++xValue;
        }
        System.out.println("----------------- END DB CONTENT ------------------");

        // The step total is only printed and does not reach the chart.
        int summatory = 0;
        for (StatisticsQueryResult line : statisticsQueryResult){
            summatory += line.getSteps();
        }

        System.out.println("Sumatorio pasos: "+ summatory);

        BarDataSet set1 = new BarDataSet(entries1, getString(R.string.steps));
        set1.setColor(Color.rgb(23, 130, 176));
        set1.setValueTextColor(Color.rgb(23, 130, 176));
        set1.setValueTextSize(10f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT );

        BarData barData = new BarData(set1);
        // Bars sit one x unit apart, so a width of 0.9 leaves a small gap between neighbours.
        barData.setBarWidth(0.9f);

        LineData ld = new LineData();
        // At 1-minute buckets only the min values are drawn, under the plain heart-rate label, and
        // the avg and max lists are left unused. Coarser buckets draw three lines: min, avg and
        // max.
        if (granularityInMinutes == 1) {
            LineDataSet minSet = new LineDataSet(heartRateMin, getString(R.string.heart_rate));
            minSet.setColor(Color.rgb(227, 0, 95));
            minSet.setLineWidth(1.5f);
            minSet.setCircleColor(Color.rgb(227, 0, 95));
            minSet.setCircleRadius(2.5f);
            minSet.setFillColor(Color.rgb(227, 0, 95));
            minSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            minSet.setDrawValues(true);
            minSet.setValueTextSize(10f);
            minSet.setValueTextColor(Color.rgb(227, 0, 95));
            minSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            ld.addDataSet(minSet);

        } else {
            // min heart rate
            LineDataSet minSet = new LineDataSet(heartRateMin, getString(R.string.min_heart_rate));
            minSet.setColor(Color.rgb(255, 214, 0));
            minSet.setLineWidth(1.5f);
            minSet.setCircleColor(Color.rgb(255, 214, 0));
            minSet.setCircleRadius(2.5f);
            minSet.setFillColor(Color.rgb(255, 214, 0));
            minSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            minSet.setDrawValues(true);
            minSet.setValueTextSize(10f);
            minSet.setValueTextColor(Color.rgb(255, 214, 0));
            minSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            ld.addDataSet(minSet);

            // avg heart rate
            LineDataSet avgSet = new LineDataSet( heartRateAVG, getString(R.string.avg_heart_rate));
            avgSet.setColor(Color.rgb(102, 218, 38));
            avgSet.setLineWidth(1.5f);
            avgSet.setCircleColor(Color.rgb(102, 218, 38));
            avgSet.setCircleRadius(2.5f);
            avgSet.setFillColor(Color.rgb(102, 218, 38));
            avgSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            avgSet.setDrawValues(true);
            avgSet.setValueTextSize(10f);
            avgSet.setValueTextColor(Color.rgb(102, 218, 38));
            avgSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            ld.addDataSet(avgSet);

            // max heart rate
            LineDataSet maxSet = new LineDataSet( heartRateMax, getString(R.string.max_heart_rate));
            maxSet.setColor(Color.rgb(227, 0, 95));
            maxSet.setLineWidth(1.5f);
            maxSet.setCircleColor(Color.rgb(227, 0, 95));
            maxSet.setCircleRadius(2.5f);
            maxSet.setFillColor(Color.rgb(227, 0, 95));
            maxSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            maxSet.setDrawValues(true);
            maxSet.setValueTextSize(10f);
            maxSet.setValueTextColor(Color.rgb(227, 0, 95));
            maxSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            ld.addDataSet(maxSet);
        }

        // Both the line data and the bar data go into one CombinedData. The chart draws them in
        // the order set in onCreate.
        CombinedData data = new CombinedData();
        data.setData(ld);
        data.setData(barData);
        return data;
    }

    private void renderChart(long from, CombinedData data) {
        // The hint and progress views stay visible when data.getBarData() returns null.
        if (data.getBarData() != null) {
            binding.chartHint.setVisibility(View.GONE);
            binding.progress.setVisibility(View.GONE);
        }

        binding.chart.setData(data);

        String pattern = "HH:mm";

        // Ranges of 10080 minutes or more switch to the pattern with the extra "(d)" field.
        if(rangeMinutes>=10080) {
            pattern = "(d) HH:mm";
        }

        ValueFormatter xAxisFormatter;
        // The formatter is based on the first row's getIntervals value when rows exist, and on the
        // query start otherwise, together with the pattern and the current granularity.
        if(queryResults != null && queryResults.size()>0) {
            xAxisFormatter = new TimeAxisFormatter(queryResults.get(0).getIntervals(), pattern, granularityMinutes);
        } else {
            xAxisFormatter = new TimeAxisFormatter(from, pattern, granularityMinutes);
        }
        binding.chart.getXAxis().setValueFormatter(xAxisFormatter);

        // Adds one x unit of padding at each end so the edge bars are not cut. For example, 5 rows
        // at x 0..4 give an axis from -1 to 5.
        binding.chart.getXAxis().setAxisMaximum(data.getXMax() + 1f);
        binding.chart.getXAxis().setAxisMinimum(data.getXMin() - 1f);

        // Both y axes get the same range, with 50 units of headroom at the top. For example, a
        // YMax of 120 gives an axis top of 170.
        binding.chart.getAxisLeft().setAxisMaximum(data.getYMax() + 50f);
        binding.chart.getAxisLeft().setAxisMinimum(data.getYMin());

        binding.chart.getAxisRight().setAxisMaximum(data.getYMax() + 50f);
        binding.chart.getAxisRight().setAxisMinimum(data.getYMin());

        binding.chart.invalidate();

        // -1 marks an empty result. Otherwise the dialog gets the getIntervals values of the first
        // and last rows.
        long entriesFrom = -1;
        long entriesTo = -1;

        if(queryResults != null && queryResults.size()>0) {
            entriesFrom = queryResults.get(0).getIntervals();
            entriesTo = queryResults.get(queryResults.size()-1).getIntervals();
        }

        // This dialog opens after every load, so after each resume and each filter change; a load
        // still running at pause is dropped, so it never opens after the state is saved.
        DateRangeDialog dialog = DateRangeDialog.newInstance(granularityMinutes, entriesFrom, entriesTo);
        dialog.show(getSupportFragmentManager(), DateRangeDialog.class.toString());
    }
}
