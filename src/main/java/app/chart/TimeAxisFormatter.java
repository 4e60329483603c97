/*
 * Converts chart x values back into clock text: each x is a step count that is turned into
 * seconds, added to a reference time in seconds, and rendered through one reused Date and
 * DateFormat.
 */
package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Axis formatter that turns an x value, counted in steps of granularityMinutes from a reference
 * timestamp in seconds, into a formatted date string.
 */
public class TimeAxisFormatter extends ValueFormatter {
    public long referenceTimestamp;
    public DateFormat timeFormat;
    public Date date;
    public int granularityMinutes;

    public TimeAxisFormatter(long referenceTimestamp, String pattern, int granularityMinutes)
    {
        this.referenceTimestamp = referenceTimestamp;
        this.timeFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        this.date = new Date();
        this.granularityMinutes = granularityMinutes;
    }

    @Override
    public String getFormattedValue(float value)
    {
        long convertedTimestamp = (long) value;
        // The float is truncated, then each step adds granularityMinutes * 60 seconds; e.g. value
        // 3.7 with 15-minute steps adds 3 * 900 = 2700 seconds to the reference.
        long originalTimestamp = this.referenceTimestamp + (60L * convertedTimestamp * granularityMinutes);

        return formatTimestamp(originalTimestamp);
    }

    public final String formatTimestamp(long timestamp)
    {
        try
        {
            // Seconds are scaled to the milliseconds Date expects, and the same Date instance is
            // overwritten on every call.
            this.date.setTime(timestamp * 1000L);
            return timeFormat.format(this.date);
        }
        catch(Exception ex)
        {
        	return "xx";
        }
    }
}
