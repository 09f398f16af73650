/*
 * Handles a click on the close button by hiding the banner through dismissBanner.
 */
package com.apps.banner.activity;

import android.view.View;

class CloseListener implements View.OnClickListener {
    final BannerActivity activity;

    CloseListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissBanner();
    }
}
