/*
 * Keeps at most one helper per Activity in a static map and ties it to the Application only while
 * it has callbacks. of creates or reuses the helper; register adds it to the Application on the
 * first callback; unregister removes it from the Application and from the map once the last
 * callback is gone, so a later of builds a fresh helper. Events from other Activities are dropped;
 * events from its own Activity go to every registered callback in registration order.
 */
package com.ak.torch.videoplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 只把某个页面的生命周期转给注册者；注册者都注销后不再监听
 */
public final class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Keys are strong references, so an Activity stays in the map until its last callback is
     * unregistered.
     */
    private static final Map<Activity, ActivityLifecycleHelper> HELPERS = new HashMap<>();

    private final Activity activity;

    private final List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();

    private ActivityLifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return 该页面的生命周期助手
     */
    public static ActivityLifecycleHelper of(Activity activity) {
        ActivityLifecycleHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new ActivityLifecycleHelper(activity);
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    public final void register(Application.ActivityLifecycleCallbacks callback) {
        if (callbacks.isEmpty()) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        // Duplicates are allowed: the same callback added twice gets each event twice and needs
        // two unregister calls.
        callbacks.add(callback);
    }

    public final void unregister(Application.ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
        // This is also true when an unknown callback is removed from an empty list; the helper is
        // then detached and dropped all the same.
        if (callbacks.isEmpty()) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            HELPERS.remove(activity);
        }
    }

    private List<Application.ActivityLifecycleCallbacks> targets(Activity a) {
        // Copying the list lets a callback unregister itself during dispatch without breaking the
        // loop.
        return a == activity ? new ArrayList<>(callbacks) : Collections.<Application.ActivityLifecycleCallbacks>emptyList();
    }

    @Override
    public final void onActivityCreated(Activity a, Bundle savedInstanceState) {
        for (Application.ActivityLifecycleCallbacks c : targets(a)) {
            c.onActivityCreated(a, savedInstanceState);
        }
    }

    @Override
    public final void onActivityStarted(Activity a) {
        for (Application.ActivityLifecycleCallbacks c : targets(a)) {
            c.onActivityStarted(a);
        }
    }

    @Override
    public final void onActivityResumed(Activity a) {
        for (Application.ActivityLifecycleCallbacks c : targets(a)) {
            c.onActivityResumed(a);
        }
    }

    @Override
    public final void onActivityPaused(Activity a) {
        for (Application.ActivityLifecycleCallbacks c : targets(a)) {
            c.onActivityPaused(a);
        }
    }

    @Override
    public final void onActivityStopped(Activity a) {
        for (Application.ActivityLifecycleCallbacks c : targets(a)) {
            c.onActivityStopped(a);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity a, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks c : targets(a)) {
            c.onActivitySaveInstanceState(a, outState);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity a) {
        for (Application.ActivityLifecycleCallbacks c : targets(a)) {
            c.onActivityDestroyed(a);
        }
    }
}
