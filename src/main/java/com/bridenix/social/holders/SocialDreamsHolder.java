package com.bridenix.social.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Public references to the views of one shared-dream row: the same groups as MyDreamsHolder, but
 * with a username instead of share and number labels.
 */
public class SocialDreamsHolder {

    public LinearLayout layout;
    public TextView username;
    public TextView previewDream;
    public TextView date;
    public ImageView deviceImage;
    public TextView ldText;
    public ImageView ldImage;
    public TextView likeText;
    public ImageView likeImage;
}
