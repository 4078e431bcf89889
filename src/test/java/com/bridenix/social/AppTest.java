package com.bridenix.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bridenix.social.activity.FirebaseLoginActivity;
import com.bridenix.social.activity.MainActivity;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.services.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: an empty backend, Google's account picker played for a named account,
 * and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void emptyBackend() {
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseAuth.getInstance().signOut();
        MyFirebaseMessagingService.numMessages = 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The picker's answer naming the account id, with its name and e-mail.
     */
    static Intent account(String id, String name) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, id + "@example.com");
    }

    /**
     * Opens the sign-in screen with the given intent, clicks the button and picks the account.
     */
    static FirebaseLoginActivity signIn(Intent intent, String id, String name) {
        FirebaseLoginActivity login = Robolectric.buildActivity(FirebaseLoginActivity.class, intent).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, account(id, name));
        idle();
        return login;
    }

    /**
     * Starts the app from the launcher for a user who signed in before.
     */
    static MainActivity launch(String id, String name) {
        signIn(null, id, name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Posts a dream as the signed-in user, through the app's own API.
     */
    static void post(Activity activity, String text, boolean shared) {
        Dream dream = new Dream();
        dream.setFullDream(text);
        dream.setShared(shared);
        new FirebaseAPI(activity).createNewDream(dream);
        idle();
    }

    /**
     * A dream text long enough to be posted.
     */
    static String dream(String what) {
        return "Last night I dreamt of " + what + ", and it felt completely real to me.";
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * The preview texts of a dream list's rows, as the list shows them.
     */
    static List<String> rows(Activity activity, int listId, int previewId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(previewId)).getText().toString());
        }
        return rows;
    }

    /**
     * Drags the list up past its bottom, as a finger does.
     */
    static void pullUp(View layout) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    static List<DocumentSnapshot> stored(String collection) {
        return FirebaseFirestore.getInstance().collection(collection).get().getResult().getDocuments();
    }

    /**
     * The stored dream with the given text.
     */
    static DocumentSnapshot storedDream(String text) {
        for (DocumentSnapshot document : stored("prodDreams")) {
            if (document.getString("dream").equals(text)) {
                return document;
            }
        }
        throw new AssertionError("No dream " + text);
    }
}
