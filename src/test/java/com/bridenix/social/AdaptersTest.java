package com.bridenix.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridenix.social.adapters.MyDreamsAdapter;
import com.bridenix.social.adapters.SocialDreamsAdapter;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The lists gather a batch of dreams by index, whatever order they arrive in, and merge it once
 * complete: a page at the end, a refresh in front.
 */
public class AdaptersTest extends AppTest {

    private Activity activity;

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UiUtils.init(activity);
    }

    @Test
    public void myDreamsMergeACompleteBatchInIndexOrder() {
        MyDreamsAdapter adapter = new MyDreamsAdapter(activity, new Date());
        adapter.onDreamsLoaded(dream("c", 3), 2, 3, false, false);
        adapter.onDreamsLoaded(dream("a", 5), 0, 3, false, false);
        assertEquals(0, adapter.getCount());
        adapter.onDreamsLoaded(dream("b", 4), 1, 3, false, false);
        assertEquals(Arrays.asList("a", "b", "c"), previews(adapter, R.id.my_item_preview_textView));

        adapter.onDreamsLoaded(dream("d", 7), 1, 2, false, true);
        adapter.onDreamsLoaded(dream("e", 8), 0, 2, false, true);
        assertEquals(Arrays.asList("e", "d", "a", "b", "c"), previews(adapter, R.id.my_item_preview_textView));
    }

    @Test
    public void feedKeepsEachLikedFlagWithItsDream() {
        SocialDreamsAdapter adapter = new SocialDreamsAdapter(activity, new Date());
        adapter.onDreamsLoaded(dream("b", 1), 1, 2, true, false);
        adapter.onDreamsLoaded(dream("a", 2), 0, 2, false, false);

        assertEquals(Arrays.asList("a", "b"), previews(adapter, R.id.sc_item_preview_textView));
        assertEquals(R.drawable.heart_default, heart(adapter, 0));
        assertEquals(R.drawable.heart, heart(adapter, 1));
    }

    @Test
    public void feedDropsEmptySlotsWithTheirLikedFlags() {
        SocialDreamsAdapter adapter = new SocialDreamsAdapter(activity, new Date());
        adapter.onDreamsLoaded(dream("a", 3), 0, 3, false, false);
        adapter.onDreamsLoaded(null, 1, 3, false, false);
        adapter.onDreamsLoaded(dream("c", 1), 2, 3, true, false);
        adapter.onDreamsLoaded(null, 0, 2, false, true);
        adapter.onDreamsLoaded(dream("d", 5), 1, 2, false, true);

        assertEquals(Arrays.asList("d", "a", "c"), previews(adapter, R.id.sc_item_preview_textView));
        assertEquals(R.drawable.heart_default, heart(adapter, 1));
        assertEquals(R.drawable.heart, heart(adapter, 2));
    }

    @Test
    public void aClearAskedForDuringALoadThatComesBackEmptyStillRuns() throws Exception {
        signIn(null, "ann", "Ann");
        post(activity, AppTest.dream("a late train"), true);
        // The cleared lists load what came before the clear's millisecond.
        Thread.sleep(5);
        MyDreamsAdapter mine = new MyDreamsAdapter(activity, new Date(0));
        mine.loadMore(false);
        mine.clearAndRefresh(false);
        SocialDreamsAdapter feed = new SocialDreamsAdapter(activity, new Date(0));
        feed.clearAndRefresh(false);
        idle();

        assertEquals(Arrays.asList(AppTest.dream("a late train")), previews(mine, R.id.my_item_preview_textView));
        assertEquals(Arrays.asList(AppTest.dream("a late train")), previews(feed, R.id.sc_item_preview_textView));
    }

    private static Dream dream(String text, long time) {
        Dream dream = new Dream();
        dream.setFullDream(text);
        dream.setPreviewDream(text);
        dream.setDate(new Date(time));
        return dream;
    }

    private static List<String> previews(BaseAdapter adapter, int previewId) {
        List<String> previews = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            previews.add(((TextView) adapter.getView(i, null, null).findViewById(previewId)).getText().toString());
        }
        return previews;
    }

    private static int heart(BaseAdapter adapter, int position) {
        ImageView heart = adapter.getView(position, null, null).findViewById(R.id.sc_item_like_image);
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }
}
