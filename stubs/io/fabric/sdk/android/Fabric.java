/*
 * Stand-in for the Fabric SDK (not served here): takes the app's crash-reporting kits at start
 * and does nothing else.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
