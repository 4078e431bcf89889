/*
 * Robolectric tests of the sign-in screen: a cancelled account picker shows a toast, signs nobody
 * into Firebase and keeps the screen open, while with no active network the button shows a toast
 * and opens no picker.
 */
package com.bridenix.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bridenix.social.activity.FirebaseLoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void aCancelledPickerSaysSoAndSignsNobodyIn() {
        FirebaseLoginActivity login = Robolectric.buildActivity(FirebaseLoginActivity.class).setup().get();
        click(login.findViewById(R.id.sign_in_button));
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals("Sign-in was cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void withoutAConnectionNoPickerOpens() {
        FirebaseLoginActivity login = Robolectric.buildActivity(FirebaseLoginActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case the sign-in button has to detect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login.findViewById(R.id.sign_in_button));

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Null here means no activity was started for a result, so the picker never opened.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
