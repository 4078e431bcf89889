/*
 * Checks the timing of CheckRealityService: no prompt starts while its switch is off or before its
 * interval has passed, and start commands given more than once still share one timer thread that
 * goes away with the service. The service ticks in real time on its own threads, so the tests wait
 * with Thread.sleep and count live threads by name rather than only stepping the main looper. The
 * @After hook turns the switch off, because ticks left over from one test would otherwise start
 * activities in the next.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.android.controller.ServiceController;

public class CheckRealityServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void noPromptWhileSwitchedOffOrBeforeTheInterval() throws Exception {
        // An interval of "0" makes a prompt due at once, so with the switch off only the switch
        // can be what holds it back.
        settings.edit().putBoolean("switcher_status", false).putString("rc_interval", "0").commit();
        Robolectric.buildService(CheckRealityService.class).create().startCommand(0, 1);
        // Six real seconds let several ticks run on the service's thread, and idle() follows
        // before the check on started activities.
        Thread.sleep(6000);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same running service sees the new values; the test expects six seconds to fall short
        // of an interval of "1", so the switch is on and still nothing starts.
        settings.edit().putBoolean("switcher_status", true).putString("rc_interval", "1").commit();
        Thread.sleep(6000);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void oneTimerHoweverOftenStartedAndNoneOnceDestroyed() throws Exception {
        // Baseline counts come first because threads from earlier tests can still be alive; only
        // the change against them is asserted.
        long timers = threads("pool-"), loopers = threads("ServiceStartArguments");
        ServiceController<CheckRealityService> service = Robolectric.buildService(CheckRealityService.class).create();
        // Three start commands with startIds 1 to 3 must together add exactly one "pool-" thread,
        // so a repeat start does not add a second timer.
        service.startCommand(0, 1).startCommand(0, 2).startCommand(0, 3);
        // Half a second gives the timer thread time to start before it is counted.
        Thread.sleep(500);
        assertEquals(timers + 1, threads("pool-"));

        service.destroy();
        Thread.sleep(500);
        // After destroy both counts are back at their baselines, so neither the timer's thread nor
        // the "ServiceStartArguments" thread outlives the service.
        assertEquals(timers, threads("pool-"));
        assertEquals(loopers, threads("ServiceStartArguments"));
    }

    /**
     * Live threads whose name holds the given part.
     */
    private static long threads(String part) {
        // Counts by substring over the keys of Thread.getAllStackTraces(), which hold the threads
        // alive at the time of the call; "pool-" matches names such as "pool-3-thread-1".
        long count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().contains(part)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The service's ticks go on after a test; switched off, they start nothing in the next one.
     */
    @After
    public void switchOff() {
        settings.edit().putBoolean("switcher_status", false).commit();
    }
}
