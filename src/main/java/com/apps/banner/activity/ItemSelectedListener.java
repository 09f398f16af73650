/*
 * Reacts to each gallery selection by starting a redraw of the page dots for that position. A view
 * stat is stored only for positions below visibleCount, and only until visibleCount stats have
 * been stored. Each showBanner call makes a new instance, so the cap applies once per banner
 * showing.
 */
package com.apps.banner.activity;

import android.view.View;
import android.widget.AdapterView;

import com.apps.banner.AppConfig;
import com.apps.banner.util.AdsDatabase;

/**
 * Redraws the dots on every selection. It also records a view stat, and recordedCount counts
 * how many have been recorded.
 */
class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final BannerActivity activity;
    /**
     * Counts only successful inserts, so a selection skipped by the catch below does not count
     * toward the cap.
     */
    int recordedCount;//历史滑动数

    ItemSelectedListener(BannerActivity activity) {
        recordedCount = 0;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        //更新小圆点
        activity.loadPointsAsync(BannerAdapter.visibleCount, position, AppConfig.context,
                activity.pointsView);

        //记录滑动统计
        //当前显示
        int index = position % BannerAdapter.visibleCount;
        // Revisits count toward the cap. Selecting positions 0, 1, 0, 1, 2 stores five stats, so a
        // later selection of 3 stores nothing.
        if (position < BannerAdapter.visibleCount && recordedCount < BannerAdapter.visibleCount) {
            AdsDatabase database = AdsDatabase.create(AppConfig.context);
            try {
                database.insertStats(activity.banners.items[index],
                        String.valueOf(3));
                recordedCount++;
            } catch (ArrayIndexOutOfBoundsException e) {

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
