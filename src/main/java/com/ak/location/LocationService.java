/*
 * Keeps one process-wide object that collects device location from the provider names registered
 * with it ("gps", "network", "passive"). The instance is built when the class loads, and its
 * background looper thread registers a listener for each provider that is registered, enabled and
 * permitted; addProviders adds names and repeats that request. The getters read the last known
 * location, preferring gps, then network, then passive, and cache each value so they fall back to
 * the previous or default value when no fix exists. The listener writes only latitude and
 * longitude, then calls stop, which ends the thread.
 */
package com.ak.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ak.util.AppContext;
import com.ak.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class LocationService {
    static LocationManager locationManager;
    /**
     * Created during class initialisation, which runs in text order, so this is built before the
     * static block below creates providers; callers only ever see this one instance.
     */
    private static LocationService instance = new LocationService();
    /**
     * Provider names registered through addProviders; each name is stored once and none is ever
     * removed.
     */
    private static ArrayList providers;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Package-visible so LocationUpdateListener can write the first fix here; both start as "0.0"
     * until a fix or a getter call replaces them.
     */
    String latitude;
    String longitude;
    /**
     * Cached values returned when no location, or no accuracy, speed or altitude on it, is
     * available; each stays 0 until one is read.
     */
    private float accuracy;
    private float speed;
    private long time;
    private double altitude;
    private LocationListener listener;

    /**
     * Runs once, when the class loads, and starts a looper thread that asks for location updates
     * from the providers registered so far; addProviders asks again.
     */
    private LocationService() {
        this.thread = null;
        this.handler = null;
        this.latitude = "0.0";
        this.longitude = "0.0";
        this.accuracy = 0.0F;
        this.speed = 0.0F;
        this.time = 0L;
        this.altitude = 0.0D;
        // One listener object serves every provider, so a single removeUpdates call with it, in
        // stop or in the listener, unregisters all of them.
        this.listener = new LocationUpdateListener(this);
        locationManager = AppContext.getLocationManager();
        this.thread = new HandlerThread("locationThread");
        // Exceptions escaping the location thread go to this handler, which drops them instead of
        // passing them to the default handling.
        this.thread.setUncaughtExceptionHandler(new SilentUncaughtHandler());
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public final void handleMessage(Message message) {
                switch(message.what) {
                    case 0:
                        LocationService.this.requestUpdates("gps", true);
                        LocationService.this.requestUpdates("network", false);
                        LocationService.this.requestUpdates("passive", true);
                    default:
                }
            }
        }
                ;
        // Message 0 is the only message handled; it is sent here and by addProviders, and stop()
        // removes it if it is still pending.
        this.handler.sendMessage(this.handler.obtainMessage(0));
    }

    public static LocationService getInstance() {
        return instance;
    }
    static {

        providers = new ArrayList();
    }

    /**
     * Registers provider names, skipping any already present (adding "gps" twice stores it once),
     * then queues message 0 so the location thread requests updates again for every registered
     * provider. A call with no names still triggers that request.
     */
    public final static void addProviders(String ... names) {
        for(int i = 0; i < names.length; ++i) {
            String provider = names[i];
            if(!providers.contains(provider)) {
                providers.add(provider);
            }
        }
        instance.handler.sendMessage(instance.handler.obtainMessage(0));

    }

    /**
     * Runs on the location thread. Asks for updates only when the name is registered, the
     * LocationManager lists it as enabled, and the app holds the needed permission: fine only when
     * fineOnly is true, fine and coarse otherwise. Updates come at most every 10000 ms or 1 m and
     * are delivered on the location thread's looper. Any failure, including a SecurityException,
     * is dropped.
     */
    private void requestUpdates(String provider, boolean fineOnly) {
        try {
            if(providers.contains(provider)) {
                List enabledProviders = locationManager.getProviders(true);
                boolean allowed;
                if(enabledProviders != null && enabledProviders.contains(provider)) {
                    if(fineOnly) {
                        allowed = checkFinePermission("requestLocationUpdates " + provider);
                    } else {
                        allowed = checkLocationPermissions("requestLocationUpdates " + provider);
                    }

                    if(allowed) {
                        locationManager.requestLocationUpdates(provider, 10000L, 1.0F, this.listener, this.thread.getLooper());
                    }
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Each call looks up a fresh best location and stores its latitude as a decimal string, so
     * 31.2 becomes "31.2"; without a fix the previous string, first "0.0", is returned. Because
     * every getter queries on its own, two getters can reflect different fixes.
     */
    public final String getLatitude() {
        Location location = getBestLocation();
        if(location != null) {
            this.latitude = "" + location.getLatitude();
        }

        return this.latitude;
    }

    public final String getLongitude() {
        Location location = getBestLocation();
        if(location != null) {
            this.longitude = "" + location.getLongitude();
        }

        return this.longitude;
    }

    /**
     * A fix without an accuracy estimate leaves the cached value in place, so the result is the
     * last value read or 0.
     */
    public final float getAccuracy() {
        Location location = getBestLocation();
        if(location != null && location.hasAccuracy()) {
            this.accuracy = location.getAccuracy();
        }

        return this.accuracy;
    }

    public final float getSpeed() {
        Location location = getBestLocation();
        if(location != null && location.hasSpeed()) {
            this.speed = location.getSpeed();
        }

        return this.speed;
    }

    /**
     * Time of the fix as Location.getTime gives it, in UTC milliseconds since the epoch, or the
     * last value, 0 at first.
     */
    public final long getTime() {
        Location location = getBestLocation();
        if(location != null) {
            this.time = location.getTime();
        }

        return this.time;
    }

    public final double getAltitude() {
        Location location = getBestLocation();
        if(location != null && location.hasAltitude()) {
            this.altitude = location.getAltitude();
        }

        return this.altitude;
    }

    /**
     * Tries registered providers in the fixed order gps, network, passive and returns the first
     * non-null last-known location. Returns null when no provider is registered, none has a fix, a
     * permission is missing, or any call throws.
     */
    private static Location getBestLocation() {
        Location location = null;

        try {
            if(providers.size() != 0) {
                if(providers.contains("gps")) {
                    location = getLastKnown("gps");
                }

                if(location == null && providers.contains("network")) {
                    location = getLastKnown("network");
                }

                if(location == null && providers.contains("passive")) {
                    location = getLastKnown("passive");
                }
            }
        } catch (Throwable e) {
        }

        return location;
    }

    /**
     * Checks the permission matching the provider before asking; any other name returns null
     * without calling the LocationManager.
     */
    private static Location getLastKnown(String provider) {
        Location location = null;

        try {
            if("gps".equals(provider) || "passive".equals(provider)) {
                if(checkFinePermission("getLastKnownLocation")) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            } else if("network".equals(provider)) {
                if(checkLocationPermissions("getLastKnownLocation")) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (Throwable e) {
        }

        return location;
    }

    private static boolean checkFinePermission(String reason) {
        return AppContext.hasPermission(reason, "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * True only when both fine and coarse location are held; the reason string is passed to
     * AppContext.hasPermission with each one.
     */
    static boolean checkLocationPermissions(String reason) {
        return checkFinePermission(reason) && AppContext.hasPermission(reason, "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Quits the looper, which ends the location thread for good (this singleton never restarts
     * it), and removes the location listener.
     */
    public final void stop() {
        try {
            Logger.debug("quit locationThread");
            if(this.thread != null) {
                if(this.handler != null) {
                    this.handler.removeMessages(0);
                }

                this.thread.getLooper().quit();
            }
            // Runs even when thread is null, so the listener is unregistered whenever the manager
            // call succeeds.
            locationManager.removeUpdates(this.listener);
        } catch (Throwable e) {
        }

    }
}
