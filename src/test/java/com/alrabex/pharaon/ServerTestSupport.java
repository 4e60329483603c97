/*
 * Gives server-backed tests a fresh HTTP server for each test, reached through the
 * pharaon.api_base_url system property, plus helpers that build a discovered band, collect
 * sync-status broadcasts and pair a band. startServer runs before each test and stopServer after
 * it. Clearing the property there keeps a later test from reading this test's URL. Result catches
 * a listener callback, and await waits until either value or error has been set.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.retrofit.ServerResponse;
import com.alrabex.pharaon.stubs.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Starts the server's stand-in on a free loopback port for each test and points the app at it. */
public abstract class ServerTestSupport extends AppTestSupport {
    /**
     * Fixed MAC address the tests use for the band; StorageTest passes the same string to band.
     */
    static final String BAND = "00:00:5E:00:53:01";

    /**
     * Replaced by startServer before each test and stopped by stopServer after it.
     */
    ServerStandIn server;
    Context context;

    /** What a call's listener was given: the server's reply or the error. */
    static class Result implements RetrofitCommonCalls.CommonCallListener {
        /**
         * A call is expected to set only one of value and error; await stops on whichever arrives
         * first.
         */
        Object value;
        Throwable error;

        public void onSuccess(Object object) {
            value = object;
        }

        public boolean onError(Throwable t) {
            error = t;
            // Reports the error as handled; the test inspects it through the error field instead.
            return true;
        }

        Result await() {
            // Waits through AppTestSupport's awaitMain until one of the two callbacks has run.
            awaitMain(() -> value != null || error != null);
            return this;
        }

        ServerResponse<?> response() {
            await();
            // A failed call fails the test here, before the cast, so callers only ever read a
            // successful reply.
            assertNull(error);
            return (ServerResponse<?>) value;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, and baseUrl reports the port actually taken.
        // The bands file path is resolved against the working directory.
        server = ServerStandIn.start(0, Paths.get("stubs/server/bands.txt"));
        // The app reads its API base URL from this property, so calls made during the test go to
        // this server.
        System.setProperty("pharaon.api_base_url", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        System.clearProperty("pharaon.api_base_url");
        server.stop();
    }

    static DiscoveredDevice band(String mac) {
        DiscoveredDevice device = new DiscoveredDevice();
        device.setMacAddress(mac);
        return device;
    }

    /** The statuses of the sync-status broadcasts sent from now on, in order. */
    List<Integer> syncStatuses() {
        List<Integer> statuses = new ArrayList<>();
        // The list fills as each broadcast arrives, so callers read it after the calls under test
        // have run. A broadcast without a status extra adds -1.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, new IntentFilter("com.alrabex.pharaon.pharaonapplication.action.sync_status"));
        return statuses;
    }

    void pair(String mac) {
        Result paired = new Result();
        RetrofitCommonCalls.setPairingInfo(context, mac, "fcm-1", paired);
        // Pairing counts as done only when the server's reply has status 1; fcm-1 is a fixed token
        // for the test.
        assertEquals(1, paired.response().status);
    }

}
