/*
 * Stand-in for Drive's DriveContents (see Drive): a local file that is read and written through a
 * stream or a file descriptor.
 */
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveContents {

    final File file;
    private ParcelFileDescriptor descriptor;

    DriveContents(File file) {
        this.file = file;
    }

    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        try {
            if (descriptor == null) {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            }
            return descriptor;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        try {
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException ignored) {
            // Already closed by a stream over it.
        }
    }
}
