package com.bridenix.social.apis;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.bridenix.social.R;
import com.bridenix.social.datastructs.Dream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A wrapper class for the Google Drive Api.
 * Creates a folder and puts a file in the folder which contains multiple dreams.
 */
public class GoogleDriveAPI {
    private static final String LOG_TAG = "GoogleDriveAPI";
    // Request code to use when launching the sign-in activity
    public static final int REQUEST_CODE_SIGN_IN = 1001;
    /**
     * Status code compared against ApiException codes in the create and update failure handlers to
     * pick the recovery path.
     */
    private static final int INVALID_PARENT_FOLDER = 1502;

    private Activity activity;
    private Fragment fragment;

    private SharedPreferences mSharedPreferences;

    // Google Sign In
    private GoogleSignInClient mGoogleSignInClient;

    // Google Drive
    private DriveResourceClient mDriveResourceClient;

    private FirebaseAPI firebaseAPI;

    /**
     * A null listener means backup results are dropped. Each backup path reports to it once, with
     * true or false.
     */
    private OnBackedUpListener onBackedUpListener = null;
    /**
     * Receives the folder view intent, or null when sign-in or the metadata lookup fails.
     */
    private OnBackupIntentListener onBackupIntentListener = null;

    Dream dream;

    public interface OnBackedUpListener {
        void onBackedUpToDrive(boolean success);
    }

    public interface OnBackupIntentListener {
        void onIntentLoaded(Intent intent);
    }

    public GoogleDriveAPI(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;

        // This private preference file holds the encoded DriveId strings under drive_folder_id and
        // drive_file_id. Both are absent until a backup stores them.
        mSharedPreferences = activity.getSharedPreferences("drive_settings", Context.MODE_PRIVATE);
        firebaseAPI = new FirebaseAPI(activity);

        // Build a Google SignIn client.
        mGoogleSignInClient = buildGoogleSignInClient();
    }


    /**
     * Builds and returns a client to be used for Google Sign-in.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        // Drive.SCOPE_FILE only covers files this app created or opened, which is enough for its
        // own folder and file.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .build();

        return GoogleSignIn.getClient(activity, signInOptions);
    }

    // Drive Backup Intent -------------------------------------------------------------------------
    /**
     * Check if the user has signed in to the Drive application.
     * Loads the backup folder intent if signed in, otherwise starts a new sign-in intent.
     */
    public void openDriveBackup() {
        Set<Scope> requiredScopes = new HashSet<>(1);
        requiredScopes.add(Drive.SCOPE_FILE);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);

        // Check if signed in previously.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            Log.d(LOG_TAG, "openDriveBackup: containsAll(requiredScopes)");
            initializeDriveClient(signInAccount);
            getBackupIntent();
        } else {
            // New sign-in
            Log.d(LOG_TAG, "openDriveBackup: startActivityForResult for signIn");
            // The result comes back to the activity's onActivityResult under REQUEST_CODE_SIGN_IN
            // and has to be passed to userSignedInFromMain, not userSignedIn.
            activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        }
    }

    /**
     * This method handles the result of the sign-in started by openDriveBackup.
     *
     * @param success Whether the sign in attempt succeeded.
     * @param resultData The result intent of the sign in attempt.
     */
    public void userSignedInFromMain(boolean success, Intent resultData) {
        if (!success) {
            Log.e(LOG_TAG, "Sign-in failed.");
            if (onBackupIntentListener != null)
                onBackupIntentListener.onIntentLoaded(null);
        } else {
            GoogleSignInAccount signInAccount;
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(resultData);

            // The task from getSignedInAccountFromIntent is read right away with no listener
            // attached. A failed task means no account, and the caller is told with a null intent.
            if (getAccountTask.isSuccessful()) {
                Log.d(LOG_TAG, "Sign-in isSuccessful");
                signInAccount = getAccountTask.getResult();
                initializeDriveClient(signInAccount);
                getBackupIntent();
            } else {
                Log.e(LOG_TAG, "Sign-in !isSuccessful.");
                if (onBackupIntentListener != null)
                    onBackupIntentListener.onIntentLoaded(null);
            }
        }
    }


    /**
     * Loads the link of the backup folder and passes a view intent for it to the listener.
     * Passes null if the metadata could not be retrieved.
     */
    private void getBackupIntent() {
        // Retrieve the folder drive id from the local storage
        DriveFolder folder = DriveId.decodeFromString(mSharedPreferences.getString("drive_folder_id", "")).asDriveFolder();
        // The folder's metadata supplies the link. A failed lookup reports null to the listener.
        Task<Metadata> getMetadataTask = mDriveResourceClient.getMetadata(folder);

        // Listeners tied to the activity are dropped when it stops. If the lookup finishes after
        // that, onBackupIntentListener is never called.
        getMetadataTask.addOnSuccessListener(activity, new OnSuccessListener<Metadata>() {
            @Override
            public void onSuccess(Metadata metaDataResult) {
                Log.d(LOG_TAG, "Metadata retrieved: " + metaDataResult.getTitle());
                String link = metaDataResult.getAlternateLink();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The alternate link is the folder's web address, so ACTION_VIEW opens it in
                // whatever app handles that link.
                intent.setData(Uri.parse(link));
                if (onBackupIntentListener != null)
                    onBackupIntentListener.onIntentLoaded(intent);
            }
        })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(LOG_TAG, "Unable to retrieve metadata", e);
                        if (onBackupIntentListener != null)
                            onBackupIntentListener.onIntentLoaded(null);
                    }
                });
    }

    /**
     * If a folder id exists the folder has been uploaded previously.
     *
     * @return True if a folder id is stored, else false.
     */
    public boolean isDriveFolderExists() {
        // The empty default stands for "never stored". Any non-empty value counts, whether or not
        // Drive still has the folder.
        return (!mSharedPreferences.getString("drive_folder_id", "").equals(""));
    }

    /**
     * If a file id exists the file with the dreams has been uploaded previously.
     *
     * @return True if a file id is stored, else false.
     */
    public boolean isDriveFileExists() {
        return (!mSharedPreferences.getString("drive_file_id", "").equals(""));
    }

    // Dream Backup Intent -----------------------------------------------------
    /**
     * Check if the user has signed in to the Drive application.
     * Creates a sign-in Intent on failure.
     *
     * @param dream The dream to backup.
     */
    public void backupDreamToDrive(Dream dream) {
        // The dream is kept on the instance because, when sign-in is needed, the backup goes on
        // later in userSignedIn, which gets no dream argument.
        this.dream = dream;
        final Set<Scope> requiredScopes = new HashSet<>(1);
        requiredScopes.add(Drive.SCOPE_FILE);

        // Check if there is an existing user logged into the drive. Use the signIn for future Drive API calls.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);

        // Check if signed in previously.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            Log.d(LOG_TAG, "backupDreamToDrive: containsAll(requiredScopes)");
            initializeDriveClient(signInAccount);
            chooseDirectory(dream);
        } else {
            // New sign-in
            Log.d(LOG_TAG, "backupDreamToDrive: startActivityForResult for signIn");
            // The sign-in is started from the fragment, so its result arrives in the fragment's
            // onActivityResult, which must hand it to userSignedIn. openDriveBackup uses the
            // activity and userSignedInFromMain instead.
            fragment.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        }
    }

    /**
     * This method handles the result of the sign-in started by backupDreamToDrive.
     *
     * @param success Whether the sign in attempt succeeded.
     * @param resultData The result intent of the sign in attempt.
     */
    public void userSignedIn(boolean success, Intent resultData) {
        if (!success) {
            Log.e(LOG_TAG, "Sign-in failed.");
            if (onBackedUpListener != null)
                onBackedUpListener.onBackedUpToDrive(false);
        } else {
            GoogleSignInAccount signInAccount;
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(resultData);

            if (getAccountTask.isSuccessful()) {
                Log.d(LOG_TAG, "Sign-in isSuccessful");
                signInAccount = getAccountTask.getResult();
                initializeDriveClient(signInAccount);
                chooseDirectory(dream);
            } else {
                Log.e(LOG_TAG, "Sign-in !isSuccessful.");
                if (onBackedUpListener != null)
                    onBackedUpListener.onBackedUpToDrive(false);
            }
        }
    }

    /**
     * Initializes the mDriveResourceClient.
     *
     * @param signInAccount The account of the user to initialize the client for.
     */
    private void initializeDriveClient(GoogleSignInAccount signInAccount) {
        // The client is rebuilt for each signed-in account, and every Drive call in this class
        // goes through it.
        mDriveResourceClient = Drive.getDriveResourceClient(activity, signInAccount);
    }

    /**
     * Finds the existing file or creates a new one in the dreams directory.
     *
     * @param dream The dream to create a Drive file with.
     */
    private void chooseDirectory(final Dream dream) {
        String folderId = mSharedPreferences.getString("drive_folder_id", "");
        String fileId = mSharedPreferences.getString("drive_file_id", "");

        // An empty string means no id has been stored yet. The file id is only looked at once a
        // folder id exists. With no folder id, a new folder and a new file are made, and any
        // stored file id is overwritten.
        if (folderId.equals("")) {
            // Both Folder and File do not exist
            createDriveFolder(dream);
        } else if (fileId.equals("")){
            // Folder exists, file does not exist
            DriveFolder folder = DriveId.decodeFromString(folderId).asDriveFolder();
            // The stored folder is reused, and only the file is created.
            createDriveFile(folder, dream);
        } else {
            // Both Folder and File are existing
            DriveFile file = DriveId.decodeFromString(fileId).asDriveFile();
            // Both ids exist, so the dream is appended to the stored file instead of starting a
            // new one.
            saveDreamToDriveFile(file, dream);
        }
    }

    /**
     * Creates the sub directory with all your dreams on Google Drive.
     *
     * @param dream The dream to write to the new Drive file.
     */
    private void createDriveFolder(final Dream dream) {
        // The root folder is fetched first because the new folder is created inside it. A failure
        // in either step reaches the single failure listener.
        mDriveResourceClient.getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(@NonNull Task<DriveFolder> task) {
                        DriveFolder parentFolder = task.getResult();
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(activity.getString(R.string.drive_folder_title))
                                .setMimeType(DriveFolder.MIME_TYPE)
                                .setStarred(true)
                                .build();
                        return mDriveResourceClient.createFolder(parentFolder, changeSet);
                    }
                })
                .addOnSuccessListener(activity, new OnSuccessListener<DriveFolder>() {
                    @Override
                    public void onSuccess(DriveFolder driveFolder) {
                        // The encoded string is the same form that is stored and later read back
                        // with DriveId.decodeFromString.
                        Log.d(LOG_TAG, "Folder created: " + driveFolder.getDriveId().encodeToString());
                        // Save the folder id locally and remotely
                        addNewFolderId(driveFolder.getDriveId().encodeToString());
                        // The file is only created once the folder id has been saved, so a later
                        // backup can reuse the folder even if file creation fails.
                        createDriveFile(driveFolder, dream);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(LOG_TAG, "Unable to create folder: " + ((ApiException) e).getStatusCode(), e);
                        if (onBackedUpListener != null)
                            onBackedUpListener.onBackedUpToDrive(false);
                    }
                });
    }

    /**
     * Creates the first Drive file for the user with the first dream added into it.
     *
     * @param driveFolder The folder to store the new Drive file in.
     * @param dream The first dream for the Drive file.
     */
    private void createDriveFile(final DriveFolder driveFolder, final Dream dream) {
        // createContents gives empty contents, which are filled before createFile uploads them
        // together with the metadata.
        mDriveResourceClient.createContents()
                .continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<DriveContents> task) throws Exception {
                        DriveContents contents = task.getResult();
                        Date date = new Date();

                        OutputStream outputStream = contents.getOutputStream();
                        // Closing the writer flushes its buffered characters into the contents.
                        // Without that, the text could be missing when createFile uploads the
                        // contents.
                        try (Writer writer = new OutputStreamWriter(outputStream)) {
                            // Each entry is Date.toString in local time, then " - ", then the full
                            // dream text.
                            writer.write(date.toString() + " - " + dream.getFullDream());
                        }

                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(activity.getString(R.string.drive_file_title))
                                .setMimeType("text/plain")
                                .setStarred(true)
                                .build();

                        // Create a Drive file in the user's folder.
                        return mDriveResourceClient.createFile(driveFolder, changeSet, contents);
                    }
                })
                .addOnSuccessListener(activity, new OnSuccessListener<DriveFile>() {
                    @Override
                    public void onSuccess(DriveFile driveFile) {
                        Log.d(LOG_TAG, "File added to Drive: " + driveFile.getDriveId().encodeToString());
                        // Save the file id locally and remotely
                        addNewFileId(driveFile.getDriveId().encodeToString());
                        if (onBackedUpListener != null)
                            onBackedUpListener.onBackedUpToDrive(true);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ApiException exception = (ApiException) e;
                        Log.e(LOG_TAG, "Unable to create file: " + exception.getStatusCode(), e);

                        // The target folder was rejected with this code, so the chain starts again
                        // from a new folder. That folder then gets a new file, and both new ids
                        // replace the stored ones.
                        if (exception.getStatusCode() == INVALID_PARENT_FOLDER) {
                            // the parent parameter's resource id (folder id) does not reference a folder
                            createDriveFolder(dream);
                        } else {
                            if (onBackedUpListener != null)
                                onBackedUpListener.onBackedUpToDrive(false);
                        }
                    }
                });
    }

    /**
     * Given a Drive file, appends the dream to the end of the existing dreams in the file.
     *
     * @param file The Drive file to add dreams to.
     * @param dream The dream to add to the Drive file.
     */
    private void saveDreamToDriveFile(final DriveFile file, final Dream dream) {
        // Read-write mode is needed because the same contents are sized, appended to, and then
        // committed.
        Task<DriveContents> openFileTask = mDriveResourceClient.openFile(file, DriveFile.MODE_READ_WRITE);

        openFileTask
                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                        DriveContents contents = task.getResult();
                        // Skip to the end of the existing contents
                        ParcelFileDescriptor parcelFileDescriptor = contents.getParcelFileDescriptor();
                        // getStatSize is the current byte length of the file, which is how far the
                        // read position has to move before appending.
                        long fLength = parcelFileDescriptor.getStatSize();
                        try (InputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                            while(fLength > 0) fLength -= inputStream.skip(fLength);
                        }

                        // The leading blank line separates this entry from the one before it. The
                        // first entry written by createDriveFile has no such prefix, so entries
                        // stay separated by exactly one blank line.
                        String contentString = "\n\n" + new Date().toString() + " - " + dream.getFullDream();
                        // This writes through the same descriptor that the skip loop moved to the
                        // end, so the new entry comes after the existing dreams instead of over
                        // them.
                        try (OutputStream outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                            outputStream.write(contentString.getBytes());
                        }

                        // Only the starred flag and the last-viewed date change. The title and
                        // MIME type set at creation stay as they are.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setStarred(true)
                                .setLastViewedByMeDate(new Date())
                                .build();

                        // Commit the changes
                        return mDriveResourceClient.commitContents(contents, changeSet);
                    }
                })
                .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(LOG_TAG, "Dream added to DriveFile");
                        if (onBackedUpListener != null)
                            onBackedUpListener.onBackedUpToDrive(true);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(LOG_TAG, "Unable to update contents", e);
                        ApiException exception = (ApiException) e;
                        // The stored file id was rejected with this code, so a new file is made in
                        // the stored folder. If that folder is rejected too, createDriveFile falls
                        // back to creating a fresh folder.
                        if (exception.getStatusCode() == INVALID_PARENT_FOLDER) {
                            // the parent parameter's resource id (folder id) does not reference a folder
                            DriveFolder folder = DriveId.decodeFromString(mSharedPreferences.getString("drive_folder_id", "")).asDriveFolder();
                            createDriveFile(folder, dream);
                        } else {
                            if (onBackedUpListener != null)
                                onBackedUpListener.onBackedUpToDrive(false);
                        }
                    }
                });
    }

    /**
     * Adds a encoded Drive folder id string onto the local and remote storage.
     *
     * @param newId An encoded Drive folder id.
     */
    private void addNewFolderId(final String newId) {
        // apply writes the preference in the background. The same id is also passed to firebaseAPI
        // so the remote copy matches.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("drive_folder_id", newId);
        editor.apply();
        firebaseAPI.updateDriveFolder(newId);
    }

    /**
     * Adds a encoded Drive file id string onto the local and remote storage.
     *
     * @param newId An encoded Drive file id.
     */
    private void addNewFileId(final String newId) {
        // The file id is stored the same way as the folder id, locally with apply and remotely
        // through firebaseAPI.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("drive_file_id", newId);
        editor.apply();
        firebaseAPI.updateDriveFile(newId);
    }

    /**
     * Sets the function to run when the Drive task completes
     *
     * @param onBackedUpListener The listener told whether the backup succeeded.
     */
    public void setOnBackedUpListener(OnBackedUpListener onBackedUpListener) {
        this.onBackedUpListener = onBackedUpListener;
    }

    public void setOnBackupIntentListener(OnBackupIntentListener onBackupIntentListener) {
        this.onBackupIntentListener = onBackupIntentListener;
    }
}
