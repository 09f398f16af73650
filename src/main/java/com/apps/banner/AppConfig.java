/*
 * Holds process-wide static settings for the banner SDK: the app id and secret, the keys used to
 * read them from manifest metadata and SharedPreferences, the server URL, and shared singletons.
 * Callers must set context before getPreferences can return anything. The preferences object is
 * created lazily once and then reused.
 */
package com.apps.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.apps.banner.activity.BannerActivity;
import com.apps.banner.image.ImageLoader;
import com.apps.banner.image.TaskDispatcher;

public class AppConfig {
    private static SharedPreferences preferences = null;
    public static Context context = null;

    /**
     * The value "0" marks an unset id. LibraryProvider.showBanner checks for it together with an
     * empty secret.
     */
    public static String appId = "0";
    public static String appSecret = "";
    public static String extraValue = "";

    public static String appIdMetaKey = "tui_app_id";
    public static String appSecretMetaKey = "tui_app_secret";

    public static String appIdPrefKey = "KEY_APP_ID";
    public static String appSecretPrefKey = "KEY_APP_SECRET";
    public static String appIsOpenKey = "APP_IS_OPEN";
    public static String adTypeKey = "APP_AD_TYPE";
    public static String adFrequencyKey = "KEY_AD_FREQUENCY_VALUE";
    public static String bannerShowStepKey = "banner_show_step";
    public static String adListTimeKey = "KEY_AD_LIST_TIME";

    /**
     * The ad server.
     */
    public static String serverUrl = "http://localhost:8080/";

    /**
     * Returns null until context has been assigned. After the first non-null result, the same
     * instance is kept even if context later changes.
     */
    public static SharedPreferences getPreferences() {
        if(preferences==null && context!=null){
            preferences = context.getSharedPreferences("BOX_CONFIG", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static int [][] gridSizes;
    public static ImageLoader imageLoader;
    public static TaskDispatcher taskDispatcher;
    public static BannerActivity bannerActivity;
    public static int bannerGravity = Gravity.TOP;
}
