package com.bridenix.social.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.auth.FirebaseAuth;
import com.bridenix.social.R;
import com.bridenix.social.apis.FirebaseAPI;
import com.bridenix.social.constants.BridenixConstants;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.datastructs.DreamComment;
import com.bridenix.social.holders.CommentHolder;
import com.bridenix.social.holders.SocialDreamsHolder;
import com.bridenix.social.utils.UiUtils;

import java.util.ArrayList;

/**
 * Adapter for the details list: the dream in the first row, then one row per comment. A tap on
 * the heart likes the dream once and reports the new count to the screen that opened the details.
 */
public class DetailsAdapter extends BaseAdapter implements View.OnClickListener,
        FirebaseAPI.OnDreamLikedListener, FirebaseAPI.IsDreamLikedListener {

    private Activity activity;
    private FirebaseAPI firebaseAPI;
    private Dream dream;
    private ArrayList<DreamComment> comments;
    private LayoutInflater inflater;
    private boolean isLiked;

    public DetailsAdapter(Activity activity, FirebaseAPI firebaseAPI, Dream dream, ArrayList<DreamComment> comments) {
        this.firebaseAPI = firebaseAPI;
        inflater = activity.getLayoutInflater();
        firebaseAPI.setOnDreamLikedListener(this);
        firebaseAPI.setIsDreamLikedListener(this);
        refreshComments(activity, dream, comments);
        firebaseAPI.checkLike(FirebaseAuth.getInstance().getCurrentUser().getUid(), dream);
    }

    public void refreshComments(Activity activity, Dream dream, ArrayList<DreamComment> comments) {
        this.activity = activity;
        this.dream = dream;
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 1 + (comments == null ? 0 : comments.size());
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? dream : comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            convertView = inflater.inflate(R.layout.social_dreams_item, null);
            SocialDreamsHolder holder = new SocialDreamsHolder();
            holder.username = convertView.findViewById(R.id.sc_item_username_textView);
            holder.previewDream = convertView.findViewById(R.id.sc_item_preview_textView);
            holder.date = convertView.findViewById(R.id.sc_item_date_textView);
            holder.likeText = convertView.findViewById(R.id.sc_item_like_textView);
            holder.likeImage = convertView.findViewById(R.id.sc_item_like_image);
            holder.ldText = convertView.findViewById(R.id.sc_item_ld_text);
            holder.ldImage = convertView.findViewById(R.id.sc_item_ld_image);

            holder.username.setText(dream.isIncognito() ? activity.getString(R.string.is_incognito) : dream.getUsername());
            holder.previewDream.setText(dream.getFullDream());
            holder.date.setText(UiUtils.getFormattedDate(dream.getDate()));
            holder.likeText.setText(String.valueOf(dream.getLikes()));
            holder.likeImage.setImageResource(isLiked ? R.drawable.heart : R.drawable.heart_default);
            holder.likeImage.setOnClickListener(this);
            holder.ldText.setVisibility(dream.isLucidDream() ? View.VISIBLE : View.GONE);
            holder.ldImage.setVisibility(dream.isLucidDream() ? View.VISIBLE : View.GONE);
        } else {
            convertView = inflater.inflate(R.layout.comment_item, null);
            CommentHolder holder = new CommentHolder();
            holder.layout = convertView.findViewById(R.id.comment_item_layout);
            holder.author = convertView.findViewById(R.id.comment_item_author);
            holder.text = convertView.findViewById(R.id.comment_item_text);
            holder.date = convertView.findViewById(R.id.comment_item_date);

            DreamComment comment = comments.get(position - 1);
            holder.author.setText(comment.getAuthor());
            holder.text.setText(comment.getText());
            holder.date.setText(UiUtils.getFormattedDate(comment.getDate()));
        }
        return convertView;
    }

    /**
     * The heart likes the dream only while the user has not liked it.
     */
    @Override
    public void onClick(View view) {
        if (!isLiked) {
            isLiked = true;
            firebaseAPI.likeDream(FirebaseAuth.getInstance().getCurrentUser().getUid(), dream);
        }
    }

    @Override
    public void onDreamLiked() {
        dream.setLikes(dream.getLikes() + 1);
        notifyDataSetChanged();
        // The position is the feed row that opened the details, so the feed can update that row.
        activity.setResult(BridenixConstants.LIKED_DREAM, new Intent()
                .putExtra(BridenixConstants.DREAM_POSITION, activity.getIntent().getIntExtra(BridenixConstants.DREAM_POSITION, -1))
                .putExtra(BridenixConstants.DREAM_LIKES_AMOUNT, dream.getLikes()));
    }

    @Override
    public void onLikeConfirmed(boolean like) {
        isLiked = like;
        notifyDataSetChanged();
    }
}
