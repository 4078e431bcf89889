/*
 * Stand-in for Google Sign-In's GoogleSignInClient (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    final Context context;
    final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The intent for Google's account picker.
     */
    public Intent getSignInIntent() {
        GoogleSignIn.started(this);
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
