/*
 * Exercises DetailsActivity on a dream that the signed-in user owns: an edit one character short
 * of the minimum is refused, the comment list stops asking for more after an empty page, and a
 * pull at the bottom fetches comments added since the list opened. @Before posts the dream, reads
 * it back from "prodDreams" and sets it in DreamContainer. open() passes that stored dream's id in
 * the intent, so every test works on the same stored document.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridenix.social.activity.DetailsActivity;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.datastructs.DreamComment;
import com.bridenix.social.datastructs.DreamContainer;
import com.bridenix.social.swiperefreshbottom.SwipeRefreshLayoutBottom;
import com.bridenix.social.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DetailsActivityTest extends AppTest {

    private Dream dream;

    @Before
    public void ownDream() {
        // A bare activity is built and set up only to give UiUtils.init a context before signIn
        // and post run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UiUtils.init(activity);
        signIn(null, "ann", "Ann");
        post(activity, dream("a white horse"), true);
        // The dream is read back from the store rather than built from the posted text, so it
        // carries the document id that open() puts in the intent.
        dream = new Dream().toObject(stored("prodDreams").get(0));
        DreamContainer.getInstance().setDream(dream);
    }

    @Test
    public void anEditOf49CharactersIsRejected() {
        DetailsActivity details = open();
        click(details.findViewById(R.id.sc_details_edit_textView));
        ((EditText) details.findViewById(R.id.sc_details_dream_editText)).setText(new String(new char[49]).replace('\0', 'z'));
        click(details.findViewById(R.id.sc_details_edit_textView));

        assertEquals("A dream must have at least 50 characters and differ from the current text",
                ShadowToast.getTextOfLatestToast());
        // The stored text is still the original, so the refused edit wrote nothing.
        assertEquals(dream("a white horse"), stored("prodDreams").get(0).getString("dream"));
    }

    @Test
    public void commentsStopLoadingAfterAnEmptyPage() {
        DetailsActivity details = open();
        ListView list = details.findViewById(R.id.sc_details_comment_list);
        // Row 0 holds the dream itself, so a count of 1 means no comments were found on the first
        // page.
        assertEquals(1, list.getAdapter().getCount());

        DreamComment late = new DreamComment();
        late.setText("a late comment");
        // The comment is stored only after the list has already seen an empty page, so reaching
        // the list's end again must not fetch it.
        new FirebaseAPI(details).createNewComment(late, dream);
        idle();
        // Selecting the first row and laying out again give the list a chance to load more; the
        // count staying at 1 shows that loading stopped.
        list.setSelection(0);
        list.requestLayout();
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aPullAtTheEndOfTheCommentsFetchesTheNewOnes() {
        DetailsActivity details = open();
        DreamComment late = new DreamComment();
        late.setText("a late comment");
        new FirebaseAPI(details).createNewComment(late, dream);
        idle();

        SwipeRefreshLayoutBottom swipe = details.findViewById(R.id.sc_details_swipe);
        pullUp(swipe);
        // Two rows: the dream row plus the late comment that the pull fetched.
        assertEquals(2, ((ListView) details.findViewById(R.id.sc_details_comment_list)).getAdapter().getCount());
        // The swipe layout's second child is expected to be GONE once the fetch has finished.
        assertEquals(View.GONE, swipe.getChildAt(1).getVisibility());
    }

    private DetailsActivity open() {
        // The activity finds its dream through the "dream_id" extra, which holds the id of the
        // stored document.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("dream_id", dream.getDreamId())).setup().get();
        idle();
        return details;
    }
}
