/*
 * Stand-in for Drive's DriveResourceClient (see Drive): folders are directories and files are
 * files under <files dir>/drive, and a resource's id is its path there. A folder or file id that
 * it does not hold fails the task with ApiException status 1502, as Drive does.
 */
package com.google.android.gms.drive;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public class DriveResourceClient {

    /**
     * Drive's status code for a resource id that does not name a resource of the right kind.
     */
    private static final int INVALID_RESOURCE = 1502;

    private final File root;
    private final File cacheDir;

    DriveResourceClient(Context context) {
        root = new File(context.getFilesDir(), "drive");
        root.mkdirs();
        cacheDir = context.getCacheDir();
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveId("").asDriveFolder());
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        if (!isFolder(parent.getDriveId())) {
            return invalid();
        }
        DriveId folder = parent.getDriveId().child(changeSet.title);
        file(folder).mkdirs();
        return Tasks.forResult(folder.asDriveFolder());
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(new DriveContents(File.createTempFile("contents", ".txt", cacheDir)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Stores the contents under the change set's title in the folder.
     */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        if (!isFolder(parent.getDriveId())) {
            return invalid();
        }
        DriveId file = parent.getDriveId().child(changeSet.title);
        contents.close();
        if (!contents.file.renameTo(file(file))) {
            return Tasks.forException(new IOException("Cannot store " + file(file)));
        }
        return Tasks.forResult(file.asDriveFile());
    }

    /**
     * Contents over the stored file itself, so what is written to them lands in the file.
     */
    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        File stored = file(file.getDriveId());
        if (stored == null || !stored.isFile()) {
            return invalid();
        }
        return Tasks.forResult(new DriveContents(stored));
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        contents.close();
        return Tasks.forResult(null);
    }

    public Task<Metadata> getMetadata(DriveFolder folder) {
        if (!isFolder(folder.getDriveId())) {
            return invalid();
        }
        File dir = file(folder.getDriveId());
        return Tasks.forResult(new Metadata(dir.getName(), Uri.fromFile(dir).toString()));
    }

    private boolean isFolder(DriveId id) {
        File file = file(id);
        return file != null && file.isDirectory();
    }

    private File file(DriveId id) {
        return id.path == null ? null : new File(root, id.path);
    }

    private static <T> Task<T> invalid() {
        return Tasks.forException(new ApiException(new Status(INVALID_RESOURCE)));
    }
}
