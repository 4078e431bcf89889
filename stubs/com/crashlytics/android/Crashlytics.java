/*
 * Stand-in for the Crashlytics crash-reporting kit (not served here): the app hands it to
 * Fabric.with at start; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
