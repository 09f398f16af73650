/*
 * Hands an ad to LibraryService through an intent, using the SDK-wide AppConfig.context so callers
 * need no context of their own. The service then records the ad as a download and fetches its app.
 */
package com.apps.banner.util;

import android.content.Intent;

import com.apps.banner.AppConfig;
import com.appsbanner.LibraryService;

public class AdServiceLauncher {
    /**
     * Starts LibraryService, which downloads the ad's app.
     */
    public static void startAdService(BannerItem item, int source) {
        Intent intent = new Intent(AppConfig.context, LibraryService.class);
        // BannerItem is Serializable, which lets the whole item travel as one extra.
        intent.putExtra("banner_item", item);
        intent.putExtra("source", source);
        AppConfig.context.startService(intent);
    }
}
