/*
 * Records every dream-load callback of FirebaseAPI in loaded: the dream's full text, with " liked"
 * appended when the liked flag is set, or "end" when the listener gets a null dream. Setup posts
 * seven shared dreams and one private dream, all by bob, who stays signed in. Each next page is
 * asked for with the createdAt of the last dream seen, read from its stored document, so the
 * expected lists follow from the order in which the dreams were posted.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.datastructs.Dream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The feed's and my dreams' paging: 5 a page, newest first, older pages after a cursor, only-new
 * refreshes, and the liked-only feed.
 */
public class FirebaseAPITest extends AppTest {

    private final List<String> loaded = new ArrayList<>();
    private Activity activity;
    private FirebaseAPI api;

    @Before
    public void sevenSharedDreamsAndAPrivateOne() {
        activity = Robolectric.buildActivity(Activity.class).get();
        signIn(null, "bob", "Bob");
        for (int i = 1; i <= 7; i++) {
            post(activity, "dream " + i, true);
        }
        post(activity, "dream private", false);
        api = new FirebaseAPI(activity);
        api.setOnDreamsLoadListener((dream, i, size, liked, isUpdate) ->
                loaded.add(dream == null ? "end" : dream.getFullDream() + (liked ? " liked" : "")));
    }

    @Test
    public void sharedFeedPagesAfterTheCursorUntilTheEnd() {
        // Starting from now, the first page holds the five newest shared dreams, 7 down to 3.
        api.loadDreams(new Date(), 1, null, false, false, null);
        idle();
        assertEquals(Arrays.asList("dream 7", "dream 6", "dream 5", "dream 4", "dream 3"), loaded);

        loaded.clear();
        // From dream 3's createdAt only the two older dreams remain, fewer than the five of a full
        // page.
        api.loadDreams(createdAt("dream 3"), 1, null, false, false, null);
        idle();
        assertEquals(Arrays.asList("dream 2", "dream 1"), loaded);

        loaded.clear();
        // Nothing is older than dream 1, so the listener gets a single null, recorded as "end".
        api.loadDreams(createdAt("dream 1"), 1, null, false, false, null);
        idle();
        assertEquals(Arrays.asList("end"), loaded);
    }

    @Test
    public void refreshLoadsOnlyNewerDreamsAndMyDreamsKeepPrivateOnes() {
        // A refresh above dream 5 returns only the dreams created after it, 7 then 6, and leaves
        // out the private dream.
        api.loadDreams(null, 1, createdAt("dream 5"), true, false, null);
        idle();
        assertEquals(Arrays.asList("dream 7", "dream 6"), loaded);

        loaded.clear();
        // In section 2, refreshed above dream 7, only the private dream is returned: it was posted
        // last, and my dreams include unshared ones.
        api.loadDreams(null, 2, createdAt("dream 7"), true, false, null);
        idle();
        assertEquals(Arrays.asList("dream private"), loaded);
    }

    @Test
    public void likedFeedGivesTheLikedDreamsNewestLikeFirst() {
        api.likeDream("bob", new Dream().toObject(storedDream("dream 2")));
        api.likeDream("bob", new Dream().toObject(storedDream("dream 5")));
        // The like of dream 6 is by ann, another user, so it stays out of the liked feed of the
        // signed-in bob.
        api.likeDream("ann", new Dream().toObject(storedDream("dream 6")));
        idle();
        List<Date> cursors = new ArrayList<>();
        // The listener gets a date for each liked dream loaded; index 1 is the date for the second
        // one, dream 2, so the next page starts after it.
        api.setLikedDreamLoadedListener(cursors::add);

        api.loadDreams(new Date(), 1, new Date(), false, true, new Date());
        idle();
        // Newest like first: dream 5 was liked after dream 2.
        assertEquals(Arrays.asList("dream 5 liked", "dream 2 liked"), loaded);

        loaded.clear();
        // No like is older than dream 2's, so the page holds only the "end" marker.
        api.loadDreams(null, 1, null, false, true, cursors.get(1));
        idle();
        assertEquals(Arrays.asList("end"), loaded);
    }

    private static Date createdAt(String text) {
        return storedDream(text).getDate("createdAt");
    }
}
