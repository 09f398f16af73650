/*
 * Each static entry point starts one AsyncTask whose first string picks a branch in
 * doInBackground; the remaining strings are that call's arguments. Results are stored for other
 * code to read later: the config and the fetch time go into the shared preferences, the ads and
 * stats into AdsDatabase. Every failure (network, a non-200 answer, missing JSON keys) is caught
 * and printed. Because the stores happen after parsing, a failed call leaves the stored state as
 * it was.
 */
package com.apps.banner.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.apps.banner.AppConfig;
import com.apps.banner.image.ImageCache;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;
import com.appsbanner.LibraryService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The SDK's calls to the ad server at AppConfig.serverUrl. Each call runs off the main thread as
 * one of these tasks; its first parameter names the call.
 */
public class AdTasks extends AsyncTask<String, Void, Void> {
    /**
     * One day in milliseconds, 86,400,000, kept as a long to compare with time differences.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static void fetchConfig() {
        new AdTasks().execute("config");
    }

    public static void fetchAdList(String type) {
        new AdTasks().execute("ads", type);
    }

    /**
     * Sends the stored view and click stats and then removes them.
     */
    public static void sendStats() {
        new AdTasks().execute("stats");
    }

    /**
     * Tells the server that the app of an ad was installed.
     */
    public static void reportActive(String adId, String adType) {
        new AdTasks().execute("active", adId, adType);
    }

    /**
     * True when the stored ad list was fetched less than a day ago.
     */
    public static boolean isDataFresh() {
        long fetched = AppConfig.getPreferences().getLong(AppConfig.adListTimeKey, 0);
        // A list never fetched reads as time 0, so the difference is the whole current epoch time
        // and the list counts as stale.
        return System.currentTimeMillis() - fetched < DAY;
    }

    /**
     * The refetch uses the ad type from the last stored config, or "ad" before any config has
     * arrived.
     */
    public static void checkVersion() {
        if (!isDataFresh()) {
            fetchAdList(AppConfig.getPreferences().getString(AppConfig.adTypeKey, "ad"));
        }
    }

    /**
     * About every hour, LibraryService is started, and it sends the stats.
     */
    public static void startStatsAlarm(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call.
        // Setting an alarm for an equal PendingIntent replaces the earlier alarm, so repeated
        // calls don't stack alarms.
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, LibraryService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; the first trigger comes one hour after this
        // call.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, operation);
    }

    @Override
    protected Void doInBackground(String... call) {
        try {
            if (call[0].equals("config")) {
                // A missing key throws before the commit, so none of the three values is written.
                JSONObject config = new JSONObject(request("config", null));
                AppConfig.getPreferences().edit()
                        .putBoolean(AppConfig.appIsOpenKey, config.getBoolean("is_open"))
                        .putString(AppConfig.adTypeKey, config.getString("ad_type"))
                        .putInt(AppConfig.adFrequencyKey, config.getInt("frequency")).commit();
            } else if (call[0].equals("ads")) {
                // The path already holds a "?", so request appends the credentials with "&".
                JSONArray ads = new JSONArray(request("ads?type=" + URLEncoder.encode(call[1], "UTF-8"), null));
                BannerItem[] items = new BannerItem[ads.length()];
                // Any ad lacking one of the seven keys throws here, before replaceAds, so the
                // stored list and its time stay as they were.
                for (int i = 0; i < items.length; i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    items[i] = new BannerItem();
                    items[i].id = ad.getString("id");
                    items[i].type = ad.getString("type");
                    items[i].title = ad.getString("title");
                    items[i].description = ad.getString("description");
                    items[i].iconUrl = ad.getString("icon_url");
                    items[i].downloadUrl = ad.getString("download_url");
                    items[i].packageName = ad.getString("package_name");
                }
                // The fetch time is stored only after the list is replaced, so a failed fetch
                // leaves isDataFresh false and checkVersion tries again.
                AdsDatabase.create(AppConfig.context).replaceAds(items);
                AppConfig.getPreferences().edit()
                        .putLong(AppConfig.adListTimeKey, System.currentTimeMillis()).commit();
            } else if (call[0].equals("stats")) {
                AdsDatabase database = AdsDatabase.create(AppConfig.context);
                JSONArray stats = database.loadStats();
                // An empty stats table sends nothing.
                if (stats.length() > 0) {
                    request("stats", stats.toString());
                    // loadStats orders by _id, so the last element has the highest id sent. Stats
                    // recorded while the request ran get larger ids and survive for the next send.
                    // If request throws, this delete is skipped and everything stays stored.
                    database.deleteStats(stats.getJSONObject(stats.length() - 1).getLong("id"));
                }
            } else if (call[0].equals("active")) {
                JSONObject active = new JSONObject();
                active.put("ad_id", call[1]);
                active.put("ad_type", call[2]);
                // A non-null body makes request send a POST.
                request("active", active.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A GET of path, or a POST of body when there is one, with the app's credentials. Returns the
     * answer's text, and throws unless the server answers 200.
     */
    private static String request(String path, String body) throws IOException {
        // The credentials go in the query string of every call. For example, "config" becomes
        // serverUrl + "config?app_id=...&app_secret=...", while "ads?type=ad" becomes serverUrl +
        // "ads?type=ad&app_id=...".
        String url = AppConfig.serverUrl + path + (path.contains("?") ? "&" : "?")
                + "app_id=" + URLEncoder.encode(AppConfig.appId, "UTF-8")
                + "&app_secret=" + URLEncoder.encode(AppConfig.appSecret, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read that takes longer than 15 s throws an IOException, which
        // doInBackground catches.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (body != null) {
            // With output enabled, HttpURLConnection sends the request as a POST instead of a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // Reading the response code sends the request if it has not been sent yet.
        if (connection.getResponseCode() != 200) {
            throw new IOException("the ad server answered " + connection.getResponseCode() + " to " + path);
        }
        return new String(ImageCache.readStream(connection.getInputStream()), "UTF-8");
    }
}
