/*
 * Stand-in for Drive's DriveContents (see Drive): a local file that is written through a stream,
 * or appended to through a file descriptor.
 */
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveContents {

    final File file;
    private ParcelFileDescriptor opened;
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
                opened = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
                descriptor = new AppendingDescriptor(opened, file);
            }
            return descriptor;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        try {
            if (opened != null) {
                opened.close();
            }
        } catch (IOException ignored) {
            // Nothing is left to release.
        }
    }

    /**
     * On Android a stream made over a descriptor leaves the descriptor open for the next stream.
     * On the JVM that hosts this stand-in, closing such a stream closes the descriptor, so each
     * call hands out a descriptor of its own over the file, opened for appending: what is written
     * lands after the existing contents, as it does once a reader has skipped to their end.
     */
    private static class AppendingDescriptor extends ParcelFileDescriptor {

        private final File file;

        AppendingDescriptor(ParcelFileDescriptor wrapped, File file) {
            super(wrapped);
            this.file = file;
        }

        @Override
        public FileDescriptor getFileDescriptor() {
            try {
                return new FileOutputStream(file, true).getFD();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
