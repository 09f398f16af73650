/*
 * Decides from the stored preferences whether this call may show an ad, then shows it. It uses one
 * BannerActivity, created on the first call that passes and kept in AppConfig for later calls. The
 * preferences must already be readable through AppConfig.
 */
package com.apps.banner.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.banner.AppConfig;
import com.apps.banner.activity.BannerActivity;

/**
 * Starts the ad flow under the stored config, through the one BannerActivity of the process.
 */
public class AdStarter {
    public static void launch(Context context) {
        SharedPreferences pref = AppConfig.getPreferences();
        // The server can turn ads off.
        if (!pref.getBoolean(AppConfig.appIsOpenKey, true)) {
            return;
        }
        // With a frequency of n, only every n-th call goes on.
        int step = pref.getInt(AppConfig.bannerShowStepKey, 0) + 1;
        pref.edit().putInt(AppConfig.bannerShowStepKey, step).commit();
        // The counter is saved before this test, so skipped calls count too. With frequency 2 and
        // a counter of 0, the first call stores 1 and returns, and the second stores 2 and shows.
        if (step % pref.getInt(AppConfig.adFrequencyKey, 1) != 0) {
            return;
        }
        // The activity is built directly rather than by the system, so its lifecycle calls are
        // made by hand here, once, before it is shared.
        if (AppConfig.bannerActivity == null) {
            BannerActivity bannerActivity = new BannerActivity(context);
            // Sets up the image loader and the task dispatcher.
            bannerActivity.onCreate(null);
            bannerActivity.onStart();
            AppConfig.bannerActivity = bannerActivity;
        }
        AppConfig.bannerActivity.showIfNetworkAvailable();
    }
}
