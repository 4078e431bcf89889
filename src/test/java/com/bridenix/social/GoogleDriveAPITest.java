/*
 * Runs GoogleDriveAPI backups against a Drive account signed in during setup. As backupText shows,
 * a file's id is "DriveId:" plus its path under "drive/" in the activity's files directory. The
 * folder and file ids are kept in the "drive_settings" preferences and are also written to the
 * user's record as driveFolder and driveFile. Each backup reports its outcome to the listener,
 * which collects it in backedUp.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.bridenix.social.apis.GoogleDriveAPI;
import com.bridenix.social.datastructs.Dream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backup's three branches (no folder, a folder without a file, both) and its recovery from
 * ids that Drive no longer holds (status 1502).
 */
public class GoogleDriveAPITest extends AppTest {

    private final List<Boolean> backedUp = new ArrayList<>();
    private Activity activity;
    private GoogleDriveAPI drive;
    private SharedPreferences ids;

    @Before
    public void signedInToDrive() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(null, "ann", "Ann");
        drive = new GoogleDriveAPI(activity, null);
        // openDriveBackup and then userSignedInFromMain with the account both run before any
        // backup in these tests.
        drive.openDriveBackup();
        drive.userSignedInFromMain(true, account("ann", "Ann"));
        drive.setOnBackedUpListener(backedUp::add);
        ids = activity.getSharedPreferences("drive_settings", 0);
    }

    @Test
    public void firstBackupMakesFolderAndFileThenAFileInTheStoredFolderThenAppends() throws Exception {
        backup("first");
        // After the first backup the folder id kept in the preferences matches the user record's
        // driveFolder.
        String folderId = ids.getString("drive_folder_id", "");
        assertEquals(folderId, stored("User").get(0).getString("driveFolder"));
        assertEquals(ids.getString("drive_file_id", ""), stored("User").get(0).getString("driveFile"));
        // Each entry ends with " - " followed by the dream's text.
        assertTrue(backupText().endsWith(" - first"));

        // Only the file id is cleared, so the second backup reuses the stored folder and starts a
        // new file, which is why "first" is no longer in it.
        ids.edit().putString("drive_file_id", "").commit();
        backup("second");
        assertEquals(folderId, ids.getString("drive_folder_id", ""));
        assertTrue(backupText().endsWith(" - second"));
        assertFalse(backupText().contains("first"));

        // With both ids present the third backup appends: the file now holds two entries separated
        // by a blank line, second then third.
        backup("third");
        String[] entries = backupText().split("\n\n");
        assertEquals(2, entries.length);
        assertTrue(entries[0].endsWith(" - second"));
        assertTrue(entries[1].endsWith(" - third"));
        // One true for each of the three backups.
        assertEquals(Arrays.asList(true, true, true), backedUp);
    }

    @Test
    public void idsThatDriveNoLongerHoldsAreReplaced() throws Exception {
        // Both ids have the stored form but point at paths that hold nothing, so the backup has to
        // make new ones.
        ids.edit().putString("drive_folder_id", "DriveId:gone").putString("drive_file_id", "DriveId:gone/dreams.txt").commit();
        backup("after a loss");

        assertNotEquals("DriveId:gone", ids.getString("drive_folder_id", ""));
        // The new file id is written both to the preferences and to the user record.
        assertEquals(ids.getString("drive_file_id", ""), stored("User").get(0).getString("driveFile"));
        assertTrue(backupText().endsWith(" - after a loss"));
        assertEquals(Arrays.asList(true), backedUp);
    }

    private void backup(String text) {
        Dream dream = new Dream();
        dream.setFullDream(text);
        drive.backupDreamToDrive(dream);
        idle();
    }

    private String backupText() throws Exception {
        // Strips the "DriveId:" prefix to get the path under "drive/"; for example "DriveId:Dream
        // Journal/dreams.txt" is read from files/drive/Dream Journal/dreams.txt.
        String path = ids.getString("drive_file_id", "").substring("DriveId:".length());
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "drive/" + path).toPath()));
    }
}
