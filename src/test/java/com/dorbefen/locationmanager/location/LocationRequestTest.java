/*
 * Checks the request type and tracking flag that the TSMotionChangeRequest and
 * TSProviderChangeRequest builders produce, and how the flag follows the enabled and trackingMode
 * preferences. Before each test the cached TSConfig singleton is cleared by reflection. The tests
 * then write preferences straight into the file TSConfig reads.
 */
package com.dorbefen.locationmanager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.adapter.TSConfig;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newConfig() throws ReflectiveOperationException {
        // TSConfig is a singleton: each test's app gets its own.
        Field instance = TSConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null. The next getInstance builds a fresh
        // TSConfig over this test's application context.
        instance.set(null, null);
    }

    private SharedPreferences.Editor config() {
        // The name must match TSConfig's preferences file. The callers use commit, which writes
        // synchronously before the next build reads.
        return context.getSharedPreferences("TSConfig", Context.MODE_PRIVATE).edit();
    }

    @Test
    public void motionChangeRequestIsTypeOneAndNotTrackingUntilEnabled() {
        TSMotionChangeRequest request = new TSMotionChangeRequest.Builder(context).build();
        assertEquals(1, request.requestType);
        // With no enabled key stored, TSConfig.getEnabled falls back to false.
        assertFalse(request.trackingEnabled);
    }

    @Test
    public void providerChangeRequestIsTypeThreeAndNotTrackingUntilEnabled() {
        TSProviderChangeRequest request = new TSProviderChangeRequest.Builder(context).build();
        assertEquals(3, request.requestType);
        assertFalse(request.trackingEnabled);
    }

    @Test
    public void requestsTrackOnlyWhenEnabledAndInLocationTrackingMode() {
        config().putBoolean("enabled", true).commit();
        assertTrue(new TSMotionChangeRequest.Builder(context).build().trackingEnabled);
        assertTrue(new TSProviderChangeRequest.Builder(context).build().trackingEnabled);

        // A trackingMode of 0 isn't TRACKING_MODE_LOCATION (1), so isLocationTrackingMode turns
        // false while enabled stays true.
        config().putInt("trackingMode", 0).commit();
        assertFalse(new TSMotionChangeRequest.Builder(context).build().trackingEnabled);
        assertFalse(new TSProviderChangeRequest.Builder(context).build().trackingEnabled);
    }
}
