/*
 * Checks under Robolectric that the location service, created before any provider exists, reads
 * the last known fix once providers are added and stops after its first update. The test grants
 * both location permissions and seeds a network fix on the shadow location manager. It then swaps
 * the singleton for a fresh instance made by reflection, so the new instance binds to this test's
 * manager. After each step it idles the service's own HandlerThread looper, so posted work has run
 * before the assertions.
 */
package com.ak.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;

import com.ak.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Builds a fix with accuracy 12 and time 1000, so the getters can be checked against exact
     * values.
     */
    private static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(12f);
        location.setTime(1000L);
        return location;
    }

    /**
     * Reads the private thread field by reflection. The test needs its looper to drain posted
     * work, and later joins the thread to see the service stop.
     */
    private static HandlerThread locationThread(LocationService service) throws Exception {
        java.lang.reflect.Field field = LocationService.class.getDeclaredField("thread");
        field.setAccessible(true);
        return (HandlerThread) field.get(service);
    }

    @Test
    public void registeredProvidersGiveTheFixAndOneUpdateStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        AppContext.setContext(app);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setLastKnownLocation("network", fix("network", 39.9, 116.4));
        // the service as the app starts it: before any provider is added, over this test's manager
        LocationService.getInstance().stop();
        java.lang.reflect.Constructor<LocationService> create = LocationService.class.getDeclaredConstructor();
        create.setAccessible(true);
        LocationService service = create.newInstance();
        java.lang.reflect.Field instance = LocationService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field, so the singleton is now this fresh service, the one
        // the later assertions read.
        instance.set(null, service);
        HandlerThread thread = locationThread(service);
        // Drains whatever is already queued on the location thread before any provider is added.
        shadowOf(thread.getLooper()).idle();

        LocationService.addProviders("gps", "network");
        // Adding providers posts work to the location thread, so its looper is idled again before
        // the fix is read.
        shadowOf(thread.getLooper()).idle();

        // gps has no fix, so network's is read
        assertEquals("39.9", service.getLatitude());
        assertEquals("116.4", service.getLongitude());
        assertEquals(12f, service.getAccuracy(), 0f);
        assertEquals(1000L, service.getTime());

        // the first update reaches the listener registered for the added providers, is kept and
        // stops the service: the location thread ends and the listener is removed
        shadowOf(app).denyPermissions("android.permission.ACCESS_COARSE_LOCATION");
        shadow.setLastKnownLocation("network", null);
        shadow.simulateLocation(fix("gps", 31.2, 121.5));
        // Waits up to 5 s for the thread to end. join returns early once the thread quits, and
        // isAlive then confirms that it did.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        assertEquals("31.2", service.getLatitude());
        assertEquals("121.5", service.getLongitude());
    }
}
