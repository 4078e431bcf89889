/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here):
 * signs in the Google account that a credential's id token names (see the Google Sign-In
 * stand-in, which issues those tokens) and keeps it as the current user of the process.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fails for a token that names no account.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Uri token = Uri.parse(String.valueOf(credential.idToken));
        String uid = token.isHierarchical() ? token.getQueryParameter("sub") : null;
        if (uid == null) {
            return Tasks.forException(new IllegalArgumentException("The id token names no Google account"));
        }
        currentUser = new FirebaseUser(uid, token.getQueryParameter("name"), token.getQueryParameter("email"));
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
