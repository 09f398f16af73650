/*
 * execute runs on the dispatcher's worker and run runs on the main thread. The bitmap field
 * carries the result between them and is written before this task is posted. The view is touched
 * only in run, on the main thread.
 */
package com.apps.banner.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.apps.banner.AppConfig;
import com.apps.banner.image.CacheKey;
import com.apps.banner.image.ImageLoader;
import com.apps.banner.image.LoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads one icon on the dispatcher's worker and sets it on its view on the main thread. A bitmap
 * that came from the network is also written to the file cache, under the name that
 * ImageCache.loadFromFile reads.
 */
class ImageFillTask extends LoadTask implements Runnable {
    private final CacheKey cacheKey;
    private final ImageView imageView;
    private Bitmap bitmap;

    ImageFillTask(CacheKey cacheKey, ImageView imageView) {
        super(cacheKey.getUrl());
        this.cacheKey = cacheKey;
        this.imageView = imageView;
    }

    @Override
    public void execute() {
        ImageLoader imageLoader = AppConfig.imageLoader;
        // The file name is the url's text after its last "/" plus "_img"; for example,
        // ".../a/icon.png" gives cachePath + "icon.png_img".
        File file = new File(imageLoader.getCachePath() + url.substring(url.lastIndexOf("/") + 1) + "_img");
        // Existence is checked before loading, so a bitmap that was already on disk is not written
        // again.
        boolean inFileCache = file.exists();
        bitmap = imageLoader.loadBitmap(cacheKey);
        // On a failed load nothing is posted, and the view keeps whatever it showed before.
        if (bitmap == null) {
            return;
        }
        if (!inFileCache) {
            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The handler on the main looper runs run() there, where views may be changed.
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
    }
}
