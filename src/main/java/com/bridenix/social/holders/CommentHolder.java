/*
 * Public references to the layout and text views of one comment row.
 */
package com.bridenix.social.holders;

import android.widget.LinearLayout;
import android.widget.TextView;

public class CommentHolder {

    public LinearLayout layout;
    public TextView author;
    public TextView text;
    public TextView date;
}
