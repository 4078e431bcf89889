package com.bridenix.social;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bridenix.social.services.CheckRealityService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CheckRealityServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void noPromptWhileSwitchedOffOrBeforeTheInterval() throws Exception {
        settings.edit().putBoolean("switcher_status", false).putString("rc_interval", "0").commit();
        Robolectric.buildService(CheckRealityService.class).create().startCommand(0, 1);
        Thread.sleep(6000);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        settings.edit().putBoolean("switcher_status", true).putString("rc_interval", "1").commit();
        Thread.sleep(6000);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The service's ticks go on after a test; switched off, they start nothing in the next one.
     */
    @After
    public void switchOff() {
        settings.edit().putBoolean("switcher_status", false).commit();
    }
}
