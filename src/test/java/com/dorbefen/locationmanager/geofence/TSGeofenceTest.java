/*
 * Checks that build turns valid extras text into a JSONObject, and turns text that isn't a JSON
 * object into TSGeofence.Exception.
 */
package com.dorbefen.locationmanager.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TSGeofenceTest {
    @Test
    public void extrasMustBeJson() throws TSGeofence.Exception {
        assertEquals("home", new TSGeofence.Builder().setExtras("{\"place\":\"home\"}").build()
                .getExtras().optString("place"));
        // Plain home isn't JSON, so the parse in build fails and is rethrown as the checked
        // exception.
        assertThrows(TSGeofence.Exception.class, () -> new TSGeofence.Builder().setExtras("home").build());
    }
}
