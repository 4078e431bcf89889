/*
 * Checks the summaries on the settings screen: defaults at start, "Not set" once a text setting is
 * removed, and no updates once the activity is paused.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.bridenix.social.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsFragmentTest extends AppTest {

    @Test
    public void summariesFallBackAndFollowOnlyTheTextSettingsWhileShown() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        // The settings fragment is looked up in android.R.id.content, the container it fills.
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals("Am I dreaming?", fragment.findPreference("rc_message").getSummary());
        assertEquals("1", fragment.findPreference("rc_interval").getSummary());

        settings.edit().putString("rc_interval", "2").commit();
        // The removal is committed together with a boolean change, and the summary must still drop
        // the earlier "2" and read "Not set".
        settings.edit().remove("rc_interval").putBoolean("switcher_status", true).commit();
        assertEquals("Not set", fragment.findPreference("rc_interval").getSummary());

        // After pause a new rc_message value must not reach the summary, which keeps the default.
        controller.pause();
        settings.edit().putString("rc_message", "Read a clock twice").commit();
        assertEquals("Am I dreaming?", fragment.findPreference("rc_message").getSummary());
    }
}
