/*
 * Wires a dream list, its optional progress bar and its swipe-to-refresh layout to a list adapter,
 * and turns the adapter's loading events back into widget state. The constructor shows both
 * loading indicators, and onDreamsLoaded hides them again. Scrolling near the end of the list asks
 * the adapter for more items. A pull-down refresh or clearAndRefreshData asks the adapter to
 * reload and keeps the indicator on until the next loaded callback. On the first launch, a
 * one-time about dialog appears, tracked by a flag in shared preferences.
 */
package com.bridenix.social.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridenix.social.R;
import com.bridenix.social.adapters.SocialDreamsAdapter;

import java.util.Date;

public class SocialDreamsFragment implements SwipeRefreshLayout.OnRefreshListener, SocialDreamsAdapter.SocialDreamsAdapterLoadingListener {

    private SocialDreamsAdapter adapter;
    private ProgressBar loadingPrBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The view must contain the list and the swipe layout; only the progress bar is null-checked,
     * so a missing swipe layout throws here.
     */
    public SocialDreamsFragment(final Activity activity, View view) {

        // Find ListView to populate
        ListView lvItems = view.findViewById(R.id.social_dreams_listView);

        loadingPrBar = view.findViewById(R.id.social_dreams_pr_bar);
        if (loadingPrBar != null) {
            loadingPrBar.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout = view.findViewById(R.id.social_dreams_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.black);

        // Set up the ListView with the adapter that shows the dream list
        adapter = new SocialDreamsAdapter(activity, new Date());
        // Registering this object lets onDreamsLoaded turn off the spinner and the refresh
        // indicator switched on in this constructor.
        adapter.setOnSocialAdapterLoadingListener(this);
        lvItems.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(true);

        SharedPreferences settings = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as the first run. The flag is
        // saved as false before the dialog shows, so the dialog appears once however it is
        // dismissed.
        boolean firstRun = settings.getBoolean("isFirst", true);
        if(firstRun){
            settings.edit().putBoolean("isFirst", false).apply();
            //show dialog with "About" info
            showWelcomeDialog(activity);
        }

        lvItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within two of the end, for example first 10 +
                // visible 8 >= 20 - 2. It fires on every scroll callback while that holds, and
                // always for an empty list, since 0 >= -2.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    adapter.loadMore(false);
                }
            }
        });
    }

    @Override
    public void onDreamsLoaded() {
        if (loadingPrBar != null) {
            loadingPrBar.setVisibility(View.GONE);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Shows the indicator until the adapter calls onDreamsLoaded.
        adapter.onlyRefresh(true);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Delegates straight to the adapter with the same position and like count.
     */
    public void checkDreamLiked(int position, int likes) {
        adapter.checkDreamLiked(position, likes);
    }

    public void clearAndRefreshData() {
        adapter.clearAndRefresh(false);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * The dialog is cancelable, and OK only dismisses it; no state changes either way.
     */
    private void showWelcomeDialog(Activity activity){
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(R.string.dialog_about_title);
        ad.setMessage(R.string.dialog_about_text);
        ad.setCancelable(true);
        ad.setIcon(R.mipmap.ic_launcher);
        ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }
}
