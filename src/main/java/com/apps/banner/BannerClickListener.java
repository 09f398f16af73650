/*
 * Click handler that asks the owning activity's provider to show a banner, passing that activity
 * as the context.
 */
package com.apps.banner;

import android.view.View;

class BannerClickListener implements View.OnClickListener {
    final ShowActivity activity;

    BannerClickListener(ShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.provider.showBanner(activity);
    }
}
