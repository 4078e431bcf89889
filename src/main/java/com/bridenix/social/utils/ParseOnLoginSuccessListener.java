/*
 * Single-method callback, run when a login succeeds.
 */
package com.bridenix.social.utils;

public interface ParseOnLoginSuccessListener {
    void onLoginSuccess();
}
