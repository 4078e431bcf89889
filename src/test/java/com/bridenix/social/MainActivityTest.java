package com.bridenix.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridenix.social.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void leavingTheSignInScreenSignedOutClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(main.isFinishing());
    }
}
