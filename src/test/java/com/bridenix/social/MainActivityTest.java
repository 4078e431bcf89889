/*
 * Robolectric tests of the main screen: backing out of the sign-in screen it opens while nobody is
 * signed in finishes it, and destroying it leaves no view held for any of its three sections.
 */
package com.bridenix.social;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridenix.social.activity.MainActivity;
import com.bridenix.social.constants.BridenixConstants;
import com.bridenix.social.fragments.MainActivityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void leavingTheSignInScreenSignedOutClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create, start and resume, so the sign-in activity the main screen started
        // for a result is already queued here and its intent can be answered with RESULT_CANCELED.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(main.isFinishing());
    }

    @Test
    public void aClosedScreenLetsItsSectionsGo() {
        signIn(null, "ann", "Ann");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNotNull(MainActivityFragment.getView(BridenixConstants.SECTION_SOCIAL_DREAMS));

        // The lifecycle is driven in Android's order, pause then stop then destroy, before each
        // section index from 0 to 2 must read null.
        main.pause().stop().destroy();
        for (int section = 0; section < 3; section++) {
            assertNull(MainActivityFragment.getView(section));
        }
    }
}
