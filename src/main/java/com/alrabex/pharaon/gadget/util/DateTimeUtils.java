package com.alrabex.pharaon.gadget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the band's timestamps and dates.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * A timestamp in seconds since the epoch as a Date.
     */
    public static Date parseTimeStamp(int timestamp) {
        return new Date(timestamp * 1000L);
    }

    /**
     * ISO 8601 in the default time zone with its offset, e.g. "2021-03-07T10:15:00+01:00".
     */
    public static String formatIso8601(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
    }
}
