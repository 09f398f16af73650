/*
 * Reacts to system broadcasts for the SDK. On user unlock it sends stats and checks the version.
 * When a package is installed, it looks up the matching ad download, reports activation, opens the
 * app, clears the ad's notification and records the install. On a connectivity change it starts
 * LibraryService and the stats alarm. When AppConfig.context is unset, it first fills it with the
 * application context.
 */
package com.apps.banner;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.apps.banner.task.AdTasks;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.Util;
import com.appsbanner.LibraryService;

public class Receiver extends BroadcastReceiver {
    public static final BroadcastReceiver mReceiver = new SharedReceiver();

    public void contextSet (Context context) {
        AppConfig.context = context;
    }

    public void onReceive (Context context, Intent intent) {
        if (AppConfig.context == null) {
            contextSet (context.getApplicationContext ());
        }

        if (intent.getAction ().equals (Intent.ACTION_USER_PRESENT)) {
            AdTasks.sendStats ();
            AdTasks.checkVersion ();
        }

        if (intent.getAction ().equals (Intent.ACTION_PACKAGE_ADDED)) {
            String appString = intent.getDataString ();
            // Drops the first 8 characters, the "package:" scheme prefix of the data string. For
            // example, "package:com.example.app" gives "com.example.app".
            String packageName = appString.substring (8, appString
                    .length ()); // get package name for received app

            AdsDatabase db = AdsDatabase.create (context);
            String[] downloadInfo = db.getDownloadInfo (packageName); //get
                                                                      // adId
                                                                      // and adType
            String adId = downloadInfo[0];
            String adType = downloadInfo[1];
            // An empty ad id from the database skips reporting, launching, notification cancel and
            // install recording.
            if (!adId.equals ("")) {
                AdTasks.reportActive (adId, adType);
                Util.launchApp (context, packageName);
                NotificationManager notificationManager = (
                        NotificationManager) context.getSystemService (
                        Context.NOTIFICATION_SERVICE);
                // The notification id is the ad id parsed as an int, so the ad id must be numeric
                // or parseInt throws.
                notificationManager.cancel (Integer.parseInt (adId));
                db.recordInstall (adId, packageName);
            }
        }

        if (intent.getAction ().equals (ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Uses AppConfig.context, which onReceive sets from the broadcast when no SDK call has.
            Intent service = new Intent (AppConfig.context,
                    LibraryService.class);
            service.putExtra ("is_continue", true);
            AppConfig.context.startService (service);
            AdTasks.startStatsAlarm (AppConfig.context);
        }
    }
}
