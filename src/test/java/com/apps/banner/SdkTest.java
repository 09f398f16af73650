/*
 * Base class for the SDK tests. Before each test it clears AppConfig's static fields and starts an
 * AdServer on a free port, and it points AppConfig.serverUrl at that server. After each test it
 * drains pending tasks, stops the dispatcher if a test created one, and stops the server. The
 * helpers let subclasses fill the store, open the banner, and wait for background work. Use
 * waitForTasks for AsyncTask work and idleUntil for work on other threads.
 */
package com.apps.banner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import adserver.AdServer;

import com.apps.banner.activity.BannerActivity;
import com.apps.banner.task.AdTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the ad-server stand-in for each test and puts the SDK's static state back to how a new
 * process has it, since Robolectric keeps static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected AdServer server;
    protected Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The field is private, so it is cleared through reflection; a null target is allowed
        // because the field is static.
        Field preferences = AppConfig.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        AppConfig.context = null;
        AppConfig.appId = "0";
        AppConfig.appSecret = "";
        AppConfig.bannerActivity = null;
        AppConfig.imageLoader = null;
        AppConfig.taskDispatcher = null;
        // Port 0 lets the OS pick a free port, so the real URL is read back from the server. The
        // relative folder means tests must run with the project root as working directory.
        server = new AdServer(0, Paths.get("stubs", "adserver"));
        AppConfig.serverUrl = server.url();
    }

    @After
    public void stopServer() throws Exception {
        // Draining before shutdown keeps a late task of this test from running against the next
        // test's server or AppConfig.
        waitForTasks();
        if (AppConfig.taskDispatcher != null) {
            AppConfig.taskDispatcher.stop();
        }
        server.stop();
    }

    /**
     * Fetches the stand-in's ads into the store.
     */
    protected void storeAds() throws Exception {
        AppConfig.context = app;
        AdTasks.fetchAdList("ad");
        waitForTasks();
    }

    /**
     * Shows the banner of the stand-in's ads, as the host app's button does.
     */
    protected BannerActivity showBanner() throws Exception {
        AppConfig.appId = "id";
        AppConfig.appSecret = "secret";
        storeAds();
        new LibraryProvider().showBanner(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever AppConfig.bannerActivity holds once the looper has run, which is null
        // if no banner came up.
        return AppConfig.bannerActivity;
    }

    /**
     * Waits until the AdTasks started so far have run, then runs what they posted.
     */
    protected static void waitForTasks() throws Exception {
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        // The serial executor runs one task at a time in submission order, so the marker completes
        // only after every earlier AdTask. get throws TimeoutException after 20 seconds instead of
        // hanging.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work on other threads.
     */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The wait ends silently after 20 seconds; callers assert afterwards, so a timeout shows
        // up as a failed assertion.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
