/*
 * Takes the finished dot bitmap from message.obj, where BitmapThread puts it, and sets it on the
 * ImageView given at construction. It runs on the looper of the thread that created the handler.
 */
package com.apps.banner.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadHandler extends Handler {
    final BannerActivity activity;
    private final ImageView imageView;

    ImageLoadHandler(BannerActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void handleMessage(Message message) {
        imageView.setImageBitmap((Bitmap) message.obj);
    }
}
