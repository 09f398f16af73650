/*
 * Runs when the dialog is cancelled, by the back key or by cancel(), and hides the banner and
 * clears its showing flag through dismissBanner.
 */
package com.apps.banner.activity;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnCancelListener {
    final BannerActivity activity;

    DismissListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissBanner();
    }
}
