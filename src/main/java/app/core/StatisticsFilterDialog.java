/*
 * A dialog fragment for picking the statistics range and sampling granularity from two spinners,
 * reported in minutes. newInstance stores the current values in minutes and onCreate copies them
 * into rangeIndex and granularityIndex. onCreateView turns known values into spinner positions and
 * preselects them, and the spinner listeners keep those positions current. OK converts the
 * positions back to minutes for the listener before dismissing. rangeLabel and granularityLabel
 * map minutes to the same array labels for other callers, so every minute-to-position table here
 * must match the array order.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialogFragment;
import app.ui.binding.StatisticsOptionsDialogBinding;
import app.widget.SpinnerSelectionListener;

import com.alrabex.pharaon.R;

public class StatisticsFilterDialog extends BaseDialogFragment {
    /**
     * Receives the chosen granularity and range in minutes, with the labels the spinners show.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(int granularityMinutes, String granularityLabel, int rangeMinutes, String rangeLabel);
    }

    public StatisticsOptionsDialogBinding binding;
    // Both indices hold minutes from the arguments until they are mapped to spinner positions
    public int rangeIndex;
    public int granularityIndex;
    /**
     * Set through setListener. When it is null, OK only dismisses.
     */
    public OnFilterChangeListener listener;

    /**
     * Shared by the close icon and the cancel button. It dismisses without notifying the listener.
     */
    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public void setListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The values go into the fragment arguments so they survive the system recreating the
     * fragment.
     */
    public static StatisticsFilterDialog newInstance(int samplingIntervalInMinutes, int dataRangeInMinutes) {
        StatisticsFilterDialog fragment = new StatisticsFilterDialog();
        fragment.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        Bundle args = new Bundle();
        args.putInt("ARG_DATA_RANGE", dataRangeInMinutes);
        args.putInt("ARG_GRANULARITY", samplingIntervalInMinutes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // -1 marks a missing argument and leaves that spinner without a preselection.
            rangeIndex = getArguments().getInt("ARG_DATA_RANGE", -1);
            granularityIndex = getArguments().getInt("ARG_GRANULARITY", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = StatisticsOptionsDialogBinding.inflate(getLayoutInflater(), container, false);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_square_shape);
        }
        setCancelable(true);
        binding.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Range positions 0..3 map back to 60, 1440, 10080 and 40320 minutes. Any
                    // other value keeps the default 60.
                    int range = 60;
                    switch (rangeIndex) {
                        case 0:
                            range = 60;
                            break;
                        case 1:
                            range = 1440;
                            break;
                        case 2:
                            range = 10080;
                            break;
                        case 3:
                            range = 40320;
                            break;
                    }
                    // Granularity positions 0..5 map to 1, 15, 30, 60, 720 and 1440 minutes. Any
                    // other value keeps the default 1; e.g. a missing argument with no user choice
                    // leaves -1, which becomes 1.
                    int granularity = 1;
                    switch (granularityIndex) {
                        case 0:
                            granularity = 1;
                            break;
                        case 1:
                            granularity = 15;
                            break;
                        case 2:
                            granularity = 30;
                            break;
                        case 3:
                            granularity = 60;
                            break;
                        case 4:
                            granularity = 720;
                            break;
                        case 5:
                            granularity = 1440;
                            break;
                    }
                    // The labels are read from the spinners' displayed text, not looked up from
                    // the arrays.
                    String granularityLabel = binding.granularityPicker.getText().toString();
                    String rangeLabel = binding.dataPicker.getText().toString();
                    listener.onFilterChanged(granularity, granularityLabel, range, rangeLabel);
                }
                dismiss();
            }
        });
        binding.close.setOnClickListener(closeListener);
        binding.cancelButton.setOnClickListener(closeListener);

        binding.dataPicker.setItems(R.array.statistic_range);
        binding.dataPicker.setHintTextColor(getResources().getColor(R.color.base_title_color));
        // Replaces the minute value with its spinner position, e.g. 10080 becomes 2. A value
        // outside the four leaves rangeIndex holding minutes and preselects nothing, so OK falls
        // back to 60 unless the user picks.
        if (rangeIndex != -1) {
            switch (rangeIndex) {
                case 60:
                    rangeIndex = 0;
                    binding.dataPicker.selectItemByIndex(0);
                    break;
                case 1440:
                    rangeIndex = 1;
                    binding.dataPicker.selectItemByIndex(1);
                    break;
                case 10080:
                    rangeIndex = 2;
                    binding.dataPicker.selectItemByIndex(2);
                    break;
                case 40320:
                    rangeIndex = 3;
                    binding.dataPicker.selectItemByIndex(3);
                    break;
            }
        }
        // Each selection overwrites the stored position that OK reads.
        binding.dataPicker.setOnSpinnerItemSelectedListener(new SpinnerSelectionListener<String>() {
            @Override
            public void onSelectionChanged(int oldIndex, String oldItem, int newIndex, String newItem) {
                onItemSelected(newIndex, newItem);
            }

            public void onItemSelected(int position, String item) {
                rangeIndex = position;
            }
        });


        binding.granularityPicker.setItems(R.array.statistic_granularity);
        binding.granularityPicker.setHintTextColor(getResources().getColor(R.color.base_title_color));
        // Same conversion for granularity: 720 minutes becomes position 4. An unlisted value stays
        // in minutes and OK falls back to 1 unless the user picks.
        if (granularityIndex != -1) {
            switch (granularityIndex) {
                case 1:
                    granularityIndex = 0;
                    binding.granularityPicker.selectItemByIndex(0);
                    break;
                case 15:
                    granularityIndex = 1;
                    binding.granularityPicker.selectItemByIndex(1);
                    break;
                case 30:
                    granularityIndex = 2;
                    binding.granularityPicker.selectItemByIndex(2);
                    break;
                case 60:
                    granularityIndex = 3;
                    binding.granularityPicker.selectItemByIndex(3);
                    break;
                case 720:
                    granularityIndex = 4;
                    binding.granularityPicker.selectItemByIndex(4);
                    break;

                case 1440:
                    granularityIndex = 5;
                    binding.granularityPicker.selectItemByIndex(5);
                    break;
            }
        }
        binding.granularityPicker.setOnSpinnerItemSelectedListener(new SpinnerSelectionListener<String>() {
            @Override
            public void onSelectionChanged(int oldIndex, String oldItem, int newIndex, String newItem) {
                onItemSelected(newIndex, newItem);
            }

            public void onItemSelected(int position, String item) {
                granularityIndex = position;
            }
        });

        return binding.getRoot();
    }

    /**
     * Returns the statistic_range label for a range in minutes, e.g. 1440 gives arr[1]. Any other
     * value gives the unknown string.
     */
    public static String rangeLabel(Context context, int rangeInMinutes) {
        String label;
        String[] arr = context.getResources().getStringArray(R.array.statistic_range);
        switch (rangeInMinutes) {
            case 60:
                label = arr[0];
                break;
            case 1440:
                label = arr[1];
                break;
            case 10080:
                label = arr[2];
                break;
            case 40320:
                label = arr[3];
                break;
            default:
                label = context.getString(R.string._unknown_);
        }
        return label;
    }

    /**
     * Returns the statistic_granularity label for an interval in minutes, e.g. 30 gives arr[2].
     * Any other value gives the unknown string.
     */
    public static String granularityLabel(Context context, int granularityInMinutes) {
        String label;
        String[] arr = context.getResources().getStringArray(R.array.statistic_granularity);
        switch (granularityInMinutes) {
            case 1:
                label = arr[0];
                break;
            case 15:
                label = arr[1];
                break;
            case 30:
                label = arr[2];
                break;
            case 60:
                label = arr[3];
                break;
            case 720:
                label = arr[4];
                break;
            case 1440:
                label = arr[5];
                break;
            default:
                label = context.getString(R.string._unknown_);
        }
        return label;
    }
}
