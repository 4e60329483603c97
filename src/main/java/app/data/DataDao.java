package app.data;

import android.database.Cursor;

import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.models.StatisticsQueryResult;

import f.a.a.b.k_2;

import java.util.List;

/**
 * Data unit queries; the time arguments are longs.
 */
public interface DataDao {

    k_2<List<DataUnit>> queryByType(int ran);

    k_2<List<DataUnit>> loadSince(long myTime);

    k_2<List<DataUnit>> loadAll();

    int deleteOlderThan(long myTime);

    void deleteAll();


    Cursor queryCursor();

    /**
     * countSamples and queryStatistics take the same filters in a different order, so check
     * argument order at each call.
     */
    k_2<Integer> countSamples(long startTime, long endTime, int deviceType);

    k_2<List<StatisticsQueryResult>> queryStatistics(int deviceType, long startTime, long endTime);

    Long insert(DataUnit dataUnit);

    int update(DataUnit dataUnit);

    k_2<List<Long>> insertAll(List<DataUnit> dataUnits);
}
