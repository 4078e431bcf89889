/*
 * Controller, not an Android fragment, that fills the profile layout for the signed-in user. It
 * sets fonts, shows the display name and email from FirebaseAuth, wires the logout button and asks
 * FirebaseAPI for the user's bonuses. When they arrive, onBonusesLoaded shows the count and stores
 * the Drive folder and file ids in the DRIVE_SETTINGS preferences. With no signed-in user or no
 * view, the constructor does nothing and leaves activity and userbonus null.
 */
package com.bridenix.social.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.bridenix.social.R;
import com.bridenix.social.activity.FirebaseLoginActivity;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.constants.BridenixConstants;

public class ProfileFragment implements View.OnClickListener, FirebaseAPI.OnBonusesLoadedListener {

    private Activity activity;
    private TextView userbonus;

    public ProfileFragment(Activity activity, View rootView) {
        // Both conditions must hold; the later getCurrentUser() calls rely on this check for a
        // non-null user.
        if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                rootView != null) {

            this.activity = activity;

            Typeface robotoThinFont = Typeface.createFromAsset(activity.getAssets(),
                    "fonts/Roboto-Thin.ttf");
            Typeface robotoLightFont = Typeface.createFromAsset(activity.getAssets(),
                    "fonts/Roboto-Light.ttf");

            if (rootView != null) {
                TextView itemNumber = rootView.findViewById(R.id.my_item_number_textView);
                userbonus = rootView.findViewById(R.id.profile_bonus_textView);
                TextView username = rootView.findViewById(R.id.profile_username_textView);
                TextView email = rootView.findViewById(R.id.profile_usermail_textView);
                Button logoutButton = rootView.findViewById(R.id.profile_logout_button);
                userbonus.setTypeface(robotoThinFont);
                username.setTypeface(robotoLightFont);
                email.setTypeface(robotoThinFont);
                itemNumber.setTypeface(robotoLightFont);

                // The name and email fields keep their layout text when the account has no such
                // value.
                if (FirebaseAuth.getInstance().getCurrentUser().getDisplayName() != null) {
                    username.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
                }

                if (FirebaseAuth.getInstance().getCurrentUser().getEmail() != null) {
                    email.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                }

                FirebaseAPI firebaseAPI = new FirebaseAPI(activity);
                firebaseAPI.setOnBonusesLoadedListener(this);
                // The bonus count and Drive ids come back through onBonusesLoaded.
                firebaseAPI.loadBonuses();

                logoutButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.profile_logout_button) {
            FirebaseAuth.getInstance().signOut();
            // After sign-out, the login screen is started for a result on the hosting activity
            // with request code 0; the profile view itself is not cleared here.
            activity.startActivityForResult(new Intent(activity, FirebaseLoginActivity.class), 0);
        }
    }

    @Override
    public void onBonusesLoaded(int bonuses, @Nullable String driveFolder, @Nullable String driveFile) {
        // userbonus is set only in the constructor's main branch, and loadBonuses is called from
        // that same branch, so it is non-null when this callback runs.
        userbonus.setText(String.valueOf(bonuses));
        // A null id passed to putString removes that key instead of storing a value.
        SharedPreferences.Editor editor = activity.getSharedPreferences(BridenixConstants.DRIVE_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(BridenixConstants.DRIVE_FOLDER_ID, driveFolder);
        editor.putString(BridenixConstants.DRIVE_FILE_ID, driveFile);
        editor.apply();
    }
}
