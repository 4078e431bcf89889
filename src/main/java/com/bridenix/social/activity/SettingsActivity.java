package com.bridenix.social.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridenix.social.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
