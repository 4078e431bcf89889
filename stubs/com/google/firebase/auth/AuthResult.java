/*
 * Stand-in for Firebase Authentication's AuthResult (see FirebaseAuth): the outcome of a sign-in,
 * whose user FirebaseAuth.getCurrentUser gives.
 */
package com.google.firebase.auth;

public class AuthResult {
}
