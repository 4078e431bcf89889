/*
 * Stand-in for Drive's DriveFile (see Drive).
 */
package com.google.android.gms.drive;

/**
 * A class here, where the Drive API declares DriveFile as an interface.
 */
public class DriveFile {

    public static final int MODE_READ_WRITE = 0x30000000;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
