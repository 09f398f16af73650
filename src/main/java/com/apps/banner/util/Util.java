/*
 * Static helpers for the network check, asset backgrounds and launching an app, plus fillImage,
 * the one instance method. fillImage needs AppConfig.imageLoader and AppConfig.taskDispatcher,
 * which BannerActivity.onCreate sets up. Backgrounds chain from setBackground through
 * createBackgroundDrawable to loadScaledAssetBitmap, so the asset is read and scaled on every
 * call.
 */
package com.apps.banner.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.apps.banner.AppConfig;
import com.apps.banner.image.CacheKey;

import java.io.IOException;
import java.io.InputStream;

public class Util {
    /**
     * The asset drawn behind each ad icon.
     */
    public static String backgroundImageName = "icon_background.png";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and a network that is still connecting is not counted.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * An asset bitmap scaled by the display density, or null when the asset can't be read.
     */
    public static Bitmap loadScaledAssetBitmap(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The size scales by the density and truncates. For example, a 48x48 asset at density
            // 2.0 gives 96x96, and a 45-pixel side at density 1.5 gives 67.
            float density = context.getResources().getDisplayMetrics().density;
            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * density),
                    (int) (bitmap.getHeight() * density), true);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives null instead of throwing.
            return null;
        }
    }

    public static Drawable createBackgroundDrawable(Context context, String name) {
        return new BitmapDrawable(context.getResources(), loadScaledAssetBitmap(context, name));
    }

    public static void setBackground(Context context, View view, String name) {
        view.setBackgroundDrawable(createBackgroundDrawable(context, name));
    }

    /**
     * Starts the package's launch activity in a new task, if it has one.
     */
    public static void launchApp(Context context, String packageName) {
        // This returns null when the package is not installed or has no launcher activity, and
        // then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // This flag is needed when the context is not an Activity, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Shows the image at url in imageView: at once from the memory cache, else once
     * AppConfig.taskDispatcher has loaded it. Call it on the main thread.
     */
    public void fillImage(String url, ImageView imageView) {
        // The same key serves the memory lookup and, on a miss, the background task.
        CacheKey cacheKey = new CacheKey(url, System.currentTimeMillis());
        Bitmap bitmap = AppConfig.imageLoader.getCachedBitmap(cacheKey);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // On a miss the view keeps its current image until the task posts the loaded bitmap.
            AppConfig.taskDispatcher.submit(new ImageFillTask(cacheKey, imageView), 0);
        }
    }
}
