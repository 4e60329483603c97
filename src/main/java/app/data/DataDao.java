/*
 * Declares the data-unit queries and writes that the database layer supplies, many of them as
 * RxJava Singles, plus one default method that works out the start of a day and delegates to
 * loadSince.
 */
package app.data;

import android.database.Cursor;

import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.models.StatisticsQueryResult;

import io.reactivex.rxjava3.core.Single;

import java.util.Calendar;
import java.util.List;

public interface DataDao {

    Single<List<DataUnit>> loadBySyncStatus(int syncStatus);

    Single<List<DataUnit>> loadSince(long sinceSeconds);

    Single<List<DataUnit>> getAllDataUnits();

    /**
     * The units of the day that holds timeInMillis, from its local midnight on (loadSince takes
     * seconds).
     */
    default Single<List<DataUnit>> getDataUnitsOfDay(long timeInMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeInMillis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Clearing hour, minute, second and millisecond in the default time zone moves e.g. 14:30
        // to that day's 00:00; dividing by 1000 gives the epoch seconds loadSince expects.
        return loadSince(day.getTimeInMillis() / 1000L);
    }

    int deleteById(long id);

    void deleteAll();


    Cursor queryCursor();

    Single<Integer> updateSyncStatus(long startTime, long endTime, int syncValue);

    Single<List<StatisticsQueryResult>> queryStatistics(int granularityInMinutes, long startTime, long endTime);

    Long insert(DataUnit dataUnit);

    int update(DataUnit dataUnit);

    Single<List<Long>> insertAll(List<DataUnit> dataUnits);
}
