package com.apps.banner.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.apps.banner.AppConfig;

/**
 * Runs on the looper that was current when BannerActivity was constructed. Message 1 shows the
 * banner only if loadBanners succeeded.
 */
class MessageHandler extends Handler {
    final BannerActivity activity;

    MessageHandler(BannerActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("Recycle")
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                SharedPreferences pref = AppConfig.getPreferences();
                boolean showed = pref.getBoolean("KEY_BANNER_SHOW", false);
                if (activity.loadBanners()) {
                    activity.showBanner();
                }

                break;
            }
            case 2: {
                // simulated fling to move the gallery to the next item
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) 89.333336, (float) 265.33334, 0);
                MotionEvent motionEvent1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) 300, (float) 238.00003, 0);
                activity.gallery.onFling(motionEvent1, motionEvent, -800, 0);
                break;
            }
            default:
                break;
        }
    }
}
