/*
 * Creates an Authenticator for each service instance in onCreate and returns its binder from
 * onBind, which therefore depends on onCreate having run first.
 */
package com.alrabex.pharaon.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.shared.core.sync.Authenticator;

public class ServerAuthenticatorService extends Service {
    public Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("ServerAuthenticatorService: onCreate");
        authenticator = new Authenticator(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("ServerAuthenticatorService: onBind");
        return authenticator.getIBinder();
    }
}
