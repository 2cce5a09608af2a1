/*
 * Checks under Robolectric that LicenseChecker refuses the app in two cases, each after
 * setupPlugin for the plugin event: when the manifest metadata has no key, and when it holds a
 * value that isn't a valid signature.
 */
package com.dorbefen.locationmanager.security;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appWithoutKeyIsNotLicensed() {
        LicenseChecker.getInstance().setupPlugin(context, LicenseChecker.PLUGIN_EVENT_ID);
        assertFalse(LicenseChecker.getInstance().isLicensed(context));
    }

    @Test
    public void signatureThatIsNotValidIsRefused() {
        // Robolectric's shadow PackageManager exposes the app's stored ApplicationInfo, so
        // metaData set here is what the app reads as its manifest metadata.
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        // A made-up value, so isLicensed must come back false.
        info.metaData.putString("", "0000");
        LicenseChecker.getInstance().setupPlugin(context, LicenseChecker.PLUGIN_EVENT_ID);
        assertFalse(LicenseChecker.getInstance().isLicensed(context));
    }
}
