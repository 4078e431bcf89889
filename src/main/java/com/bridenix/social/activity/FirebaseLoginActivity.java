package com.bridenix.social.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.bridenix.social.R;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.utils.ConnectionChecker;

/**
 * Signs the user in with Google, then to Firebase with that account.
 */
public class FirebaseLoginActivity extends AppCompatActivity implements View.OnClickListener,
        FirebaseAPI.OnSignInListener {

    private static final int REQUEST_CODE_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAPI firebaseAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_login);
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        firebaseAPI = new FirebaseAPI(this);
        firebaseAPI.setOnSignInListener(this);
    }

    @Override
    public void onClick(View view) {
        // ConnectionChecker says so itself when there is no connection.
        if (ConnectionChecker.isNetworkConnected(this)) {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (getAccountTask.isSuccessful()) {
                firebaseAPI.firebaseAuthWithGoogle(getAccountTask.getResult());
            } else {
                Toast.makeText(this, R.string.sign_in_cancelled, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSignedIn(FirebaseUser user) {
        if (user != null) {
            // Started from the launcher, nothing waits for the result: open the main screen.
            if (getCallingActivity() == null) {
                startActivity(new Intent(this, MainActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
        }
    }
}
