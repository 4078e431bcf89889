/*
 * Preference screen built from settings_preferences that shows the current values of the
 * reality-check message and interval preferences as their summaries. onCreate sets both summaries
 * once from stored values. A change listener, registered only between onResume and onPause,
 * updates the summary whenever either key changes.
 */
package com.bridenix.social.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.bridenix.social.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String realityCheckMessageKey;
    private String timeIntervalKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);

        realityCheckMessageKey = getString(R.string.settings_key_rc_message);
        timeIntervalKey = getString(R.string.settings_key_rc_interval);

        // Init summary.
        initSummary(realityCheckMessageKey, getString(R.string.settings_message_hint));
        initSummary(timeIntervalKey, getString(R.string.settings_interval_summary_default));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored. Both watched preferences must store strings, since getString
        // reads them. The fallback summary here differs from the defaults given to initSummary.
        if(key.equals(realityCheckMessageKey) ||
                key.equals(timeIntervalKey)) {
            Preference preference = findPreference(key);
            preference.setSummary(sharedPreferences.getString(key, getString(R.string.settings_message_time_interval_summary)));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reads from the default shared preferences, the file a PreferenceFragment uses, and falls
     * back to defaultValue when the key was never set; findPreference must find the key in the
     * XML, or setSummary runs on null.
     */
    private void initSummary(String key, String defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        Preference preference = findPreference(key);
        preference.setSummary(sharedPreferences.getString(key, defaultValue));
    }
}
