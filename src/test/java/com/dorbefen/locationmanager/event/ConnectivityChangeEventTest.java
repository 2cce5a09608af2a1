/*
 * Covers both outcomes of ConnectivityChangeEvent.hasConnection: a Bundle without the flag reports
 * a connection, and one with the flag set true reports none.
 */
package com.dorbefen.locationmanager.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeEventTest {
    @Test
    public void eventWithoutNoConnectivityKeyHasConnection() {
        assertTrue(new ConnectivityChangeEvent(new Bundle()).hasConnection());
    }

    @Test
    public void eventWithNoConnectivityKeyHasNone() {
        Bundle bundle = new Bundle();
        // This key must match the one ConnectivityChangeEvent reads, or the flag goes unseen and
        // the assertion fails.
        bundle.putBoolean("", true);
        assertFalse(new ConnectivityChangeEvent(bundle).hasConnection());
    }
}
