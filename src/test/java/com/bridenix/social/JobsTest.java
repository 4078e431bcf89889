package com.bridenix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bridenix.social.activity.FirebaseLoginActivity;
import com.bridenix.social.activity.MainActivity;
import com.bridenix.social.activity.NewDreamActivity;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.fragments.MainActivityFragment;
import com.bridenix.social.fragments.SocialDreamsFragment;
import com.bridenix.social.constants.BridenixConstants;
import com.bridenix.social.services.CheckRealityService;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * One test for each job the app sets out to do, each from where a user starts it.
 */
public class JobsTest extends AppTest {

    @Test
    public void startSendsNobodySignedInToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("prodDreams", ParseTableSelect.getDreamTable());
        assertEquals(FirebaseLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(CheckRealityService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstSignInCreatesTheUserRecordAndShowsTheSections() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        FirebaseLoginActivity loginActivity = signIn(login, "ann", "Ann");

        assertTrue(loginActivity.isFinishing());
        shadowOf(main).receiveResult(login, shadowOf(loginActivity).getResultCode(), null);
        idle();
        Map<String, Object> user = stored("User").get(0).getData();
        assertEquals("ann", stored("User").get(0).getId());
        assertEquals(0, user.get("bonusDreams"));
        assertEquals("", user.get("driveFolder"));
        assertEquals("", user.get("driveFile"));
        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_username_textView)).getText().toString());
    }

    @Test
    public void feedShowsSharedDreamsNewestFirstAndRefreshes() {
        signIn(null, "bob", "Bob");
        Activity any = Robolectric.buildActivity(Activity.class).get();
        for (int i = 1; i <= 7; i++) {
            post(any, dream("shared dream " + i), true);
        }
        post(any, dream("a private dream"), false);
        MainActivity main = launch("ann", "Ann");

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(7, rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).size());
        assertEquals(dream("shared dream 7"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(0));
        assertEquals(dream("shared dream 1"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(6));

        post(main, dream("a new shared dream"), true);
        socialDreams().onRefresh();
        idle();
        assertEquals(dream("a new shared dream"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(0));
        assertEquals(8, rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).size());
    }

    @Test
    public void likesSwitchShowsOnlyLikedDreams() {
        signIn(null, "bob", "Bob");
        Activity any = Robolectric.buildActivity(Activity.class).get();
        post(any, dream("flying"), true);
        post(any, dream("falling"), true);
        MainActivity main = launch("ann", "Ann");
        Dream flying = new Dream().toObject(stored("prodDreams").get(0).getString("dream").contains("flying")
                ? stored("prodDreams").get(0) : stored("prodDreams").get(1));
        new FirebaseAPI(main).likeDream("ann", flying);
        idle();

        click(main.findViewById(R.id.toolbar_likes_switch));

        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("only_liked", false));
        assertEquals(Arrays.asList(dream("flying")), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView));
    }

    @Test
    public void myDreamsAreNumberedAndAnUnsharedOneCanBeShared() {
        signIn(null, "ann", "Ann");
        Activity any = Robolectric.buildActivity(Activity.class).get();
        post(any, dream("a secret garden"), false);
        post(any, dream("a known road"), true);
        MainActivity main = launch("ann", "Ann");

        click(main.findViewById(R.id.tab_my_dreams));
        ListView list = main.findViewById(R.id.my_dreams_listView);
        assertEquals(Arrays.asList(dream("a known road"), dream("a secret garden")),
                rows(main, R.id.my_dreams_listView, R.id.my_item_preview_textView));
        assertEquals("#2", ((TextView) list.getChildAt(1).findViewById(R.id.my_item_number_textView)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.my_item_share_textView).getVisibility());

        click(list.getChildAt(1).findViewById(R.id.my_item_share_textView));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals("The dream is shared", ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, stored("User").get(0).getDouble("bonusDreams"), 0);
        assertTrue(rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).contains(dream("a secret garden")));
    }

    @Test
    public void newDreamIsPostedAndShownInBothLists() {
        MainActivity main = launch("ann", "Ann");
        shadowOf(main).clickMenuItem(R.id.action_new_dream);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        NewDreamActivity newDream = Robolectric.buildActivity(NewDreamActivity.class, request).setup().get();
        idle();
        EditText text = newDream.findViewById(R.id.new_dream_editText);

        text.setText("Too short");
        click(newDream.findViewById(R.id.new_dream_button));
        assertEquals("A dream must have at least 50 characters", ShadowToast.getTextOfLatestToast());

        text.setText(dream("the open sea"));
        ((CheckBox) newDream.findViewById(R.id.new_dream_is_shared_checkBox)).setChecked(true);
        ((CheckBox) newDream.findViewById(R.id.new_dream_is_backup_to_drive_checkBox)).setChecked(false);
        click(newDream.findViewById(R.id.new_dream_button));

        assertTrue(newDream.isFinishing());
        assertEquals(BridenixConstants.NEW_ELEMENT, shadowOf(newDream).getResultCode());
        assertEquals(1.0, stored("User").get(0).getDouble("bonusDreams"), 0);
        shadowOf(main).receiveResult(request, BridenixConstants.NEW_ELEMENT, null);
        idle();
        assertEquals(dream("the open sea"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(0));
        assertEquals(Arrays.asList(dream("the open sea")), rows(main, R.id.my_dreams_listView, R.id.my_item_preview_textView));
    }

    @Test
    public void newDreamsAreBackedUpToOneDriveFile() throws Exception {
        MainActivity main = launch("ann", "Ann");
        NewDreamActivity first = writeDream(main, dream("a green forest"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("switcher_backup", false));
        Intent driveSignIn = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(driveSignIn, Activity.RESULT_OK, account("ann", "Ann"));
        idle();
        assertEquals("Dream backed up to Google Drive", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        writeDream(main, dream("a blue lake"));

        String fileId = main.getSharedPreferences("drive_settings", 0).getString("drive_file_id", "");
        assertEquals(fileId, stored("User").get(0).getString("driveFile"));
        File file = new File(main.getFilesDir(), "drive/Dream Journal/dreams.txt");
        String[] entries = new String(Files.readAllBytes(file.toPath())).split("\n\n");
        assertEquals(2, entries.length);
        assertTrue(entries[0].endsWith(" - " + dream("a green forest")));
        assertTrue(entries[1].endsWith(" - " + dream("a blue lake")));
    }

    @Test
    public void backupFolderOpensAfterDriveSignIn() {
        MainActivity main = launch("ann", "Ann");
        shadowOf(main).clickMenuItem(R.id.action_open_backup);
        Intent driveSignIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(driveSignIn, Activity.RESULT_OK, account("ann", "Ann"));
        idle();
        assertEquals("The backup folder could not be opened", ShadowToast.getTextOfLatestToast());

        writeDream(main, dream("a quiet library"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(main).clickMenuItem(R.id.action_open_backup);
        idle();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(main.getFilesDir(), "drive/Dream Journal").getPath(), view.getData().getPath());
    }

    /**
     * Writes a shared dream with the backup on, from the main menu.
     */
    private static NewDreamActivity writeDream(MainActivity main, String text) {
        shadowOf(main).clickMenuItem(R.id.action_new_dream);
        NewDreamActivity newDream = Robolectric.buildActivity(NewDreamActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ((EditText) newDream.findViewById(R.id.new_dream_editText)).setText(text);
        click(newDream.findViewById(R.id.new_dream_button));
        return newDream;
    }

    private static SocialDreamsFragment socialDreams() {
        return (SocialDreamsFragment) MainActivityFragment.getView(BridenixConstants.SECTION_SOCIAL_DREAMS).getTag();
    }
}
