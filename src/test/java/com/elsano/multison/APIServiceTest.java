/*
 * Tests the path from a location fix in MainActivity to the backend. A simulated network fix must
 * reach ShopBackend as a signed sendSetVars call carrying the saved token. After that the location
 * listener must be gone, so a second fix is never sent. The tests also check that updates stop
 * when the activity closes before any fix, and that the app's signature matches the backend's for
 * a non-ASCII company name.
 */
package com.elsano.multison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.ShopBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class APIServiceTest extends AppTest {

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        locations().simulateLocation(location);
        // Idling the main looper runs the listener callbacks the fix queued, before the test
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLocationFixReachesTheBackendSigned() throws Exception {
        startBackend();
        saveToken("saved-1");
        start(new Intent());
        fix(40.4168, -3.7038);
        // No listener left means the app unregistered after its first fix.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
        Map<String, String> call = received(ShopBackend.LOCATIONS);
        assertEquals("40.4168", call.get("latitude"));
        assertEquals("-3.7038", call.get("longitude"));
        assertEquals("saved-1", call.get("token"));
        assertEquals(Constants.COMPANY, call.get("company"));
        assertEquals(SecurityUtils.generateToken(Constants.COMPANY, "sendSetVars"), call.get("signature"));

        // A second fix must not replace the stored call. The 500 ms wait gives any stray request
        // time to arrive before the check.
        fix(41.3851, 2.1734);
        Thread.sleep(500);
        assertEquals("40.4168", ShopBackend.LOCATIONS.get(UUID).get("latitude"));
    }

    @Test
    public void locationUpdatesStopWhenClosedBeforeAFix() {
        start(new Intent());
        // This close is AppTest's teardown, called early so the activity is paused, stopped and
        // destroyed before any fix.
        close();
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void signatureCoversNonAsciiNames() {
        // The backend hashes the UTF-8 bytes, so equal results mean generateToken hashes ñ and í
        // the same way.
        assertEquals(ShopBackend.signature("compañía", "sendSetVars"), SecurityUtils.generateToken("compañía", "sendSetVars"));
    }
}
