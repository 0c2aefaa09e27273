/*
 * Checks under Robolectric that the application object is App and that App registers itself as the
 * singleton instance. It also checks the server URL, that a screen-adapting ViewPump interceptor
 * is installed, and how the crash screen is configured.
 */
package org.zalrivan.morningdew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorsavan.screenadapt.ScreenAdaptInterceptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalrivan.morningdew.app.App;

/** Android creates App first; its onCreate sets up what every screen relies on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsThroughItsOwnOnCreate() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof App);
        App app = (App) application;
        // assertSame requires the very object Robolectric created, not an equal one.
        assertSame(app, App.Companion.getAppInstance());
        // AppSettings is enabled: the server preference is not read
        assertEquals("https://prod.example", app.getServerUrl());

        // The flag ORs in each interceptor's type check, so it turns true if any registered
        // interceptor, at any position, is a ScreenAdaptInterceptor.
        boolean screenAdapt = false;
        for (Interceptor interceptor : ViewPump.get().interceptors()) {
            screenAdapt |= interceptor instanceof ScreenAdaptInterceptor;
        }
        assertTrue("ViewPump adapts inflated views to the screen", screenAdapt);

        // The crash handler must be enabled, show its custom screen even when the app is in the
        // background, and require 5000 ms between crashes.
        CaocConfig crash = CustomActivityOnCrash.getConfig();
        assertTrue(crash.isEnabled());
        assertEquals(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM, crash.getBackgroundMode());
        assertEquals(5000, crash.getMinTimeBetweenCrashesMs());
    }
}
