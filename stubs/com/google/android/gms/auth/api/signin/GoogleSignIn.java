/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth is not served here).
 * Google's account picker is not here either: whoever plays it (a test, the start) answers the
 * sign-in intent with a result intent whose extras EXTRA_ID, EXTRA_EMAIL and EXTRA_DISPLAY_NAME
 * name the chosen account. That account is granted the scopes its client asked for and is
 * remembered, in the app's preferences, as the last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    /**
     * Google's status code for a sign-in that the user cancelled.
     */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFERENCES = "google_sign_in";
    private static final String SCOPES = "scopes";

    /**
     * The client whose sign-in intent was started last: the picker's answer is for it.
     */
    private static GoogleSignInClient pendingClient;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(EXTRA_ID, null);
        if (id == null) {
            return null;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String scope : preferences.getStringSet(SCOPES, new HashSet<String>())) {
            scopes.add(new Scope(scope));
        }
        return new GoogleSignInAccount(id, preferences.getString(EXTRA_EMAIL, null),
                preferences.getString(EXTRA_DISPLAY_NAME, null), scopes);
    }

    /**
     * A completed task: the account the result names, or a failure when it names none.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || pendingClient == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), pendingClient.options.scopes);
        Set<String> scopes = new HashSet<>();
        for (Scope scope : account.getGrantedScopes()) {
            scopes.add(scope.getScopeUri());
        }
        pendingClient.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_ID, id)
                .putString(EXTRA_EMAIL, data.getStringExtra(EXTRA_EMAIL))
                .putString(EXTRA_DISPLAY_NAME, data.getStringExtra(EXTRA_DISPLAY_NAME))
                .putStringSet(SCOPES, scopes)
                .apply();
        return Tasks.forResult(account);
    }

    static void started(GoogleSignInClient client) {
        pendingClient = client;
    }
}
