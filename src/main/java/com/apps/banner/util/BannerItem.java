/*
 * Holds one ad's seven string fields, each empty by default, so an item never has a null field
 * even when built field by field.
 */
package com.apps.banner.util;

import java.io.Serializable;

/**
 * One ad, as the server sends it and the database keeps it. Serializable so that an intent can
 * carry it to LibraryService.
 */
public class BannerItem implements Serializable {
    /**
     * A numeric string: the ad's notification id is this value parsed as an int.
     */
    public String id = "";
    public String type = "";
    public String title = "";
    public String description = "";
    public String iconUrl = "";
    public String downloadUrl = "";
    /**
     * Used to check whether the app is installed, to name the downloaded APK file, and to match
     * installs in AdsDatabase.
     */
    public String packageName = "";
}
