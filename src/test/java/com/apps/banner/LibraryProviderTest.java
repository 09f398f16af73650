/*
 * Drives LibraryProvider through its public calls and checks the effects on the preferences,
 * AdsDatabase, AppConfig, toasts and dialogs. It uses the helpers of SdkTest: app, waitForTasks,
 * storeAds and showBanner. The asserts show what the test server answers: an open config with type
 * "ad" and frequency 1, and three ads.
 */
package com.apps.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;

import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LibraryProviderTest extends SdkTest {
    private final LibraryProvider provider = new LibraryProvider();

    @Test
    public void initSdkSavesTheCredentialsAndStoresTheServersConfigAndAds() throws Exception {
        provider.initSDK(app, "id", "secret", Gravity.BOTTOM);
        // AdTasks run off the main thread, so the test waits for them before reading the stored
        // results.
        waitForTasks();
        SharedPreferences pref = AppConfig.getPreferences();
        assertEquals("id", pref.getString(AppConfig.appIdPrefKey, null));
        assertEquals("secret", pref.getString(AppConfig.appSecretPrefKey, null));
        assertEquals(Gravity.BOTTOM, AppConfig.bannerGravity);
        assertTrue(pref.getBoolean(AppConfig.appIsOpenKey, false));
        assertEquals("ad", pref.getString(AppConfig.adTypeKey, null));
        assertEquals(1, pref.getInt(AppConfig.adFrequencyKey, 0));
        assertEquals(3, AdsDatabase.create(app).loadAds().items.length);
    }

    @Test
    public void aFreshAdListIsKeptAndAStaleOneFetchedAgain() throws Exception {
        provider.initSDK(app, "id", "secret", Gravity.TOP);
        waitForTasks();
        // The list is emptied while its fetch time stays recent, so a second initSDK must not
        // refetch; the count staying 0 shows that.
        AdsDatabase.create(app).replaceAds(new BannerItem[0]);
        provider.initSDK(app, "id", "secret", Gravity.TOP);
        waitForTasks();
        assertEquals(0, AdsDatabase.create(app).loadAds().items.length);

        // 25 hours ago is more than a day, so isDataFresh is false and the next initSDK fetches
        // the three ads again.
        AppConfig.getPreferences().edit().putLong(AppConfig.adListTimeKey, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        provider.initSDK(app, "id", "secret", Gravity.TOP);
        waitForTasks();
        assertEquals(3, AdsDatabase.create(app).loadAds().items.length);
    }

    @Test
    public void withoutCredentialsShowBannerToastsAnErrorAndShowsNothing() {
        provider.showBanner(app);
        // Idling the main looper runs the posted work, so any toast or dialog exists before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // No credentials are set in AppConfig, the preferences or the manifest here.
        assertEquals("sdk init error", ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.bannerActivity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void credentialsFromTheManifestAreUsedAndSaved() throws Exception {
        storeAds();
        Bundle metaData = new Bundle();
        metaData.putString(AppConfig.appIdMetaKey, "42");
        metaData.putString(AppConfig.appSecretMetaKey, "s3");
        // Robolectric's package info lets the test place the credentials as the app's manifest
        // meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        provider.showBanner(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", AppConfig.getPreferences().getString(AppConfig.appIdPrefKey, null));
        assertEquals("s3", AppConfig.getPreferences().getString(AppConfig.appSecretPrefKey, null));
        // storeAds ran first, so a dialog can be shown once the manifest credentials are accepted.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noBannerWithAnEmptyStoreOrWithoutNetwork() throws Exception {
        // With credentials set but an empty store, nothing is shown.
        AppConfig.appId = "id";
        AppConfig.appSecret = "secret";
        provider.showBanner(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        storeAds();
        // A null active network makes isNetworkAvailable false, so even a filled store shows
        // nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        provider.showBanner(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theStoredConfigTurnsTheBannerOffOrShowsItEveryNthTime() throws Exception {
        // The context is set so that AppConfig.getPreferences can be used without initSDK.
        AppConfig.context = app;
        AppConfig.getPreferences().edit().putBoolean(AppConfig.appIsOpenKey, false).commit();
        // With is_open false, launch returns before touching the counter.
        showBanner();
        assertNull(ShadowDialog.getLatestDialog());

        AppConfig.getPreferences().edit().putBoolean(AppConfig.appIsOpenKey, true)
                .putInt(AppConfig.adFrequencyKey, 2).putInt(AppConfig.bannerShowStepKey, 0).commit();
        showBanner();
        assertNull(ShadowDialog.getLatestDialog());
        showBanner();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
