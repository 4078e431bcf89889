package com.bridenix.social.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridenix.social.fragments.NewDreamFragment;

/**
 * Hosts NewDreamFragment, which sets this activity's result and finishes it. The result of the
 * fragment's Drive sign-in goes straight to the fragment.
 */
public class NewDreamActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new NewDreamFragment()).commit();
        }
    }
}
