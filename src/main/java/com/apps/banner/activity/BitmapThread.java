/*
 * A worker thread that draws the page-dot strip for a single selection and posts the finished
 * bitmap to a handler, so that each redraw stays off the UI thread.
 */
package com.apps.banner.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class BitmapThread extends Thread {
    final BannerActivity activity;
    private final Context context;
    private final Handler handler;
    private final int count;
    private final int selectedIndex;

    BitmapThread(BannerActivity activity, int count, int selectedIndex, Context context, Handler handler) {
        this.activity = activity;
        this.count = count;
        this.selectedIndex = selectedIndex;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // selectedIndex is the raw gallery position and grows without bound, so it is reduced
        // modulo count: position 7 with 5 dots marks dot 2. count must be positive.
        Bitmap bitmap = activity.buildPointsBitmap(count,
                selectedIndex % count, context, "point_normal.png",
                "point_selected.png", 14);
        // Only obj is set, and ImageLoadHandler reads nothing else from the message.
        Message message = new Message();
        message.obj = bitmap;
        handler.sendMessage(message);
    }
}
