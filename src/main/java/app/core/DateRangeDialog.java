/*
 * A dialog fragment that shows a sample range's start time, end time and sampling granularity.
 * newInstance packs these into the arguments and onCreate unpacks them. onCreateView formats the
 * two Unix-second timestamps, maps the granularity in minutes to a label from the
 * statistic_granularity array, and wires both buttons to dismiss.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialogFragment;
import app.ui.binding.SamplesInfoDialogBinding;

import com.alrabex.pharaon.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRangeDialog extends BaseDialogFragment {
    public SamplesInfoDialogBinding binding;
    /**
     * Sampling interval in minutes, or -1 when absent from the arguments.
     */
    public int granularity;
    /**
     * Unix times in seconds, or -1 when absent from the arguments.
     */
    public long fromTimestamp, toTimestamp;

    /**
     * The values go into the fragment arguments so they survive the system recreating the
     * fragment.
     */
    public static DateRangeDialog newInstance(int granularity, long fromTimestamp, long toTimestamp) {
        DateRangeDialog samplesInfoDialog = new DateRangeDialog();
        samplesInfoDialog.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        Bundle args = new Bundle();
        args.putInt("ARG_SAMPLE_GRANULARITY", granularity);
        args.putLong("ARG_DATE_FROM", fromTimestamp);
        args.putLong("ARG_DATE_TO", toTimestamp);
        samplesInfoDialog.setArguments(args);
        return samplesInfoDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            granularity = getArguments().getInt("ARG_SAMPLE_GRANULARITY", -1);
            fromTimestamp = getArguments().getLong("ARG_DATE_FROM", -1L);
            toTimestamp = getArguments().getLong("ARG_DATE_TO", -1L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SamplesInfoDialogBinding.inflate(getLayoutInflater(), container, false);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_square_shape);
        }
        setCancelable(true);
        // Formats with the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yy");
        Date temp;
        String formatted;
        // Zero and above count as known. Seconds are scaled to milliseconds, e.g. 1800 becomes
        // 1800000 ms, thirty minutes after the epoch.
        if (fromTimestamp > -1) {
            temp = new Date(fromTimestamp * 1000);
            formatted = sdf.format(temp);
            binding.fromView.setText(getString(R.string.from_, formatted));
        } else {
            binding.fromView.setText(getString(R.string.from_, getString(R.string._unknown_)));
        }
        if (toTimestamp > -1) {
            temp = new Date(toTimestamp * 1000);
            formatted = sdf.format(temp);
            binding.toView.setText(getString(R.string.to_, formatted));
        } else {
            binding.toView.setText(getString(R.string.to_, getString(R.string._unknown_)));
        }
        String[] arr = getResources().getStringArray(R.array.statistic_granularity);
        // The cases must stay in step with the order of the statistic_granularity array, e.g. 15
        // minutes shows arr[1]. Any other value, including the missing-argument -1, shows the
        // unknown label.
        switch (granularity) {
            case 1:
                binding.granularityView.setText(getString(R.string.granularity_, arr[0]));
                break;
            case 15:
                binding.granularityView.setText(getString(R.string.granularity_, arr[1]));
                break;
            case 30:
                binding.granularityView.setText(getString(R.string.granularity_, arr[2]));
                break;
            case 60:
                binding.granularityView.setText(getString(R.string.granularity_, arr[3]));
                break;
            case 720:
                binding.granularityView.setText(getString(R.string.granularity_, arr[4]));
                break;
            case 1440:
                binding.granularityView.setText(getString(R.string.granularity_, arr[5]));
                break;
            default:
                binding.granularityView.setText(getString(R.string.granularity_, getString(R.string._unknown_)));
                break;
        }
        // One listener serves both the close and OK buttons, since neither returns a choice.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        binding.closeButton.setOnClickListener(closeListener);
        binding.okButton.setOnClickListener(closeListener);
        return binding.getRoot();
    }
}
