/*
 * Each public method opens the database through getWritableDatabase and closes the helper in a
 * finally. No connection outlives a call, so a new helper per call, as create gives, is enough.
 * Item reads all go through queryItems, which maps seven columns by position: the ads table
 * matches ITEM_COLUMNS, and the downloads table is mapped through DOWNLOAD_COLUMNS. Downloads are
 * keyed by ad id and carry two 0/1 flags, which only move from 0 to 1 unless the row is recorded
 * again.
 */
package com.apps.banner.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's SQLite store: the ad list, the view and click stats not yet sent, and the APK
 * downloads started from ads. Each call opens the database and closes it again.
 */
public class AdsDatabase extends SQLiteOpenHelper {
    /**
     * The order matters, since queryItems reads columns by index 0 to 6.
     */
    private static final String ITEM_COLUMNS = "id, type, title, description, icon_url, download_url, package_name";
    /**
     * The downloads table's columns in the order of ITEM_COLUMNS; it keeps no description or icon.
     */
    private static final String DOWNLOAD_COLUMNS = "id, type, title, '', '', download_url, package_name";

    private AdsDatabase(Context context) {
        // onCreate runs only when this file does not exist yet.
        super(context, "banner_ads.db", null, 1);
    }

    public static AdsDatabase create(Context context) {
        return new AdsDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The ads table has no key, so replaceAds must clear it before inserting.
        db.execSQL("CREATE TABLE ads (" + ITEM_COLUMNS + ")");
        // AUTOINCREMENT never reuses an _id, even after deletes, so a stat added later always has
        // a higher id than any stat read before.
        db.execSQL("CREATE TABLE stats (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, action TEXT, source TEXT, time INTEGER)");
        // With id as the primary key, CONFLICT_REPLACE in insert makes a second recordDownload for
        // the same ad overwrite the row and reset both flags to 0.
        db.execSQL("CREATE TABLE downloads (id TEXT PRIMARY KEY, type TEXT, title TEXT, download_url TEXT, package_name TEXT, finished INTEGER, installed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public BannerPool loadAds() {
        // The query has no ORDER BY, so items come in the order SQLite returns them.
        return new BannerPool(queryItems("SELECT " + ITEM_COLUMNS + " FROM ads", null));
    }

    /**
     * The new list takes the place of the stored one.
     */
    public void replaceAds(BannerItem[] items) {
        SQLiteDatabase db = getWritableDatabase();
        // If the loop throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back, so the old list stays. Other readers never see a half-written list.
        db.beginTransaction();
        try {
            db.delete("ads", null, null);
            for (BannerItem item : items) {
                // This reuses the five columns the downloads table shares and adds the two only
                // ads keeps.
                ContentValues values = downloadValues(item);
                values.put("description", item.description);
                values.put("icon_url", item.iconUrl);
                db.insert("ads", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Stores a view stat.
     */
    public void insertStats(BannerItem item, String source) {
        insertStat(item.id, "view", source);
    }

    public void recordClick(String adId, String source) {
        insertStat(adId, "click", source);
    }

    private void insertStat(String adId, String action, String source) {
        ContentValues values = new ContentValues();
        values.put("ad_id", adId);
        values.put("action", action);
        values.put("source", source);
        // Time in milliseconds since the epoch.
        values.put("time", System.currentTimeMillis());
        insert("stats", values);
    }

    /**
     * The stored stats, oldest first, each with its row id.
     */
    public JSONArray loadStats() throws JSONException {
        JSONArray stats = new JSONArray();
        // Ordering by _id puts the highest id last, which AdTasks passes to deleteStats.
        Cursor cursor = getWritableDatabase().rawQuery("SELECT _id, ad_id, action, source, time FROM stats ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                JSONObject stat = new JSONObject();
                stat.put("id", cursor.getLong(0));
                stat.put("ad_id", cursor.getString(1));
                stat.put("action", cursor.getString(2));
                stat.put("source", cursor.getString(3));
                stat.put("time", cursor.getLong(4));
                stats.put(stat);
            }
        } finally {
            cursor.close();
            close();
        }
        return stats;
    }

    /**
     * Removes the stats up to and including the row id lastId.
     */
    public void deleteStats(long lastId) {
        try {
            // For example, after reading ids 5, 6 and 7, a new stat 8 arrives. deleteStats(7)
            // removes 5 to 7 and keeps 8.
            getWritableDatabase().delete("stats", "_id <= ?", new String[]{String.valueOf(lastId)});
        } finally {
            close();
        }
    }

    /**
     * Records a download of the item's app, not finished and not installed. A download recorded
     * before for the same ad is replaced.
     */
    public void recordDownload(BannerItem item) {
        ContentValues values = downloadValues(item);
        values.put("finished", 0);
        values.put("installed", 0);
        insert("downloads", values);
    }

    public void finishDownload(String adId) {
        // An unknown id updates no row and raises no error.
        updateDownload("finished", "id = ?", new String[]{adId});
    }

    public BannerItem[] unfinishedDownloads() {
        // This includes downloads whose thread failed. Description and iconUrl come back empty.
        return queryItems("SELECT " + DOWNLOAD_COLUMNS + " FROM downloads WHERE finished = 0", null);
    }

    /**
     * {adId, adType} of a download of that package that is not installed yet, {"", ""} when there
     * is none.
     */
    public String[] getDownloadInfo(String packageName) {
        // When several uninstalled downloads share the package, the first row the query returns is
        // used.
        BannerItem[] downloads = queryItems("SELECT " + DOWNLOAD_COLUMNS + " FROM downloads WHERE package_name = ? AND installed = 0",
                new String[]{packageName});
        if (downloads.length == 0) {
            return new String[]{"", ""};
        }
        return new String[]{downloads[0].id, downloads[0].type};
    }

    public void recordInstall(String adId, String packageName) {
        // Both the ad id and the package must match, or nothing is marked.
        updateDownload("installed", "id = ? AND package_name = ?", new String[]{adId, packageName});
    }

    private void updateDownload(String flag, String where, String[] args) {
        ContentValues values = new ContentValues();
        // The flag is only ever set to 1 here; only recordDownload sets it back to 0.
        values.put(flag, 1);
        try {
            getWritableDatabase().update("downloads", values, where, args);
        } finally {
            close();
        }
    }

    private void insert(String table, ContentValues values) {
        try {
            // For downloads, a row with the same id is deleted and the new one inserted. Stats
            // rows get a fresh _id and so never conflict.
            getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }

    private static ContentValues downloadValues(BannerItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("type", item.type);
        values.put("title", item.title);
        values.put("download_url", item.downloadUrl);
        values.put("package_name", item.packageName);
        return values;
    }

    /**
     * Reads items from a query whose columns are in the order of ITEM_COLUMNS.
     */
    private BannerItem[] queryItems(String sql, String[] args) {
        Cursor cursor = getWritableDatabase().rawQuery(sql, args);
        try {
            // The array is sized from the row count first; i advances together with moveToNext, so
            // every slot is filled.
            BannerItem[] items = new BannerItem[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                items[i] = new BannerItem();
                items[i].id = cursor.getString(0);
                items[i].type = cursor.getString(1);
                items[i].title = cursor.getString(2);
                items[i].description = cursor.getString(3);
                items[i].iconUrl = cursor.getString(4);
                items[i].downloadUrl = cursor.getString(5);
                items[i].packageName = cursor.getString(6);
            }
            return items;
        } finally {
            cursor.close();
            close();
        }
    }
}
