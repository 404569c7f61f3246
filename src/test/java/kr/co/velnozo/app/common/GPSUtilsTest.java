/*
 * Checks that GPSUtils, with no last known location available, reports nothing at first and then
 * passes the next network fix to its listener. Location permissions are granted and the network
 * provider is enabled through Robolectric shadows before the request.
 */
package kr.co.velnozo.app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSUtilsTest {

    /** With no cached fix the weekend weather waits for a fresh one, which reaches the listener. */
    @Test
    public void freshFixIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        List<double[]> reported = new ArrayList<>();

        // getLocation returns without reporting, since the shadow manager holds no cached fix.
        new GPSUtils(app, (latitude, longitude) -> reported.add(new double[] {latitude, longitude})).getLocation();
        assertEquals(0, reported.size());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.10);
        fix.setLongitude(129.03);
        // simulateLocation delivers the fix to registered listeners, and idling the main looper
        // runs their callbacks.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reported.size());
        // The coordinates pass through unchanged, so a tiny delta suffices.
        assertEquals(35.10, reported.get(0)[0], 1e-9);
        assertEquals(129.03, reported.get(0)[1], 1e-9);
    }
}
