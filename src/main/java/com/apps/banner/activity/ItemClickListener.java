/*
 * Handles a tap on a gallery item. It records a click for that ad in the database, starts the ad
 * service for the same ad, and shows a short toast in the center of the screen.
 */
package com.apps.banner.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.apps.banner.AppConfig;
import com.apps.banner.util.AdServiceLauncher;
import com.apps.banner.util.AdsDatabase;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BannerActivity activity;

    ItemClickListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // This maps the unbounded gallery position to one of the visibleCount slots, so position
        // 12 gives index 2.
        int index = position % BannerAdapter.visibleCount;
        AdsDatabase.create(AppConfig.context).recordClick(activity.banners.items[index].id,
                String.valueOf(3));
        AdServiceLauncher.startAdService(activity.banners.items[index], 3);
        Toast toast = Toast.makeText(AppConfig.context,
                "正在为您下载，请稍后", Toast.LENGTH_SHORT);
        // The toast is centered, then shifted 50 px down from the middle.
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }
}
