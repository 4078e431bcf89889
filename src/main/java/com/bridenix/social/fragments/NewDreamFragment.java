/*
 * Screen for writing a new dream: onClick checks the text length, builds a Dream from the form,
 * hands it to FirebaseAPI and locks the form while the post runs. onDreamPosted then finishes the
 * activity with result NEW_ELEMENT, or, when Drive backup is ticked, backs the dream up through
 * GoogleDriveAPI. If no Drive file exists yet, it first asks in a dialog. onBackedUpToDrive ends
 * the flow with a toast and finish, and Drive sign-in results return through onActivityResult to
 * GoogleDriveAPI.
 */
package com.bridenix.social.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bridenix.social.R;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.apis.GoogleDriveAPI;
import com.bridenix.social.constants.BridenixConstants;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.holders.NewDreamHolder;

public class NewDreamFragment extends Fragment implements View.OnClickListener,
        FirebaseAPI.OnDreamPostListener, GoogleDriveAPI.OnBackedUpListener {

    private static final String LOG_TAG = "NewDreamFragment";

    private NewDreamHolder holder;
    private FirebaseAPI firebaseAPI;
    private GoogleDriveAPI googleDriveAPI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_new_dream, container, false);
        holder = new NewDreamHolder();

        SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The backup checkbox starts from the stored backup setting, on when it was never set; the
        // first-backup dialog later writes this same key, changing the default for later dreams.
        boolean backupSetting = sharedPreferences.getBoolean(getString(R.string.settings_key_switcher_backup), true);

        holder.createDreamButton = rootView.findViewById(R.id.new_dream_button);
        holder.isShared = rootView.findViewById(R.id.new_dream_is_shared_checkBox);
        holder.isBackupToDrive = rootView.findViewById(R.id.new_dream_is_backup_to_drive_checkBox);
        holder.isBridenixDream = rootView.findViewById(R.id.new_dream_is_lucid_dream_checkBox);
        holder.isIncognito = rootView.findViewById(R.id.new_dream_is_incognito_checkBox);
        holder.dreamText = rootView.findViewById(R.id.new_dream_editText);
        holder.createDreamProgress = rootView.findViewById(R.id.new_dream_progressBar);

        holder.createDreamButton.setOnClickListener(this);
        holder.isBackupToDrive.setChecked(backupSetting);

        // Both APIs are created per view and report back through the listeners set here;
        // GoogleDriveAPI also receives this fragment, and its sign-in result is handled in
        // onActivityResult.
        firebaseAPI = new FirebaseAPI(getActivity());
        firebaseAPI.setOnDreamPostListener(this);

        googleDriveAPI = new GoogleDriveAPI(getActivity(), this);
        googleDriveAPI.setOnBackedUpListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(holder.dreamText.getWindowToken(), 0);
        // Length counts the UTF-16 chars of the raw text, spaces included; with DREAM_MIN_LENGTH
        // at 50, a 49-char text shows the error toast and a 50-char text is posted.
        if (holder.dreamText.getText().length() >= BridenixConstants.DREAM_MIN_LENGTH) {
            Dream newDream = new Dream();
            newDream.setFullDream(holder.dreamText.getText().toString());
            newDream.setShared(holder.isShared.isChecked());
            newDream.setLucidDream(holder.isBridenixDream.isChecked());
            newDream.setIncognito(holder.isIncognito.isChecked());
            // The result arrives through onDreamPosted; until then the button is hidden and every
            // input disabled, so the dream cannot be sent twice or edited mid-post.
            firebaseAPI.createNewDream(newDream);
            holder.createDreamButton.setVisibility(View.GONE);
            holder.createDreamProgress.setVisibility(View.VISIBLE);
            holder.dreamText.setEnabled(false);
            holder.isIncognito.setEnabled(false);
            holder.isBridenixDream.setEnabled(false);
            holder.isShared.setEnabled(false);
            holder.isBackupToDrive.setEnabled(false);
        } else {
            // The message is built as "<must be> 50 <characters>" from two string resources around
            // the minimum.
            Toast.makeText(getActivity(), getActivity().getString(R.string.new_dream_must_be)
                            + " "
                            + Integer.toString(BridenixConstants.DREAM_MIN_LENGTH)
                            + " "
                            + getActivity().getString(R.string.new_dream_characters)
                    , Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);
        // Result of the Google Drive sign-in request
        if (requestCode == GoogleDriveAPI.REQUEST_CODE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                googleDriveAPI.userSignedIn(true, resultData);
            } else {
                googleDriveAPI.userSignedIn(false, null);
            }
        }
    }

    /*---------------------------------
     * FirebaseAPI.OnDreamPostListener
     *--------------------------------*/
    @Override
    public void onDreamPosted(@Nullable final Dream newDream) {
        // A null dream means the post failed: the form is unlocked again, undoing onClick's
        // changes, so the user can retry.
        if (newDream != null) {
            if (holder.isBackupToDrive.isChecked()) {
                    Toast.makeText(getActivity(), getString(R.string.new_dream_created), Toast.LENGTH_SHORT).show();
                    // The created toast and result code are set before the backup starts, so the
                    // calling screen learns of the new dream whether backup succeeds, fails or is
                    // declined.
                    getActivity().setResult(BridenixConstants.NEW_ELEMENT);
                // An existing Drive file means backup is already set up, so it proceeds at once;
                // otherwise the user is asked whether to enable it.
                if (googleDriveAPI.isDriveFileExists()) {
                    googleDriveAPI.backupDreamToDrive(newDream);
                } else {
                    showFirstBackupDialog(newDream);
                }
            } else {
                finishWithNewDream();
            }
        } else {
            holder.createDreamProgress.setVisibility(View.GONE);
            holder.dreamText.setEnabled(true);
            holder.isIncognito.setEnabled(true);
            holder.isBridenixDream.setEnabled(true);
            holder.isShared.setEnabled(true);
            holder.isBackupToDrive.setEnabled(true);
            holder.createDreamButton.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), getString(R.string.error_dream_post), Toast.LENGTH_SHORT).show();
        }
    }

    private void showFirstBackupDialog(final Dream newDream) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so one of the two buttons must be pressed and the flow ends either in a
        // backup or in finish.
        builder.setCancelable(false);
        builder.setMessage(getActivity().getResources().getString(R.string.first_backup_dialog_message));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.delete_dream_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(getActivity()).edit();
                        // Accepting stores backup as on for later dreams, then starts the backup
                        // whose outcome arrives in onBackedUpToDrive.
                        editor.putBoolean(getString(R.string.settings_key_switcher_backup), true);
                        editor.apply();
                        googleDriveAPI.backupDreamToDrive(newDream);
                    }
                });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.delete_dream_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(getActivity()).edit();
                        // Declining stores backup as off and closes the screen; NEW_ELEMENT was
                        // already set in onDreamPosted, so the new dream is still reported.
                        editor.putBoolean(getString(R.string.settings_key_switcher_backup), false);
                        editor.apply();
                        holder.createDreamProgress.setVisibility(View.GONE);
                        getActivity().finish();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*---------------------------------
     * GoogleDriveAPI.OnBackedUpListener
     *---------------------------------*/
    @Override
    public void onBackedUpToDrive(boolean success) {
        finishWithBackedUpToDrive(success);
    }


    /**
     * A failed backup still finishes with NEW_ELEMENT, since the dream itself was posted; only the
     * toast differs.
     */
    private void finishWithBackedUpToDrive(boolean success) {
        if (success) {
            Toast.makeText(getActivity(), getString(R.string.new_dream_backed_up), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.new_dream_back_up_failed), Toast.LENGTH_SHORT).show();
        }
        getActivity().setResult(BridenixConstants.NEW_ELEMENT);
        holder.createDreamProgress.setVisibility(View.GONE);
        getActivity().finish();
    }

    /**
     * Path taken when backup is not ticked: the same ending as after a backup, without a Drive
     * step.
     */
    private void finishWithNewDream() {
        Toast.makeText(getActivity(), getString(R.string.new_dream_created), Toast.LENGTH_SHORT).show();
        getActivity().setResult(BridenixConstants.NEW_ELEMENT);
        holder.createDreamProgress.setVisibility(View.GONE);
        getActivity().finish();
    }

}
