package com.bridenix.social.swiperefreshbottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a list and calls its listener when the user pulls up past the bottom of the list, the
 * way SwipeRefreshLayout does for a pull down at the top. A progress bar at the bottom shows
 * while refreshing.
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    private final ProgressBar progress;
    private final int pullDistance;
    private OnRefreshListener onRefreshListener;
    private float downY;
    private boolean isRefreshing;

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    /**
     * The progress bar goes above the list, which stays the first child.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
        progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes over the gesture once the list, which cannot scroll further down, is dragged up.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isPulledUp(event);
    }

    /**
     * One refresh for each pull that goes far enough, and none while one is running.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !isRefreshing
                && downY - event.getY() >= pullDistance && isPulledUp(event)) {
            setRefreshing(true);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }
        return true;
    }

    private boolean isPulledUp(MotionEvent event) {
        return downY - event.getY() > 0 && !getChildAt(0).canScrollVertically(1);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
