/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (see GoogleSignIn). Its id token names the
 * account in a form that the Firebase Authentication stand-in reads back.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String email, String displayName, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        Uri.Builder token = new Uri.Builder().scheme("idtoken").authority("google").appendQueryParameter("sub", id);
        if (email != null) {
            token.appendQueryParameter("email", email);
        }
        if (displayName != null) {
            token.appendQueryParameter("name", displayName);
        }
        return token.build().toString();
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
