package com.bridenix.social.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Public references to the views of one dream row, mostly grouped as text and icon pairs; callers
 * set and read the fields directly.
 */
public class MyDreamsHolder {

    public TextView share;
    public TextView number;
    public TextView previewDream;
    public TextView date;
    public ImageView deviceImage;
    public TextView ldText;
    public ImageView ldImage;
    public TextView likeText;
    public ImageView likeImage;
    public LinearLayout layout;
}
