/*
 * Starts LibraryService under Robolectric against the test server. It checks the saved APK, the
 * installer intent, the done notification, the download flags, and that stats go out first. Each
 * start waits for the ApkDownload thread and checks that no unfinished download is left.
 */
package com.apps.banner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;
import com.appsbanner.LibraryService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LibraryServiceTest extends SdkTest {

    @Test
    public void startedWithAnAdItDownloadsTheAppAndOpensTheInstaller() throws Exception {
        storeAds();
        BannerItem item = AdsDatabase.create(app).loadAds().items[0];
        // A stored click gives the service something to send, so the server's first request must
        // be /stats.
        AdsDatabase.create(app).recordClick(item.id, "3");
        start(new Intent().putExtra("banner_item", item));

        // The next started activity is the installer intent that ApkDownload opened.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(item.packageName + ".apk", apk.getName());
        // The saved file must hold the same bytes as the stub APK the test server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/adserver/files/app.apk")), Files.readAllBytes(apk.toPath()));
        // The download is finished but not installed, so getDownloadInfo still finds it by
        // package.
        assertArrayEquals(new String[]{item.id, item.type}, AdsDatabase.create(app).getDownloadInfo(item.packageName));
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(item.id));
        // filterEquals compares action, data, type, component and categories, so the tap opens the
        // same installer intent.
        assertTrue(install.filterEquals(shadowOf(done.contentIntent).getSavedIntent()));
        assertTrue(server.received.get(0).startsWith("/stats "));
    }

    @Test
    public void isContinueDownloadsWhatWasNotFinished() throws Exception {
        storeAds();
        BannerItem item = AdsDatabase.create(app).loadAds().items[1];
        // A row with finished 0 and no thread started stands for an interrupted download.
        AdsDatabase.create(app).recordDownload(item);
        start(new Intent().putExtra("is_continue", true));
        // The last segment of the file Uri is the file name, which is named after the package.
        assertEquals(item.packageName + ".apk", shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
    }

    /**
     * Starts the service as Android does and waits until its download has finished.
     */
    private void start(Intent intent) throws Exception {
        // Creates the service and delivers one start command, as the system would.
        Robolectric.buildService(LibraryService.class, intent).create().startCommand(0, 1);
        // The download runs on its own thread, so the test waits until the installer activity
        // appears.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        waitForTasks();
        // Every start must leave nothing unfinished, which shows finishDownload ran.
        assertEquals(0, AdsDatabase.create(app).unfinishedDownloads().length);
    }
}
