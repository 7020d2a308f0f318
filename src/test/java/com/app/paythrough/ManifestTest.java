/*
 * Checks that the package's launcher entry resolves to the Login activity.
 */
package com.app.paythrough;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void launcherIsLogin() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, which
        // fails the next line with a NullPointerException.
        Intent launch = pm.getLaunchIntentForPackage("com.app.paythrough");
        assertEquals("com.app.paythrough.activity.general_section.Login", launch.getComponent().getClassName());
    }
}
