/*
 * Shows the signed-in user's own dreams in a list and pages them in through FirebaseAPI, which
 * answers with one onDreamsLoaded callback per dream, each carrying its index and the batch size.
 * Callbacks are buffered until the whole batch has arrived. The batch then goes on top of
 * dreamList for a refresh or at the bottom for an older page, with one MyDreamsHolder added per
 * dream so holderList and dreamList stay the same length. isLoadingNow lets only one load run at a
 * time, and a clearAndRefresh asked for during a load is held in isCheckedChanged and run when
 * that load ends. Tapping a row opens DetailsActivity, and the share button asks for confirmation
 * before sharing the dream.
 */
package com.bridenix.social.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridenix.social.R;
import com.bridenix.social.activity.DetailsActivity;
import com.bridenix.social.activity.MainActivity;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.constants.BridenixConstants;
import com.bridenix.social.constants.ParseConstants;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.datastructs.DreamContainer;
import com.bridenix.social.holders.MyDreamsHolder;
import com.bridenix.social.utils.UiUtils;

import java.util.ArrayList;
import java.util.Date;

public class MyDreamsAdapter extends BaseAdapter implements View.OnClickListener,
        FirebaseAPI.SocialDreamsLoadedListener, FirebaseAPI.OnSharedToStreamListener {

    //interfaces
    private MyDreamsAdapterLoadingListener myDreamsAdapterLoadingListener;

    //parent
    private Activity activity;

    //arraylists
    private ArrayList<MyDreamsHolder> holderList;
    /**
     * dreamList holds the shown dreams, and holderList holds one holder per dream at the same
     * index; dreamsList below is the buffer for the batch still arriving.
     */
    private ArrayList<Dream> dreamList;

    //temp arraylists
    private ArrayList<Dream> dreamsList;

    //inflater
    private LayoutInflater inflater;

    //dates
    private Date newestDream, oldestDream;

    //api
    private FirebaseAPI firebaseAPI;

    //booleans
    private boolean isCheckedChanged, isLoadingNow, isDreamsListInit, isEnd;

    //Counter to see when we loaded all dreams
    private int dreamCounter;

    /**
     * Both paging anchors start at the given date, and no load starts here, so the owner must call
     * loadMore. Registering this adapter on its own FirebaseAPI routes both load and share
     * callbacks back to it.
     */
    public MyDreamsAdapter(Activity activity, Date date) {
        this.activity = activity;
        newestDream = date;
        oldestDream = date;
        inflater = activity.getLayoutInflater();
        holderList = new ArrayList<MyDreamsHolder>();
        dreamList = new ArrayList<Dream>();
        dreamsList = new ArrayList<>();

        firebaseAPI = new FirebaseAPI(activity);
        firebaseAPI.setOnDreamsLoadListener(this);
        firebaseAPI.setOnSharedToStreamListener(this);

        isCheckedChanged = false;
        isLoadingNow = false;
        isDreamsListInit = false;
        dreamCounter = 0;
        isEnd = false;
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
        // A recycled row is reused, but the holder belongs to the position rather than the view,
        // so its views are looked up again on every call and point at whichever row last showed
        // that position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.my_dreams_item, null);
        // Both typefaces are read from assets again on every getView call.
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Thin.ttf");
        Typeface lightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        MyDreamsHolder holder = holderList.get(position);

        //Find all views from the list item
        holder.layout = convertView.findViewById(R.id.my_linearLayout);
        holder.number = convertView.findViewById(R.id.my_item_number_textView);
        holder.previewDream = convertView.findViewById(R.id.my_item_preview_textView);
        holder.date = convertView.findViewById(R.id.my_item_date_textView);
        holder.likeText = convertView.findViewById(R.id.my_item_like_textView);
        holder.likeImage = convertView.findViewById(R.id.my_item_like_image);
        holder.ldText = convertView.findViewById(R.id.my_item_ld_text);
        holder.ldImage = convertView.findViewById(R.id.my_item_ld_image);
        holder.share = convertView.findViewById(R.id.my_item_share_textView);
        // Hidden first so that a recycled row that showed the button for an unshared dream does
        // not keep it for a shared one.
        holder.share.setVisibility(View.GONE);

        //if the dream was not shared, set the share button functions
        if (!dreamList.get(position).isShared()) {
            holder.share.setOnClickListener(this);
            // The position travels as the view tag and is read back in onClick through toString
            // and parseInt.
            holder.share.setTag(position);
            holder.share.setTypeface(lightFont);
            holder.share.setVisibility(View.VISIBLE);
        }

        // The lucid markers are reset the same way before being shown only for lucid dreams.
        holder.ldImage.setVisibility(View.GONE);
        holder.ldText.setVisibility(View.GONE);
        if (dreamList.get(position).isLucidDream()) {
            holder.ldImage.setVisibility(View.VISIBLE);
            holder.ldText.setVisibility(View.VISIBLE);
        }
        //Set values to UI items
        holder.number.setText("#" + String.valueOf(position + 1));
        holder.previewDream.setText(dreamList.get(position).getPreviewDream());
        holder.likeText.setText(String.valueOf(dreamList.get(position).getLikes()));
        holder.previewDream.setOnClickListener(this);
        holder.previewDream.setTag(position);
        holder.date.setText(UiUtils.getFormattedDate(dreamList.get(position).getDate()));
        holder.previewDream.setTypeface(titleFont);
        holder.number.setTypeface(lightFont);
        holder.date.setTypeface(lightFont);
        holder.likeText.setTypeface(lightFont);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views carry an Integer position tag, so parsing its text gives the list
        // index.
        int pos = Integer.parseInt(v.getTag().toString());
        switch (v.getId()) {
            case R.id.my_item_preview_textView:
                DreamContainer.getInstance().setDream(dreamList.get(pos));
                // Opened with the DELETE_ELEMENT request code, so the activity's result handler
                // sees this request under that code.
                activity.startActivityForResult(new Intent(activity, DetailsActivity.class)
                                .putExtra("dream_id", dreamList.get(pos).getDreamId())
                        , BridenixConstants.DELETE_ELEMENT);
                break;
            case R.id.my_item_share_textView:
                shareDream(pos);
                break;
            default:
                break;
        }
    }

    /**
     * Build a dialog asking the user to confirm sharing the dream. gives the user a choice of cancel or ok
     *
     * @param position a dream position in dreamList, from which the share initiated
     */
    private void shareDream(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(activity.getResources().getString(R.string.share_dream_message));

        builder.setPositiveButton(activity.getResources().getString(R.string.delete_dream_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The local dream is marked shared and its button hidden at once, without
                        // waiting for onSharedToStream. The hidden view is whichever one getView
                        // last bound for this position.
                        firebaseAPI.shareDream(dreamList.get(position).getDreamId());
                        dreamList.get(position).setShared(true);
                        holderList.get(position).share.setVisibility(View.GONE);
                    }
                });

        builder.setNegativeButton(activity.getResources().getString(R.string.delete_dream_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Does nothing while a load is running or after the last page was reached. A refresh passes
     * null where paging passes oldestDream, and both pass newestDream. isLoadingNow stays true
     * until onDreamsLoaded finishes a batch or gets an empty one.
     */
    public void loadMore(boolean isRefresh) {
        if (!isLoadingNow && !isEnd) {
            isLoadingNow = true;
            if (isRefresh) {
                firebaseAPI.loadDreams(null, ParseConstants.LOADING_ONLY_CURRENT_USER_DREAMS, newestDream, isRefresh, false, null);
            } else {
                firebaseAPI.loadDreams(oldestDream, ParseConstants.LOADING_ONLY_CURRENT_USER_DREAMS, newestDream, isRefresh, false, null);
            }
        }
    }

    public void setOnAdapterLoadingListener(MyDreamsAdapterLoadingListener listener) {
        myDreamsAdapterLoadingListener = listener;
    }

    public void setRefreshing() {
        isEnd = false;
    }

    /**
     * Load again without clearing the old list. A load already in progress is not interrupted.
     */
    public void onlyRefresh(boolean isRefresh) {
        isEnd = false;
        loadMore(isRefresh);
    }

    /**
     * Clear old dream arraylist and holder arraylist and load again
     */
    public void clearAndRefresh(boolean isRefresh) {
        // While a load is running the lists cannot be cleared safely because callbacks still write
        // into them, so the request is only flagged and onDreamsLoaded repeats it with isRefresh
        // false.
        if (!isLoadingNow) {
            dreamList.clear();
            holderList.clear();
            notifyDataSetChanged();
            isLoadingNow = false;
            isEnd = false;
            // Both anchors move to the current time, so the next load starts again from now.
            newestDream = new Date();
            oldestDream = new Date();
            loadMore(isRefresh);
        } else {
            isCheckedChanged = true;
        }
    }


    @Override
    public void onDreamsLoaded(Dream dream, int index, int dreamsSize, boolean liked, boolean isRefresh) {
        // An empty paging batch means there are no older dreams and stops further paging. An empty
        // refresh batch only means nothing new, so paging stays open.
        if (dreamsSize == 0) {
            if (!isRefresh) {
                isEnd = true;
            }
            isLoadingNow = false;
            if (isCheckedChanged) {
                isCheckedChanged = false;
                clearAndRefresh(false);
            } else if (myDreamsAdapterLoadingListener != null)
                myDreamsAdapterLoadingListener.onDreamsLoaded();
        } else {
            // The first callback of a batch sizes the buffer with null slots, so dreams can be
            // placed by index in any arrival order.
            if (!isDreamsListInit) {
                for (int j = 0; j < dreamsSize; j++) {
                    dreamsList.add(null);
                }
                isDreamsListInit = true;
            }

            // For example, with dreamsSize 3 and callbacks for indexes 2, 0 and 1, the third
            // callback brings dreamCounter to 3 and the batch is merged in index order.
            dreamsList.set(index, dream);
            dreamCounter++;
            if (dreamsSize == dreamCounter) {
                if (isRefresh) {
                    // Inserting the batch as one block at index 0 keeps its order on top, and its
                    // first dream's date becomes the new refresh anchor.
                    dreamList.addAll(0, dreamsList);
                    newestDream = dreamsList.get(0).getDate();
                    for (int i = 0; i < dreamsList.size(); i++) {
                        holderList.add(0, new MyDreamsHolder());
                    }
                } else {
                    // Dreams are appended one by one, so oldestDream ends as the last dream's
                    // date, the anchor for the next older page.
                    for (Dream loadedDream : dreamsList) {
                        dreamList.add(loadedDream);
                        holderList.add(new MyDreamsHolder());
                        oldestDream = loadedDream.getDate();
                    }
                }
                // Buffer, flag and counter are reset so the next batch starts with fresh slots.
                dreamsList.clear();

                isDreamsListInit = false;
                dreamCounter = 0;
                isLoadingNow = false;

                // A deferred clear runs instead of a notify, because clearAndRefresh notifies the
                // list itself.
                if (isCheckedChanged) {
                    isCheckedChanged = false;
                    clearAndRefresh(false);
                } else {
                    notifyDataSetChanged();
                    if (myDreamsAdapterLoadingListener != null)
                        myDreamsAdapterLoadingListener.onDreamsLoaded();
                }
            }
        }
    }

    @Override
    public void onSharedToStream() {
        // The cast below requires the host activity to be a MainActivity; any other activity fails
        // with a ClassCastException.
        Toast.makeText(activity, activity.getString(R.string.shared_dream_text), Toast.LENGTH_SHORT).show();
        ((MainActivity) activity).refreshSocialDreamsFragment();
    }

    public interface MyDreamsAdapterLoadingListener {
        void onDreamsLoaded();
    }
}
