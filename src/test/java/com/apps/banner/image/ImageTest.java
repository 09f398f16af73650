/*
 * Tests image loading, caching and the TaskDispatcher queue. The first test fills an ImageView
 * through Util.fillImage from the AdServer. It then stops the server and shows that a new
 * ImageLoader reads the icon from its file cache. The other tests use ImageCache and
 * TaskDispatcher directly. Job is a LoadTask that runs a given Runnable, so queue order and error
 * handling can be watched.
 */
package com.apps.banner.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.apps.banner.AppConfig;
import com.apps.banner.SdkTest;
import com.apps.banner.util.Util;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImageTest extends SdkTest {

    @Test
    public void anIconComesFromTheNetworkAndIsThenFoundInMemoryAndInTheFileCache() throws Exception {
        // SdkTest clears both fields before each test, so this test sets them; its stopServer
        // stops this dispatcher afterwards.
        AppConfig.imageLoader = new ImageLoader(app);
        AppConfig.taskDispatcher = new TaskDispatcher();
        String url = server.url() + "files/icon2.png";
        ImageView view = new ImageView(app);
        new Util().fillImage(url, view);
        idleUntil(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
        assertNotNull(AppConfig.imageLoader.getCachedBitmap(new CacheKey(url, 0)));
        // The file cache names the entry by the URL's last path segment plus _img under
        // getCachePath().
        assertTrue(new File(AppConfig.imageLoader.getCachePath() + "icon2.png_img").exists());

        server.stop();
        // A new loader starts with empty memory, as the null lookup shows, so the bitmap loaded
        // with the server stopped must come from the file written above.
        ImageLoader loader = new ImageLoader(app);
        assertNull(loader.getCachedBitmap(new CacheKey(url, 0)));
        assertNotNull(loader.loadBitmap(new CacheKey(url, 0)));
    }

    @Test
    public void memoryHoldsItsSizeAndEvictsTheOldestFirst() throws Exception {
        // A cache built with 2 and loaded with a, b and c is expected to lose b and keep a. The
        // lookups pass 4 as the second key argument, unlike the loads, so a memory hit is expected
        // to depend on the URL alone.
        ImageCache cache = new ImageCache(2, app);
        new File(cache.cachePath).mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            // Each of the three names gets a copy of the same icon in the NAME_img form that
            // loadFromFile reads.
            Files.copy(Paths.get("stubs/adserver/files/icon1.png"), Paths.get(cache.cachePath + name + "_img"));
        }
        cache.loadFromFile(new CacheKey("http://host/a", 3));
        cache.loadFromFile(new CacheKey("http://host/b", 1));
        cache.loadFromFile(new CacheKey("http://host/c", 2));
        assertNull(cache.getFromMemory(new CacheKey("http://host/b", 4)));
        assertNotNull(cache.getFromMemory(new CacheKey("http://host/a", 4)));
    }

    @Test
    public void theDispatcherServesNewestFirstInModeZeroOldestFirstOtherwiseAndStopEndsItsWorker() throws Exception {
        // Mode 0 runs the queued jobs newest first, and mode 1 runs them in submission order.
        assertEquals("[c, b, a]", runOrder(0).toString());
        assertEquals("[a, b, c]", runOrder(1).toString());
    }

    @Test
    public void theWorkerGoesOnAfterATaskThrows() throws Exception {
        TaskDispatcher dispatcher = new TaskDispatcher();
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        // The first job throws; the good job must still run on the same worker.
        dispatcher.submit(new Job("bad", () -> {
            throw new IllegalStateException("bad");
        }), 1);
        dispatcher.submit(new Job("good", () -> order.add("good")), 1);
        idleUntil(() -> order.size() == 1);
        dispatcher.stop();
        assertEquals("[good]", order.toString());
    }

    /**
     * Holds the worker on a first task while a, b and c are queued, then lets it run them, stops
     * the dispatcher, and checks that the worker thread ends.
     */
    private static List<String> runOrder(int mode) throws Exception {
        TaskDispatcher dispatcher = new TaskDispatcher();
        CountDownLatch gate = new CountDownLatch(1);
        List<Thread> worker = new ArrayList<Thread>();
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        // The gate job holds the worker until a, b and c are all queued, so the run order reflects
        // the queue policy rather than timing. It also records the worker thread for the check
        // after stop.
        dispatcher.submit(new Job("gate", () -> {
            worker.add(Thread.currentThread());
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked because Runnable cannot throw checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }), mode);
        for (String name : new String[]{"a", "b", "c"}) {
            dispatcher.submit(new Job(name, () -> order.add(name)), mode);
        }
        gate.countDown();
        idleUntil(() -> order.size() == 3);
        dispatcher.stop();
        // The join waits at most five seconds; the thread being dead afterwards shows that stop
        // ended the worker.
        worker.get(0).join(TimeUnit.SECONDS.toMillis(5));
        assertFalse(worker.get(0).isAlive());
        return order;
    }

    /**
     * The url passed to LoadTask serves only as the job's name here.
     */
    private static class Job extends LoadTask {
        private final Runnable body;

        Job(String url, Runnable body) {
            super(url);
            this.body = body;
        }

        @Override
        public void execute() {
            body.run();
        }
    }
}
