/*
 * Robolectric test of writing a dream: a 50-character text is stored as one row, and declining the
 * backup offer that follows turns the backup preference off and closes the screen without touching
 * Drive. A fresh screen then opens with its backup box unchecked.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridenix.social.activity.NewDreamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class NewDreamFragmentTest extends AppTest {

    @Test
    public void fiftyCharactersAreEnoughAndDecliningTheFirstBackupIsRemembered() {
        signIn(null, "ann", "Ann");
        NewDreamActivity activity = Robolectric.buildActivity(NewDreamActivity.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.new_dream_editText)).setText(new String(new char[50]).replace('\0', 'z'));
        // The text set just above is 50 'z' characters, made by turning a 50-slot char array of
        // '\0' into a string and replacing each '\0'.
        click(activity.findViewById(R.id.new_dream_button));

        assertEquals(1, stored("prodDreams").size());
        // The backup offer is taken as the latest AlertDialog shown, and its negative button is
        // the decline.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("switcher_backup", true));
        assertTrue(activity.isFinishing());
        assertFalse(new File(activity.getFilesDir(), "drive").exists());

        NewDreamActivity next = Robolectric.buildActivity(NewDreamActivity.class).setup().get();
        idle();
        // The decline must carry over to a new activity.
        assertFalse(((CheckBox) next.findViewById(R.id.new_dream_is_backup_to_drive_checkBox)).isChecked());
    }
}
