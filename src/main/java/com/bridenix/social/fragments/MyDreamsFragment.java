/*
 * Controller, not an Android fragment, that ties the my-dreams layout to a MyDreamsAdapter. It
 * finds the list, progress bar and swipe layout in the given view, starts the refresh indicator
 * and requests more rows when the list is scrolled to its end. The adapter reports finished loads
 * through onDreamsLoaded, which hides both indicators. Swipe refresh, refreshData and clearData
 * start another load and show the indicator again.
 */
package com.bridenix.social.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridenix.social.R;
import com.bridenix.social.adapters.MyDreamsAdapter;

import java.util.Date;

public class MyDreamsFragment implements MyDreamsAdapter.MyDreamsAdapterLoadingListener,
        SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ProgressBar loadingPrBar;
    private MyDreamsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public MyDreamsFragment() {}

    public MyDreamsFragment(Activity activity, View view) {
        this.activity = activity;

        ListView dreamsList = view.findViewById(R.id.my_dreams_listView);
        loadingPrBar = view.findViewById(R.id.my_dreams_pr_bar);
        if (loadingPrBar != null) {
            loadingPrBar.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout = view.findViewById(R.id.my_dreams_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.black);

        adapter = new MyDreamsAdapter(activity, new Date());
        adapter.setOnAdapterLoadingListener(this);

        dreamsList.setAdapter(adapter);

        swipeRefreshLayout.setRefreshing(true);

        dreamsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last visible row reaches the item count, e.g. rows 10 to 14
                // visible out of 15, and also for an empty list (0 + 0 >= 0); it fires on every
                // scroll callback there, so loadMore can run many times in a row.
                if (firstVisibleItem+visibleItemCount >= totalItemCount) {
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
        refreshData();
    }

    public void refreshData() {
        adapter.onlyRefresh(true);
        swipeRefreshLayout.setRefreshing(true);
    }

    public void clearData() {
        adapter.clearAndRefresh(false);
        swipeRefreshLayout.setRefreshing(true);
    }
}
