/*
 * Runs when the banner dialog is shown. It checks whether the activity's banner pool and its items
 * array are null or empty, and takes no action on any branch.
 */
package com.apps.banner.activity;

import android.content.DialogInterface;

class ShowListener implements DialogInterface.OnShowListener {
    final BannerActivity activity;

    ShowListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (activity.banners != null) {
            if (activity.banners.items != null) {
                if (activity.banners.items.length < 1) {
                }
            }
        }
    }
}
