/*
 * Runs the library's entry points once under Robolectric and prints results instead of asserting.
 * It sets up the license check for the plugin event and asks whether the app is licensed. It
 * builds a connectivity event from an empty Bundle. It then builds a motion-change and a
 * provider-change request and prints each one's type and tracking flag.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.os.Bundle;

import com.dorbefen.locationmanager.event.ConnectivityChangeEvent;
import com.dorbefen.locationmanager.security.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls each job's public entry as an app would, and prints what comes back.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // setupPlugin runs before isLicensed, the same order LicenseCheckerTest uses.
        LicenseChecker.getInstance().setupPlugin(context, LicenseChecker.PLUGIN_EVENT_ID);
        System.out.println("licensed: " + LicenseChecker.getInstance().isLicensed(context));

        System.out.println("connection: " + new ConnectivityChangeEvent(new Bundle()).hasConnection());

        // requestType and trackingEnabled are protected, and this class can read them only because
        // it sits in the same location package.
        TSMotionChangeRequest motionChange = new TSMotionChangeRequest.Builder(context).build();
        System.out.println("motion-change request: type " + motionChange.requestType
                + ", tracking " + motionChange.trackingEnabled);

        TSProviderChangeRequest providerChange = new TSProviderChangeRequest.Builder(context).build();
        System.out.println("provider-change request: type " + providerChange.requestType
                + ", tracking " + providerChange.trackingEnabled);
    }
}
