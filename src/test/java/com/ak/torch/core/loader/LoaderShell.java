package com.ak.torch.core.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ak.stub.StubServer;
import com.ak.task.ScheduledTasks;
import com.ak.torch.bridge.CoreBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.model.TorchAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: the shell's BridgeObject that a LoaderBridge wraps; keeps each call a loader makes
 * ({73051, ads} or {73052, code, log}). Also the loader tests' network and wait.
 */
public final class LoaderShell implements BridgeObject {
    public final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    @Override
    public Object invoke(int id, Object... args) {
        // args[0] is the ad list for 73051 or the code for 73052. A missing second argument is
        // kept as null, so every call has three slots.
        calls.add(new Object[] {id, args[0], args.length > 1 ? args[1] : null});
        return null;
    }

    /** Starts the core as the shell does (103001) against a fresh stand-in and no pending tasks. */
    public static StubServer startCore(Context app) throws Exception {
        StubServer server = StubServer.get();
        server.reset();
        new CoreBridge().invoke(103001, app, "appkey-1");
        // Clears what start scheduled, so those background tasks never run. runPending then runs
        // only tasks scheduled later.
        ScheduledTasks.clear();
        return server;
    }

    public Object[] next() throws InterruptedException {
        // Fails the test, rather than blocking, when the loader has not answered within 10 s.
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer from the loader", call);
        return call;
    }

    /** The ads (73201 of each ad object) of the next call, which must be 73051. */
    public List<TorchAd> ads() throws InterruptedException {
        Object[] call = next();
        assertEquals(73051, call[0]);
        List<TorchAd> ads = new ArrayList<>();
        // Each ad object is unwrapped to its TorchAd through 73201.
        for (Object ad : (List) call[1]) {
            ads.add((TorchAd) ((BridgeObject) ad).invoke(73201));
        }
        return ads;
    }

    /** The next call must be 73052 with this code; gives its message. */
    public String failed(int code) throws InterruptedException {
        Object[] call = next();
        assertEquals(73052, call[0]);
        assertEquals(code, call[1]);
        // Uses String.valueOf, so a missing message reads as "null".
        return String.valueOf(call[2]);
    }

    public static void wifi(Context app) {
        // Robolectric's default network is mobile. This makes the active network a connected wifi
        // one, for the wifi-only downloads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checks once more after the timeout, so the assert reports the final state.
        assertTrue(condition.call());
    }
}
