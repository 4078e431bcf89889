/*
 * Callbacks for when loading starts, with a flag for no connection, and when it finishes.
 */
package com.bridenix.social.utils;

public interface ParseOnLoadingListener {
    void onLoadingStart(boolean hasNoConnection);

    void onLoadingFinish();
}
