/*
 * Handles BannerActivity's messages on the looper that the handler is bound to. A what of 1 loads
 * the ads and shows the banner when there are any. A what of 2 fakes a fling so the gallery moves
 * on by one item. Any other value is ignored.
 */
package com.apps.banner.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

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
                if (activity.loadBanners()) {
                    activity.showBanner();
                }

                break;
            }
            case 2: {
                // simulated fling to move the gallery to the next item
                MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 89.333336f, 265.33334f, 0);
                MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300f, 238.00003f, 0);
                // The down event goes first, as e1 at x 300, and the up event second, at x about
                // 89. BannerGallery sees e2 to the left of e1, so it selects position + 1. It
                // never reads the velocities.
                activity.gallery.onFling(downEvent, upEvent, -800, 0);
                break;
            }
            default:
                break;
        }
    }
}
