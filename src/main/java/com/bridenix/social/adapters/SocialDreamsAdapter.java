/*
 * Shows dreams shared by all users in a list, paging them in through FirebaseAPI one dream per
 * onDreamsLoaded callback, each callback carrying its index and the batch size. Each dream comes
 * with a liked flag kept in likedDreams at the same index as dreamList, so flags, dreams and
 * holders grow and shrink together. The "only_liked" preference, read on every load, is passed to
 * the loader. A second anchor, oldestLikedDream, is set through onLikedDreamLoaded and sent with
 * each older-page request. Loading starts in the constructor, and the busy flag and deferred clear
 * work the same way as in the user's own list.
 */
package com.bridenix.social.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridenix.social.R;
import com.bridenix.social.activity.DetailsActivity;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.constants.ParseConstants;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.datastructs.DreamContainer;
import com.bridenix.social.holders.SocialDreamsHolder;
import com.bridenix.social.services.MyFirebaseMessagingService;
import com.bridenix.social.utils.UiUtils;

import java.util.ArrayList;
import java.util.Date;

public class SocialDreamsAdapter extends BaseAdapter implements View.OnClickListener, FirebaseAPI.SocialDreamsLoadedListener, FirebaseAPI.LikedDreamLoadedListener {

    //parent activity
    private Activity activity;
    /**
     * Read for the "only_liked" flag each time loadMore runs, so a changed setting applies to the
     * next load.
     */
    private SharedPreferences mySettings;

    //interface
    private SocialDreamsAdapterLoadingListener socialDreamsAdapterLoadingListener;

    //arraylists
    private ArrayList<Dream> dreamList;
    private ArrayList<SocialDreamsHolder> holderList;

    //temp arraylist and liked flags
    private ArrayList<Dream> dreamsList;
    /**
     * likedDreams pairs with dreamList by index; newLikedDreams pairs with the dreamsList buffer
     * while a batch arrives.
     */
    private ArrayList<Boolean> likedDreams, newLikedDreams;

    //dates
    private Date newestDream, oldestDream, oldestLikedDream;

    //inflater
    private LayoutInflater inflater;

    //firebase
    private FirebaseAPI firebaseAPI;

    //booleans
    private boolean isCheckedChanged, isLoadingNow, isEnd, isDreamsListInit;

    //Counter to see when we loaded all dreams
    private int dreamCounter;

    /**
     * All three anchors start at the given date, and the first older-page load begins before the
     * constructor returns.
     */
    public SocialDreamsAdapter(Activity activity, Date date) {
        this.activity = activity;
        newestDream = date;
        oldestDream = date;
        oldestLikedDream = date;
        inflater = this.activity.getLayoutInflater();
        holderList = new ArrayList<>();
        dreamList = new ArrayList<>();
        dreamsList = new ArrayList<>();

        likedDreams = new ArrayList<>();
        newLikedDreams = new ArrayList<>();

        firebaseAPI = new FirebaseAPI(this.activity);
        firebaseAPI.setOnDreamsLoadListener(this);
        firebaseAPI.setLikedDreamLoadedListener(this);

        isCheckedChanged = false;
        isLoadingNow = false;
        isEnd = false;
        isDreamsListInit = false;
        dreamCounter = 0;

        mySettings = this.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        loadMore(false);
    }

    @Override
    public int getCount() {
        return dreamList.size();
    }

    @Override
    public Object getItem(int position) {
        return (holderList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        convertView = inflater.inflate(R.layout.social_dreams_item, null);
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Thin.ttf");
        Typeface lightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        SocialDreamsHolder holder = holderList.get(position);

        holder.layout = convertView.findViewById(R.id.sc_item_linearLayout);
        holder.username = convertView.findViewById(R.id.sc_item_username_textView);
        holder.date = convertView.findViewById(R.id.sc_item_date_textView);
        holder.previewDream = convertView.findViewById(R.id.sc_item_preview_textView);
        holder.likeText = convertView.findViewById(R.id.sc_item_like_textView);
        holder.likeImage = convertView.findViewById(R.id.sc_item_like_image);
        holder.ldText = convertView.findViewById(R.id.sc_item_ld_text);
        holder.ldImage = convertView.findViewById(R.id.sc_item_ld_image);

        holder.previewDream.setOnClickListener(this);
        holder.previewDream.setTag(position);
        holder.previewDream.setTypeface(titleFont);
        holder.username.setTypeface(lightFont);
        holder.date.setTypeface(lightFont);
        holder.likeText.setTypeface(lightFont);

        holder.ldImage.setVisibility(View.GONE);
        holder.ldText.setVisibility(View.GONE);
        // Rows past the end of dreamList keep only the reset markers and fonts.
        if (dreamList != null && position < dreamList.size()) {
            if (dreamList.get(position).isLucidDream()) {
                holder.ldImage.setVisibility(View.VISIBLE);
                holder.ldText.setVisibility(View.VISIBLE);
            }
            if (dreamList.get(position).isIncognito()) {
                holder.username.setText(activity.getResources().getString(R.string.is_incognito));
            } else
                holder.username.setText(dreamList.get(position).getUsername());
            holder.previewDream.setText(dreamList.get(position).getPreviewDream());
            holder.likeText.setText(String.valueOf(dreamList.get(position).getLikes()));
            holder.date.setText(UiUtils.getFormattedDate(dreamList.get(position).getDate()));

            // likedDreams must hold a flag at every position of dreamList, or this lookup throws.
            if (likedDreams.get(position))
                holder.likeImage.setImageResource(R.drawable.heart);
            else
                holder.likeImage.setImageResource(R.drawable.heart_default);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int pos = Integer.parseInt(v.getTag().toString());
        DreamContainer.getInstance().setDream(dreamList.get(pos));
        // Request code 0 is used, and the row position is sent as dream_position together with the
        // dream id.
        activity.startActivityForResult((new Intent(activity, DetailsActivity.class))
                        .putExtra("dream_id", dreamList.get(pos).getDreamId())
                        .putExtra("dream_position", pos)
                , 0);
    }

    public void loadMore(boolean isRefresh) {
        if (!isLoadingNow && !isEnd) {
            isLoadingNow = true;
            if (isRefresh) {
                // A refresh passes null for both the older-page anchor and the liked anchor;
                // paging passes oldestDream and oldestLikedDream.
                firebaseAPI.loadDreams(null, ParseConstants.LOADING_ONLY_SHARED_DREAMS, newestDream, isRefresh, mySettings.getBoolean("only_liked", false), null);
            } else {
                firebaseAPI.loadDreams(oldestDream, ParseConstants.LOADING_ONLY_SHARED_DREAMS, newestDream, isRefresh, mySettings.getBoolean("only_liked", false), oldestLikedDream);
            }
        }
    }


    @Override
    public void onDreamsLoaded(Dream dream, int index, int dreamsSize, boolean liked, boolean isRefresh) {
        // Every callback, empty or not, resets the notification message count and clears all
        // posted notifications when a manager exists.
        MyFirebaseMessagingService.numMessages = 0;
        if (MyFirebaseMessagingService.mNotificationManager != null)
            MyFirebaseMessagingService.mNotificationManager.cancelAll();
        if (dreamsSize == 0) {
            if (!isRefresh) {
                isEnd = true;
            }
            isLoadingNow = false;
            if (isCheckedChanged) {
                isCheckedChanged = false;
                clearAndRefresh(false);
            } else if (socialDreamsAdapterLoadingListener != null)
                socialDreamsAdapterLoadingListener.onDreamsLoaded();
        } else {
            // Null slots and false flags are allocated together, so both buffers have dreamsSize
            // entries.
            if (!isDreamsListInit) {
                for (int j = 0; j < dreamsSize; j++) {
                    dreamsList.add(null);
                    newLikedDreams.add(false);
                }
                isDreamsListInit = true;
            }

            newLikedDreams.set(index, liked);
            dreamsList.set(index, dream);
            dreamCounter++;

            if (dreamsSize == dreamCounter) {
                // Empty slots go with their liked flags, so that flags and dreams stay paired.
                for (int i = dreamsList.size() - 1; i >= 0; i--) {
                    // A slot is still null only when a callback delivered a null dream. Walking
                    // from the end keeps the indexes not yet visited valid after each removal.
                    if (dreamsList.get(i) == null) {
                        dreamsList.remove(i);
                        newLikedDreams.remove(i);
                    }
                }
                if (isRefresh) {
                    likedDreams.addAll(0, newLikedDreams);
                    dreamList.addAll(0, dreamsList);
                    // The batch can be empty after null removal, so the refresh anchor only moves
                    // when a dream is left.
                    if (!dreamsList.isEmpty()) newestDream = dreamsList.get(0).getDate();
                    for (int i = 0; i < dreamsList.size(); i++) {
                        holderList.add(0, new SocialDreamsHolder());
                    }
                } else {
                    // Flags are appended as a block, matching the dreams appended below, which are
                    // non-null after the removal pass.
                    likedDreams.addAll(newLikedDreams);
                    for (Dream loadedDream : dreamsList) {
                        if (loadedDream != null) {
                            dreamList.add(loadedDream);
                            holderList.add(new SocialDreamsHolder());
                            oldestDream = loadedDream.getDate();
                        }
                    }
                }

                dreamsList.clear();
                newLikedDreams.clear();

                isDreamsListInit = false;
                dreamCounter = 0;
                isLoadingNow = false;

                if (isCheckedChanged) {
                    isCheckedChanged = false;
                    clearAndRefresh(false);
                } else {
                    notifyDataSetChanged();
                    if (socialDreamsAdapterLoadingListener != null)
                        socialDreamsAdapterLoadingListener.onDreamsLoaded();
                }
            }
        }
    }

    @Override
    public void onLikedDreamLoaded(Date oldestLiked) {
        // Kept for the next older-page request, which sends it as the liked-dreams anchor.
        oldestLikedDream = oldestLiked;
    }

    public void setOnSocialAdapterLoadingListener(SocialDreamsAdapterLoadingListener listener) {
        socialDreamsAdapterLoadingListener = listener;
    }

    public void setRefreshing() {
        isEnd = false;
    }

    public void onlyRefresh(boolean isRefresh) {
        isEnd = false;
        loadMore(isRefresh);
    }

    /**
     * position must be a valid index in both dreamList and likedDreams. The flag is only ever set
     * to true here, and the shown count is replaced with likes.
     */
    public void checkDreamLiked(int position, int likes) {
        if (dreamList != null) {
            likedDreams.set(position, true);
            dreamList.get(position).setLikes(likes);
            notifyDataSetChanged();
        }
    }

    public void clearAndRefresh(boolean isRefresh) {
        if (!isLoadingNow) {
            // likedDreams is cleared together with dreamList and holderList so the index pairing
            // holds after the reload.
            likedDreams.clear();
            dreamList.clear();
            holderList.clear();
            notifyDataSetChanged();
            isLoadingNow = false;
            isEnd = false;
            newestDream = new Date();
            oldestDream = new Date();
            oldestLikedDream = new Date();
            loadMore(isRefresh);
        } else {
            isCheckedChanged = true;
        }
    }

    public interface SocialDreamsAdapterLoadingListener {
        void onDreamsLoaded();
    }
}
