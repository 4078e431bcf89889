/*
 * Stand-in for the Google Drive Android API (com.google.android.gms:play-services-drive is not
 * served here): a Drive that keeps its folders and files under the app's files dir (see
 * DriveResourceClient).
 */
package com.google.android.gms.drive;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }

    public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
        return new DriveResourceClient(activity);
    }
}
