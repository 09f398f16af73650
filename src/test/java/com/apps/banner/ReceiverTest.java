/*
 * Tests what the SDK does when system broadcasts arrive: user present, package added and
 * connectivity change. One test calls AdTasks.sendStats directly. Each test sends its intent
 * through broadcast(), which drains the main looper and the AsyncTask queue. It then checks the
 * POSTs the AdServer recorded, the AdsDatabase store, and Robolectric's records of started
 * activities, services, notifications and alarms. Tests marked as a new process depend on SdkTest
 * clearing AppConfig.context before each test.
 */
package com.apps.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.apps.banner.task.AdTasks;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReceiverTest extends SdkTest {

    @Test
    public void unlockingSendsTheStoredStatsAndFetchesStaleAds() throws Exception {
        // A new process: no SDK call has set AppConfig.context.
        AdsDatabase.create(app).recordClick("1001", "3");
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // AdServer records only POST requests, so this single entry is the stats upload; the ad
        // fetch is a GET and is not counted.
        assertEquals(1, server.received.size());
        // The request is passed as the assertion message so a mismatch prints it; stats go up as a
        // JSON array holding the click recorded above.
        assertTrue(server.received.get(0), server.received.get(0).matches("/stats \\[.*\"ad_id\":\"1001\".*\"click\".*"));
        // The sent entry is gone from the store once the server has answered.
        assertEquals(0, AdsDatabase.create(app).loadStats().length());
        // The same unlock also fetched ads, and the store now holds the three the AdServer
        // returns.
        assertEquals(3, AdsDatabase.create(app).loadAds().items.length);
    }

    @Test
    public void statsAreKeptWhileTheServerIsUnreachable() throws Exception {
        AppConfig.context = app;
        AdsDatabase.create(app).recordClick("1001", "3");
        // With the server stopped the upload fails, and the recorded click must stay in the store
        // for a later send.
        server.stop();
        AdTasks.sendStats();
        waitForTasks();
        assertEquals(1, AdsDatabase.create(app).loadStats().length());
    }

    @Test
    public void installingAnAdsAppReportsItOnceLaunchesItAndCancelsItsNotification() throws Exception {
        AppConfig.context = app;
        BannerItem item = new BannerItem();
        item.id = "1001";
        item.type = "ad";
        item.packageName = "com.example.greennotes";
        // The recorded download is what marks this package as one the SDK reports; the last part
        // of the test shows a package without one is ignored.
        AdsDatabase.create(app).recordDownload(item);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = item.packageName;
        launcher.activityInfo.name = "com.example.greennotes.Main";
        // Registers a launcher activity for the package so a launch intent for it resolves in
        // Robolectric's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(item.packageName), launcher);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id equals the ad id, and the test expects the install to cancel it.
        notifications.notify(1001, new Notification());

        // Addressed to Receiver: Robolectric drops the manifest filter's data scheme, as no device does.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + item.packageName)).setClass(app, Receiver.class);
        broadcast(added);
        assertEquals(1, server.received.size());
        // Unlike stats, the /active body is a single JSON object naming ad 1001.
        assertTrue(server.received.get(0), server.received.get(0).matches("/active \\{.*\"ad_id\":\"1001\".*"));
        assertEquals("com.example.greennotes.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1001));

        // A repeated install of the same package and an install of an unrecorded one must add no
        // request and start no activity, so the report and launch happen only once.
        broadcast(added);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")).setClass(app, Receiver.class));
        assertEquals(1, server.received.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNetworkChangeResumesDownloadsAndSetsTheStatsAlarm() throws Exception {
        // A new process: no SDK call has set AppConfig.context.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The component lives in package com.appsbanner, not com.apps.banner, so the class name is
        // matched as written; is_continue true asks the service to resume downloads.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.appsbanner.LibraryService", service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("is_continue", false));
        // The scheduled alarm's PendingIntent must target that same service.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals("com.appsbanner.LibraryService", shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Delivery runs on the main looper, so it is idled first to run the receiver; waitForTasks
     * then runs the AdTasks it started and whatever they post back.
     */
    private void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        waitForTasks();
    }
}
