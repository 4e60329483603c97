/*
 * Gives typed access to the views of the activity_statistics layout: a back arrow, a combined
 * chart with its hint and options icon, granularity and range labels, and a progress bar. inflate
 * builds the tree and passes it to bind. bind looks up each required ID in a fixed order and
 * either returns a binding or throws, naming the first ID it could not find. The layout's root
 * must be a FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.alrabex.pharaon.R;

public final class ActivityStatisticsBinding {
  public final FrameLayout rootView;

  public final ImageView backArrow;

  public final CombinedChart chart;

  public final TextView chartHint;

  public final ImageView chartOptions;

  public final TextView granularity;

  public final ProgressBar progress;

  public final TextView range;

  public ActivityStatisticsBinding(FrameLayout rootView, ImageView backArrow, CombinedChart chart,
      TextView chartHint, ImageView chartOptions, TextView granularity, LinearLayout hintArea,
      ProgressBar progress, TextView range, TextView title) {
    this.rootView = rootView;
    this.backArrow = backArrow;
    this.chart = chart;
    this.chartHint = chartHint;
    this.chartOptions = chartOptions;
    this.granularity = granularity;
    this.progress = progress;
    this.range = range;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityStatisticsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityStatisticsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent is passed so inflation can take layout params from it, but the view is attached by
    // hand below; a null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityStatisticsBinding bind(View rootView) {
    // Set before each lookup, so after a break it names exactly the view that was not found.
    int id;
    // A break leaves this labeled block and falls through to the error path; reaching the return
    // means all nine IDs were found.
    missingId: {
      id = R.id.back_arrow;
      // findViewById searches the root and its descendants; a view with this ID but another class
      // throws ClassCastException rather than the missing-view error.
      ImageView backArrow = (ImageView) rootView.findViewById(id);
      if (backArrow == null) {
        break missingId;
      }

      id = R.id.chart;
      CombinedChart chart = (CombinedChart) rootView.findViewById(id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.chart_hint;
      TextView chartHint = (TextView) rootView.findViewById(id);
      if (chartHint == null) {
        break missingId;
      }

      id = R.id.chart_options;
      ImageView chartOptions = (ImageView) rootView.findViewById(id);
      if (chartOptions == null) {
        break missingId;
      }

      id = R.id.granularity;
      TextView granularity = (TextView) rootView.findViewById(id);
      if (granularity == null) {
        break missingId;
      }

      id = R.id.hint_area;
      LinearLayout hintArea = (LinearLayout) rootView.findViewById(id);
      if (hintArea == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.range;
      TextView range = (TextView) rootView.findViewById(id);
      if (range == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ActivityStatisticsBinding((FrameLayout) rootView, backArrow, chart, chartHint,
          chartOptions, granularity, hintArea, progress, range, title);
    }
    // getResourceName turns the int ID into its full resource name, so a missing chart is reported
    // with a name ending in id/chart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
