/*
 * Tests BannerActivity and BannerPool. Most tests open the banner with showBanner() and work its
 * gallery directly: selection, a handler message, flings, item clicks and each way of closing.
 * They check the dots drawable, the selected position, the started download service, stored stats
 * and the KEY_BANNER_SHOW preference. The last test needs no server; it builds a BannerPool and
 * marks one app installed through Robolectric's package manager.
 */
package com.apps.banner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.apps.banner.AppConfig;
import com.apps.banner.LibraryProvider;
import com.apps.banner.SdkTest;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;
import com.apps.banner.util.BannerPool;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BannerTest extends SdkTest {

    @Test
    public void selectingRedrawsTheDotsAndStoresOnlyTheFirstFiveViews() throws Exception {
        BannerActivity banner = showBanner();
        // The dots image is set after other work finishes, so the test polls for it.
        idleUntil(() -> banner.pointsView.getDrawable() != null);
        Drawable dots = banner.pointsView.getDrawable();
        assertEquals(144, dots.getIntrinsicWidth());
        // With the first position already shown, selecting 1 to 7 shows eight positions, yet only
        // five stats are expected: views are recorded just for the first five.
        for (int i = 1; i < 8; i++) {
            banner.gallery.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Identity, not content, is compared: a redraw must set a new drawable object.
        idleUntil(() -> banner.pointsView.getDrawable() != dots);
        assertNotSame(dots, banner.pointsView.getDrawable());
        assertEquals(5, AdsDatabase.create(app).loadStats().length());
    }

    @Test
    public void messageTwoAndALeftwardFlingMoveOnARightwardFlingMovesBack() throws Exception {
        BannerActivity banner = showBanner();
        // A message with what set to 2 advances the selection by one, from 0 to 1.
        banner.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.gallery.getSelectedItemPosition());
        // Down at x 250 and up at 50 with negative velocity is a leftward fling, moving 1 to 2;
        // the mirrored fling moves back to 1. The flings are called directly, bypassing touch
        // dispatch.
        banner.gallery.onFling(touch(MotionEvent.ACTION_DOWN, 250), touch(MotionEvent.ACTION_UP, 50), -800, 0);
        assertEquals(2, banner.gallery.getSelectedItemPosition());
        banner.gallery.onFling(touch(MotionEvent.ACTION_DOWN, 50), touch(MotionEvent.ACTION_UP, 250), 800, 0);
        assertEquals(1, banner.gallery.getSelectedItemPosition());
    }

    @Test
    public void clickingAnAdStoresAClickAndStartsItsDownload() throws Exception {
        BannerActivity banner = showBanner();
        // The test expects gallery position 7 to be banners.items[2], so positions past the end
        // map back onto the pool.
        banner.gallery.performItemClick(null, 7, 7);
        BannerItem clicked = banner.banners.items[2];

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.appsbanner.LibraryService", service.getComponent().getClassName());
        // The service gets the clicked item as the serializable extra banner_item.
        assertEquals(clicked.id, ((BannerItem) service.getSerializableExtra("banner_item")).id);
        JSONArray stats = AdsDatabase.create(app).loadStats();
        // Earlier stats entries may be views; the click is expected as the newest entry.
        assertEquals("click", stats.getJSONObject(stats.length() - 1).getString("action"));
        assertEquals(clicked.id, stats.getJSONObject(stats.length() - 1).getString("ad_id"));
        assertEquals("正在为您下载，请稍后", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCloseButtonTheBackKeyAndCloseBannerCloseTheBanner() throws Exception {
        BannerActivity banner = showBanner();
        assertTrue(AppConfig.getPreferences().getBoolean("KEY_BANNER_SHOW", false));
        ((ViewGroup) banner.gallery.getParent()).getChildAt(1).performClick();
        // The close button is the second child of the gallery's parent; the looper is idled so the
        // dismissal runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.dialog.isShowing());
        assertFalse(AppConfig.getPreferences().getBoolean("KEY_BANNER_SHOW", true));

        // The return value is ignored: the old banner's dialog is expected to show again, so
        // showBanner reuses the same BannerActivity.
        showBanner();
        assertTrue(banner.dialog.isShowing());
        banner.dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.dialog.isShowing());
        assertFalse(AppConfig.getPreferences().getBoolean("KEY_BANNER_SHOW", true));

        showBanner();
        // Closing from the host app through LibraryProvider must act like the close button and the
        // back key.
        new LibraryProvider().closeBanner(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.dialog.isShowing());
        assertFalse(AppConfig.getPreferences().getBoolean("KEY_BANNER_SHOW", true));
    }

    @Test
    public void thePoolSkipsInstalledAppsAndResizesByRepeatingOrDropping() {
        BannerItem[] items = {item("a.app"), item("b.app"), item("c.app")};
        PackageInfo installed = new PackageInfo();
        installed.packageName = "b.app";
        shadowOf(app.getPackageManager()).installPackage(installed);

        // Asking for ten gives two: installed b.app is skipped, order is kept, and nothing is
        // repeated at this step. Asking for one caps the result at one.
        BannerPool pool = new BannerPool(items).selectItems(10, app);
        assertEquals(2, pool.items.length);
        assertEquals("c.app", pool.items[1].packageName);
        assertEquals(1, new BannerPool(items).selectItems(1, app).items.length);

        // Growing repeats the pool in order: a, c, a, c, a. Shrinking keeps the first items only.
        pool.resize(5);
        assertEquals("a.app c.app a.app c.app a.app", names(pool));
        pool.resize(1);
        assertEquals("a.app", names(pool));
    }

    private static MotionEvent touch(int action, float x) {
        // Arguments are down time, event time, action, x, y and meta state; only x and the action
        // vary between calls.
        return MotionEvent.obtain(0, 0, action, x, 100, 0);
    }

    private static BannerItem item(String packageName) {
        BannerItem item = new BannerItem();
        item.packageName = packageName;
        return item;
    }

    private static String names(BannerPool pool) {
        StringBuilder names = new StringBuilder();
        for (BannerItem item : pool.items) {
            names.append(names.length() > 0 ? " " : "").append(item.packageName);
        }
        return names.toString();
    }
}
