/*
 * Shows a two-button prompt whose text comes from default shared preferences. When no message is
 * saved there, it falls back to a string resource hint. The yes button asks the package manager
 * for this app's own launch intent and starts it, and the no button closes the prompt. When the
 * activity is destroyed it notifies CheckRealityService through a static call, however the prompt
 * was closed.
 */
package com.bridenix.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridenix.social.services.CheckRealityService;

public class AlertActivity extends Activity implements View.OnClickListener {

    private Button checkRealityButtonOk, checkRealityButtonNo;
    private TextView checkRealityMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        checkRealityButtonOk = findViewById(R.id.check_reality_button_yes);
        checkRealityButtonNo = findViewById(R.id.check_reality_button_no);
        checkRealityMessage = findViewById(R.id.check_relity_textView);
        checkRealityButtonOk.setOnClickListener(this);
        checkRealityButtonNo.setOnClickListener(this);
        checkRealityMessage.setText(getMessage());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CheckRealityService.alertActivityFinished();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check_reality_button_yes:
                PackageManager manager = getPackageManager();
                try {
                    // Resolves the launcher intent for this package. A null result is turned into
                    // NameNotFoundException so it lands in the same empty catch, and the tap then
                    // does nothing.
                    Intent i = manager.getLaunchIntentForPackage("com.bridenix.social");
                    if (i == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {

                }
                break;
            case R.id.check_reality_button_no:
                // This only closes the activity; onDestroy then reports the finish to the service.
                finish();
                break;
            default:
        }
    }

    private String getMessage() {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The key and the fallback text are both string resources. The fallback is used only when
        // nothing is stored under that key.
        return defaultPref.getString(getString(R.string.settings_key_rc_message),getString(R.string.settings_message_hint));

    }
}
