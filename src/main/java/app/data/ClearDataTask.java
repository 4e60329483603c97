package app.data;

import java.util.concurrent.Callable;

/**
 * Deletes all stored data units from the local database.
 */
public final class ClearDataTask implements Callable<Object>
{
    /**
     * Single shared instance; the task holds no state.
     */
    public static final ClearDataTask INSTANCE = new ClearDataTask();
    @Override
    public final Object call() {
        // Runs on whatever thread calls call().
        DeviceDataStore.deleteDatabaseRecords();
        return null;
    }
}
