package app.shared.core.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;

/**
 * The sync adapter that the system runs for the app's account: it sends the unsynced data units to
 * the server.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        System.out.println("SyncAdapter: onPerformSync " + authority);
        RetrofitCommonCalls.syncDataFromSyncAdapter(getContext(), false);
    }
}
