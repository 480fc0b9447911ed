/*
 * Checks that Robolectric's application is FELApplication, that it registered itself in
 * AppComponents, and that it switched on exception reporting in the analytics tracker.
 */
package com.norvotix.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AppComponents;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FELApplicationTest {

    @Test
    public void onCreateSetsUpComponentsAndAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FELApplication);
        // assertSame checks that it is the same instance, not just an equal one.
        assertSame(app, AppComponents.getInstance().application);
        assertTrue(AppUtils.analyticsTracker.exceptionReporting);
    }
}
