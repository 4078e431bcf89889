/*
 * Runs each user job end to end under Robolectric, starting where a user would: sign-in, the feed,
 * likes, my dreams, posting, Drive backup, details with comments, editing, deleting, profile,
 * settings, reality checks and pushes. Most tests post dreams through the helpers as one user,
 * launch MainActivity as another, then read list rows and stored Firestore documents. An activity
 * started for a result is built from the intent that Robolectric captured, and its result code and
 * intent go back with receiveResult, as in the real round trip. The test that starts
 * CheckRealityService turns its switch off at the end, because the service's ticks outlive the
 * test.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;

import com.bridenix.social.activity.DetailsActivity;
import com.bridenix.social.activity.FirebaseLoginActivity;
import com.bridenix.social.activity.MainActivity;
import com.bridenix.social.activity.NewDreamActivity;
import com.bridenix.social.activity.SettingsActivity;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.datastructs.DreamComment;
import com.bridenix.social.fragments.MainActivityFragment;
import com.bridenix.social.fragments.SocialDreamsFragment;
import com.bridenix.social.constants.BridenixConstants;
import com.bridenix.social.services.CheckRealityService;
import com.bridenix.social.services.MyFirebaseMessagingService;
import com.bridenix.social.swiperefreshbottom.SwipeRefreshLayoutBottom;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * One test for each job the app sets out to do, each from where a user starts it.
 */
public class JobsTest extends AppTest {

    @Test
    public void startSendsNobodySignedInToSignIn() {
        // With nobody signed in, setup alone both asks for sign-in for a result and starts the
        // reality-check service.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The dream table is "prodDreams", the collection every other test reads and writes.
        assertEquals("prodDreams", ParseTableSelect.getDreamTable());
        assertEquals(FirebaseLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(CheckRealityService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstSignInCreatesTheUserRecordAndShowsTheSections() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The captured login request is handed to signIn so the login activity answers that
        // request; its result code then goes back to main.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        FirebaseLoginActivity loginActivity = signIn(login, "ann", "Ann");

        assertTrue(loginActivity.isFinishing());
        shadowOf(main).receiveResult(login, shadowOf(loginActivity).getResultCode(), null);
        idle();
        // The first sign-in stores a user document with the id "ann", no bonus dreams and empty
        // Drive ids.
        Map<String, Object> user = stored("User").get(0).getData();
        assertEquals("ann", stored("User").get(0).getId());
        assertEquals(0, user.get("bonusDreams"));
        assertEquals("", user.get("driveFolder"));
        assertEquals("", user.get("driveFile"));
        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_username_textView)).getText().toString());
    }

    @Test
    public void feedShowsSharedDreamsNewestFirstAndRefreshes() {
        // bob posts the dreams and ann is the one who launches, so the feed shows another user's
        // dreams.
        signIn(null, "bob", "Bob");
        Activity any = Robolectric.buildActivity(Activity.class).get();
        for (int i = 1; i <= 7; i++) {
            post(any, dream("shared dream " + i), true);
        }
        post(any, dream("a private dream"), false);
        MainActivity main = launch("ann", "Ann");

        // An alert dialog is showing right after launch.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Seven rows: every shared dream of bob's, and not the private one.
        assertEquals(7, rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).size());
        assertEquals(dream("shared dream 7"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(0));
        assertEquals(dream("shared dream 1"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(6));

        post(main, dream("a new shared dream"), true);
        // The fragment's onRefresh puts only the newer dream on top, so the count goes from 7 to 8
        // and the order stays newest first.
        socialDreams().onRefresh();
        idle();
        assertEquals(dream("a new shared dream"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(0));
        assertEquals(8, rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).size());
        // After dismissal MainActivity is set up again; the latest dialog still not showing means
        // no new one appeared.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void likesSwitchShowsOnlyLikedDreams() {
        signIn(null, "bob", "Bob");
        Activity any = Robolectric.buildActivity(Activity.class).get();
        post(any, dream("flying"), true);
        post(any, dream("falling"), true);
        MainActivity main = launch("ann", "Ann");
        // ann likes both dreams through the API after launch, before the switch is turned on.
        new FirebaseAPI(main).likeDream("ann", new Dream().toObject(storedDream(dream("flying"))));
        new FirebaseAPI(main).likeDream("ann", new Dream().toObject(storedDream(dream("falling"))));
        idle();
        // Its author deletes a liked dream; its like stays.
        FirebaseFirestore.getInstance().collection("prodDreams").document(storedDream(dream("falling")).getId()).delete();

        // Turning the switch on stores "only_liked" as true and reloads the feed with liked dreams
        // only; "falling" is missing because its document is gone, though its like is kept.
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

        // The My dreams tab lists ann's own dreams newest first, private ones included.
        click(main.findViewById(R.id.tab_my_dreams));
        ListView list = main.findViewById(R.id.my_dreams_listView);
        assertEquals(Arrays.asList(dream("a known road"), dream("a secret garden")),
                rows(main, R.id.my_dreams_listView, R.id.my_item_preview_textView));
        // The second row, "a secret garden", is numbered "#2".
        assertEquals("#2", ((TextView) list.getChildAt(1).findViewById(R.id.my_item_number_textView)).getText().toString());
        // The shared dream in row 0 has its share action hidden, so only the unshared one offers
        // sharing.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.my_item_share_textView).getVisibility());

        // Sharing asks for confirmation; on yes bonusDreams goes from 1, given for the shared "a
        // known road", to 2.
        click(list.getChildAt(1).findViewById(R.id.my_item_share_textView));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals("The dream is shared", ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, stored("User").get(0).getDouble("bonusDreams"), 0);
        // The dream that was private now also shows in the feed.
        assertTrue(rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).contains(dream("a secret garden")));
    }

    @Test
    public void newDreamIsPostedAndShownInBothLists() {
        MainActivity main = launch("ann", "Ann");
        shadowOf(main).clickMenuItem(R.id.action_new_dream);
        // The new-dream request is built into its own activity, so it carries what a real start
        // would carry.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        NewDreamActivity newDream = Robolectric.buildActivity(NewDreamActivity.class, request).setup().get();
        idle();
        EditText text = newDream.findViewById(R.id.new_dream_editText);

        // "Too short" has fewer than 50 characters, so a toast appears and nothing is posted.
        text.setText("Too short");
        click(newDream.findViewById(R.id.new_dream_button));
        assertEquals("A dream must have at least 50 characters", ShadowToast.getTextOfLatestToast());

        text.setText(dream("the open sea"));
        ((CheckBox) newDream.findViewById(R.id.new_dream_is_shared_checkBox)).setChecked(true);
        ((CheckBox) newDream.findViewById(R.id.new_dream_is_backup_to_drive_checkBox)).setChecked(false);
        // Shared and without a Drive backup, the post needs no dialog and finishes the activity at
        // once.
        click(newDream.findViewById(R.id.new_dream_button));

        assertTrue(newDream.isFinishing());
        assertEquals(BridenixConstants.NEW_ELEMENT, shadowOf(newDream).getResultCode());
        // A shared post gives one bonus dream, so the count goes from 0 to 1.
        assertEquals(1.0, stored("User").get(0).getDouble("bonusDreams"), 0);
        // Handing NEW_ELEMENT back to main makes both the feed and My dreams show the new dream.
        shadowOf(main).receiveResult(request, BridenixConstants.NEW_ELEMENT, null);
        idle();
        assertEquals(dream("the open sea"), rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).get(0));
        assertEquals(Arrays.asList(dream("the open sea")), rows(main, R.id.my_dreams_listView, R.id.my_item_preview_textView));
    }

    @Test
    public void newDreamsAreBackedUpToOneDriveFile() throws Exception {
        MainActivity main = launch("ann", "Ann");
        NewDreamActivity first = writeDream(main, dream("a green forest"));
        // The first backed-up dream asks about Drive; yes turns "switcher_backup" on and starts a
        // Drive sign-in for a result.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("switcher_backup", false));
        Intent driveSignIn = shadowOf(first).getNextStartedActivityForResult().intent;
        // Answering the sign-in with an account lets the backup run; the toast confirms it and the
        // activity finishes.
        shadowOf(first).receiveResult(driveSignIn, Activity.RESULT_OK, account("ann", "Ann"));
        idle();
        assertEquals("Dream backed up to Google Drive", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        // With "switcher_backup" already on, no dialog is answered and the second dream is added
        // to the same file.
        writeDream(main, dream("a blue lake"));

        // The file id kept in "drive_settings" matches the one stored on the user record.
        String fileId = main.getSharedPreferences("drive_settings", 0).getString("drive_file_id", "");
        assertEquals(fileId, stored("User").get(0).getString("driveFile"));
        File file = new File(main.getFilesDir(), "drive/Dream Journal/dreams.txt");
        // Entries are separated by a blank line: one per dream, oldest first, each ending with " -
        // " and its text.
        String[] entries = new String(Files.readAllBytes(file.toPath())).split("\n\n");
        assertEquals(2, entries.length);
        assertTrue(entries[0].endsWith(" - " + dream("a green forest")));
        assertTrue(entries[1].endsWith(" - " + dream("a blue lake")));
    }

    @Test
    public void backupFolderOpensAfterDriveSignIn() {
        MainActivity main = launch("ann", "Ann");
        // Asking for the backup folder before any backup exists: after the Drive sign-in there is
        // no folder, so the failure toast shows.
        shadowOf(main).clickMenuItem(R.id.action_open_backup);
        Intent driveSignIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(driveSignIn, Activity.RESULT_OK, account("ann", "Ann"));
        idle();
        assertEquals("The backup folder could not be opened", ShadowToast.getTextOfLatestToast());

        // Drive sign-in has already been answered here, so confirming the backup dialog is enough
        // for the dream to make the folder.
        writeDream(main, dream("a quiet library"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(main).clickMenuItem(R.id.action_open_backup);
        idle();

        // Now the menu item opens the folder with ACTION_VIEW on its local path.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(main.getFilesDir(), "drive/Dream Journal").getPath(), view.getData().getPath());
    }

    /**
     * Writes a shared dream with the backup on, from the main menu.
     */
    private static NewDreamActivity writeDream(MainActivity main, String text) {
        shadowOf(main).clickMenuItem(R.id.action_new_dream);
        // Builds NewDreamActivity from the captured request and leaves both checkboxes as they
        // start; callers answer any backup dialog and read the result themselves.
        NewDreamActivity newDream = Robolectric.buildActivity(NewDreamActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ((EditText) newDream.findViewById(R.id.new_dream_editText)).setText(text);
        click(newDream.findViewById(R.id.new_dream_button));
        return newDream;
    }

    @Test
    public void detailsShowTheDreamWithPagedCommentsAndTakeComments() throws Exception {
        signIn(null, "bob", "Bob");
        Activity any = Robolectric.buildActivity(Activity.class).get();
        post(any, dream("a long corridor"), true);
        Dream corridor = new Dream().toObject(stored("prodDreams").get(0));
        // bob writes seven comments directly through the API before ann opens the dream.
        for (int i = 1; i <= 7; i++) {
            DreamComment comment = new DreamComment();
            comment.setAuthor("Bob");
            comment.setText("comment " + i);
            new FirebaseAPI(any).createNewComment(comment, corridor);
        }
        idle();
        MainActivity main = launch("ann", "Ann");
        DetailsActivity details = details(openDetails(main, R.id.social_dreams_listView, 0, R.id.sc_item_preview_textView));
        ListView list = details.findViewById(R.id.sc_details_comment_list);
        // Comments come in pages, so the list is scrolled to its last row until nothing more
        // loads: 1 dream row plus 7 comments gives 8.
        scrollToBottom(list);

        assertEquals(8, list.getAdapter().getCount());
        assertEquals(dream("a long corridor"), rowText(list, 0, R.id.sc_item_preview_textView));
        // Comments are listed oldest first: row 1 is comment 1 and row 7 is comment 7.
        assertEquals("comment 1", rowText(list, 1, R.id.comment_item_text));
        assertEquals("comment 7", rowText(list, 7, R.id.comment_item_text));
        // What the toolbar's share action hands to the chooser (ShareActionProvider keeps it there).
        Class<?> chooser = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = chooser.getMethod("get", Context.class, String.class);
        Method getIntent = chooser.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, details, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        // The shared text starts with the dream's text in single quotes.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("'" + dream("a long corridor") + "'"));

        // An empty comment is refused with a toast and nothing is stored.
        click(details.findViewById(R.id.sc_details_comment_send_image));
        assertEquals("Write a comment first", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.sc_details_comment_edit)).setText("What a corridor");
        click(details.findViewById(R.id.sc_details_comment_send_image));
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
        // 7 earlier comments plus the new one make 8 stored comments.
        assertEquals(8, stored("prodDreamComments").size());

        // The new comment shows only after a pull at the bottom, at row 8 after the 7 older ones.
        pullUp((SwipeRefreshLayoutBottom) details.findViewById(R.id.sc_details_swipe));
        scrollToBottom(list);
        assertEquals("What a corridor", rowText(list, 8, R.id.comment_item_text));
    }

    @Test
    public void aLikeInDetailsIsStoredAndShownInTheFeed() {
        signIn(null, "bob", "Bob");
        post(Robolectric.buildActivity(Activity.class).get(), dream("a red balloon"), true);
        MainActivity main = launch("ann", "Ann");
        Intent request = openDetails(main, R.id.social_dreams_listView, 0, R.id.sc_item_preview_textView);
        DetailsActivity details = details(request);
        ListView list = details.findViewById(R.id.sc_details_comment_list);
        // The heart starts from heart_default because ann has not liked the dream.
        assertEquals(R.drawable.heart_default, heart(list.getAdapter().getView(0, null, list)));

        // Two clicks leave one like document and a like count of 1, so the second click neither
        // removes the like nor adds another.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.sc_item_like_image));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.sc_item_like_image));

        assertEquals(1, stored("prodDreamLikes").size());
        assertEquals(1.0, stored("prodDreams").get(0).getDouble("likes"), 0);
        assertEquals(R.drawable.heart, heart(list.getAdapter().getView(0, null, list)));
        // Details reports LIKED_DREAM with a result intent; handing both back to main updates the
        // feed row's heart and its count to "1".
        assertEquals(BridenixConstants.LIKED_DREAM, shadowOf(details).getResultCode());
        shadowOf(main).receiveResult(request, BridenixConstants.LIKED_DREAM, shadowOf(details).getResultIntent());
        idle();
        ListView feed = main.findViewById(R.id.social_dreams_listView);
        assertEquals(R.drawable.heart, heart(feed.getAdapter().getView(0, null, feed)));
        assertEquals("1", rowText(feed, 0, R.id.sc_item_like_textView));
    }

    @Test
    public void ownDreamIsEditedFromMyDreams() {
        signIn(null, "ann", "Ann");
        post(Robolectric.buildActivity(Activity.class).get(), dream("an old house"), true);
        MainActivity main = launch("ann", "Ann");
        click(main.findViewById(R.id.tab_my_dreams));
        // The own dream is opened from My dreams, where editing is offered.
        Intent request = openDetails(main, R.id.my_dreams_listView, 0, R.id.my_item_preview_textView);
        DetailsActivity details = details(request);
        TextView edit = details.findViewById(R.id.sc_details_edit_textView);
        EditText text = details.findViewById(R.id.sc_details_dream_editText);

        // The first click opens editing with the current text; the second, with the text
        // unchanged, is refused; the third, with new text, saves.
        click(edit);
        assertEquals(dream("an old house"), text.getText().toString());
        click(edit);
        assertEquals("A dream must have at least 50 characters and differ from the current text",
                ShadowToast.getTextOfLatestToast());
        text.setText(dream("a new house by the river"));
        click(edit);

        // The edit is written to the stored document and reported as EDIT_DREAM, which makes My
        // dreams show the new text.
        assertEquals(dream("a new house by the river"), stored("prodDreams").get(0).getString("dream"));
        assertEquals(BridenixConstants.EDIT_DREAM, shadowOf(details).getResultCode());
        shadowOf(main).receiveResult(request, BridenixConstants.EDIT_DREAM, null);
        idle();
        assertEquals(Arrays.asList(dream("a new house by the river")),
                rows(main, R.id.my_dreams_listView, R.id.my_item_preview_textView));
    }

    @Test
    public void ownSharedDreamIsDeletedAndTakesItsBonus() {
        signIn(null, "ann", "Ann");
        post(Robolectric.buildActivity(Activity.class).get(), dream("a broken mirror"), true);
        MainActivity main = launch("ann", "Ann");
        Intent request = openDetails(main, R.id.social_dreams_listView, 0, R.id.sc_item_preview_textView);
        DetailsActivity details = details(request);

        // Delete asks for confirmation; yes removes the document and takes back its bonus, from 1
        // to 0.
        click(details.findViewById(R.id.sc_details_delete_textView));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        assertTrue(stored("prodDreams").isEmpty());
        assertEquals(0.0, stored("User").get(0).getDouble("bonusDreams"), 0);
        assertEquals(BridenixConstants.DELETE_ELEMENT, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
        shadowOf(main).receiveResult(request, BridenixConstants.DELETE_ELEMENT, null);
        idle();
        // Once DELETE_ELEMENT is handed back, the feed is empty.
        assertTrue(rows(main, R.id.social_dreams_listView, R.id.sc_item_preview_textView).isEmpty());
    }

    @Test
    public void profileShowsTheUserRecordAndLogsOut() {
        signIn(null, "ann", "Ann");
        Activity any = Robolectric.buildActivity(Activity.class).get();
        post(any, dream("a tall tower"), true);
        // The Drive ids are stored on the user record before launch; the profile then has the file
        // id in the "drive_settings" preferences.
        new FirebaseAPI(any).updateDriveFolder("DriveId:Dream Journal");
        new FirebaseAPI(any).updateDriveFile("DriveId:Dream Journal/dreams.txt");
        MainActivity main = launch("ann", "Ann");
        click(main.findViewById(R.id.tab_profile));

        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_username_textView)).getText().toString());
        assertEquals("ann@example.com", ((TextView) main.findViewById(R.id.profile_usermail_textView)).getText().toString());
        // "1" is the bonus from the one shared post.
        assertEquals("1", ((TextView) main.findViewById(R.id.profile_bonus_textView)).getText().toString());
        assertEquals("DriveId:Dream Journal/dreams.txt",
                main.getSharedPreferences("drive_settings", 0).getString("drive_file_id", null));

        // Logout clears the Firebase user and asks for sign-in again.
        click(main.findViewById(R.id.profile_logout_button));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(FirebaseLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void settingsShowTheStoredValuesAndFollowChanges() {
        MainActivity main = launch("ann", "Ann");
        // The interval is stored before the screen opens, so its summary shows "3".
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("rc_interval", "3").commit();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        assertEquals("Am I dreaming?", fragment.findPreference("rc_message").getSummary());
        assertEquals("3", fragment.findPreference("rc_interval").getSummary());
        // Changing the value while the screen is open updates the summary, so the screen follows
        // preference changes.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("rc_message", "Look at your hands").commit();
        assertEquals("Look at your hands", fragment.findPreference("rc_message").getSummary());
    }

    @Test
    public void realityCheckPromptsOnceTheIntervalHasPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Interval "0" makes the prompt due at once, and the message is the text the alert should
        // show.
        settings.edit().putBoolean("switcher_status", true).putString("rc_interval", "0")
                .putString("rc_message", "Count your fingers").commit();
        Robolectric.buildService(CheckRealityService.class).create().startCommand(0, 1);

        // The service starts the alert from its own thread, so the test waits for the start and
        // builds the alert from that intent.
        ActivityController<AlertActivity> alert = Robolectric.buildActivity(AlertActivity.class, awaitStartedActivity(app)).setup();
        assertEquals("Count your fingers", ((TextView) alert.get().findViewById(R.id.check_relity_textView)).getText().toString());
        // "Yes" opens MainActivity, and for the following six seconds the service starts no other
        // alert.
        click(alert.get().findViewById(R.id.check_reality_button_yes));
        assertEquals(MainActivity.class.getName(), shadowOf(alert.get()).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(6000);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // "No" finishes the alert; once it is destroyed the service starts another AlertActivity.
        click(alert.get().findViewById(R.id.check_reality_button_no));
        assertTrue(alert.get().isFinishing());
        alert.destroy();
        assertEquals(AlertActivity.class.getName(), awaitStartedActivity(app).getComponent().getClassName());
        // The service's ticks go on after the test; switched off, they start nothing in the next one.
        settings.edit().putBoolean("switcher_status", false).commit();
    }

    @Test
    public void pushesMakeOneCountingNotificationThatAFeedLoadClears() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Somebody shared a dream");
        service.onMessageReceived(new RemoteMessage(message));
        // Two identical messages with a notification body are received one after the other.
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes share one notification whose title counts them, "New dreams: 2".
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New dreams: 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Somebody shared a dream", notification.extras.getString(Notification.EXTRA_TEXT));

        // Launching the main screen, which loads the feed, sets numMessages back to 0 and clears
        // the notification.
        launch("ann", "Ann");
        assertEquals(0, MyFirebaseMessagingService.numMessages);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private static Intent awaitStartedActivity(Application app) throws InterruptedException {
        // Polls up to 150 times with 100 ms sleeps, about 15 seconds, running idle() each time
        // because the service starts activities from another thread; returns null if nothing
        // started.
        for (int i = 0; i < 150 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks a dream row's text, as the user opens its details, and gives the request.
     */
    private static Intent openDetails(MainActivity main, int listId, int position, int previewId) {
        // getChildAt works only on rows that are laid out, so the position must be on screen.
        ListView list = main.findViewById(listId);
        click(list.getChildAt(position).findViewById(previewId));
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static DetailsActivity details(Intent request) {
        // Built from the captured request, so the dream id that the clicked row set is carried
        // over.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, request).setup().get();
        idle();
        return details;
    }

    /**
     * Scrolls to the last row until no more rows load.
     */
    private static void scrollToBottom(ListView list) {
        // Each selection of the last row can load another page; the loop stops once a round adds
        // no rows.
        int count;
        do {
            count = list.getAdapter().getCount();
            list.setSelection(count - 1);
            idle();
        } while (list.getAdapter().getCount() > count);
    }

    private static String rowText(ListView list, int position, int textId) {
        // A fresh row view comes from the adapter, so this works for rows that are off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    private static int heart(View row) {
        // The resource id the drawable was created from tells which heart the row shows.
        return shadowOf(((ImageView) row.findViewById(R.id.sc_item_like_image)).getDrawable()).getCreatedFromResId();
    }

    private static SocialDreamsFragment socialDreams() {
        // The social section's view comes from MainActivityFragment, and its tag is cast to the
        // fragment so onRefresh can be called directly.
        return (SocialDreamsFragment) MainActivityFragment.getView(BridenixConstants.SECTION_SOCIAL_DREAMS).getTag();
    }
}
