/*
 * Stand-in for Drive's DriveId (see Drive): the path of a folder or file under the stand-in's
 * root, encoded as "DriveId:" and the path. A string in another form decodes to an id that names
 * nothing.
 */
package com.google.android.gms.drive;

public class DriveId {

    private static final String PREFIX = "DriveId:";

    final String path;

    DriveId(String path) {
        this.path = path;
    }

    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded.startsWith(PREFIX) ? encoded.substring(PREFIX.length()) : null);
    }

    public String encodeToString() {
        return PREFIX + path;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    DriveId child(String title) {
        return new DriveId(path.isEmpty() ? title : path + "/" + title);
    }
}
