/*
 * Checks for an active network, warning the user with a long toast when there is none.
 */
package com.bridenix.social.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.bridenix.social.R;

public class ConnectionChecker {
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a null active network info counts as offline; any non-null result returns true.
        if (cm.getActiveNetworkInfo() == null) {
            Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }
}
