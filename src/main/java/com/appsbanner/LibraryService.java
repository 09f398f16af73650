/*
 * Every start sends the stored stats first, whatever its extras. Downloads run on ApkDownload
 * threads, so onStartCommand returns at once. START_NOT_STICKY keeps the system from restarting
 * the service after it is killed. An interrupted download therefore stays unfinished in the
 * database until a start with "is_continue".
 */
package com.appsbanner;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.apps.banner.AppConfig;
import com.apps.banner.task.AdTasks;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;

/**
 * Sends the stored stats on each start. Started with an ad ("banner_item") it downloads the ad's
 * app; started with "is_continue" it downloads again what was not finished.
 */
public class LibraryService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The stats alarm may start this service in a new process, where the SDK holds no context.
        if (AppConfig.context == null) {
            AppConfig.context = getApplicationContext();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AdTasks.sendStats();
        // The hourly alarm's intent carries no extras, so such a start only sends stats.
        BannerItem item = (BannerItem) intent.getSerializableExtra("banner_item");
        if (item != null) {
            // The download is recorded before it starts, so the row exists for finishDownload.
            // Recording also overwrites any earlier row for the ad with both flags at 0.
            AdsDatabase.create(this).recordDownload(item);
            download(item);
        }
        if (intent.getBooleanExtra("is_continue", false)) {
            for (BannerItem unfinished : AdsDatabase.create(this).unfinishedDownloads()) {
                download(unfinished);
            }
        }
        return START_NOT_STICKY;
    }

    private void download(BannerItem item) {
        // The notification id is the ad id, which Receiver cancels once the app is installed.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The null content intent means tapping this notice does nothing. ApkDownload later
        // replaces it under the same id.
        notificationManager.notify(Integer.parseInt(item.id),
                ApkDownload.notification(this, item, "正在下载", null));
        new ApkDownload(this, item).start();
    }
}
