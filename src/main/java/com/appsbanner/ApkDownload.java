/*
 * Runs one download per thread, started by LibraryService. The whole APK is read into memory and
 * then written to disk. The download is marked finished only after the file is written, so an
 * exception while reading or writing leaves the row unfinished for a later "is_continue" start.
 * The done notification uses the ad id, as the in-progress one does, so it takes that
 * notification's place.
 */
package com.appsbanner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.apps.banner.image.ImageCache;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Downloads an ad's APK into a file named after its package, marks the download finished, and
 * opens the installer. A failed download stays unfinished.
 */
class ApkDownload extends Thread {
    private final Context context;
    private final BannerItem item;

    ApkDownload(Context context, BannerItem item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Shared with LibraryService, which passes a null intent for the in-progress notice.
     * Auto-cancel removes the notification when it is tapped.
     */
    static Notification notification(Context context, BannerItem item, String text, PendingIntent intent) {
        return new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(item.title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
    }

    @Override
    public void run() {
        try {
            // The whole file is held in memory before anything is written.
            byte[] apk = ImageCache.readStream(new URL(item.downloadUrl).openStream());
            // External storage, where the installer can read the file, else the app's cache.
            File folder = context.getExternalCacheDir();
            if (folder == null) {
                folder = context.getCacheDir();
            }
            // A later download of the same package overwrites this file.
            File file = new File(folder, item.packageName + ".apk");
            FileOutputStream out = new FileOutputStream(file);
            out.write(apk);
            out.close();
            AdsDatabase.create(context).finishDownload(item.id);

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the ad id as request code gives each ad its own PendingIntent. A non-numeric
            // id throws here after finishDownload, and the catch below stops the rest.
            PendingIntent tap = PendingIntent.getActivity(context, Integer.parseInt(item.id), install, 0);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(item.id), notification(context, item, "下载完成，点击安装", tap));
            // The installer opens at once; the notification lets the user open it again later. The
            // context is a service, which is why FLAG_ACTIVITY_NEW_TASK was added.
            context.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
