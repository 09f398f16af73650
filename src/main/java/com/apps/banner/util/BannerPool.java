/*
 * A mutable wrapper around an item array. selectItems returns a new pool and leaves this one
 * unchanged, while shuffle and resize replace or reorder this pool's own array in place.
 */
package com.apps.banner.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The ads that a banner is built from.
 */
public class BannerPool {
    public BannerItem[] items;

    public BannerPool(BannerItem[] items) {
        this.items = items;
    }

    /**
     * Up to max items, in order, whose app the package manager does not know as installed.
     */
    public BannerPool selectItems(int max, Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<BannerItem> selected = new ArrayList<BannerItem>();
        for (BannerItem item : items) {
            // The size is checked before each item, so at most max items are taken; max 0 gives an
            // empty pool.
            if (selected.size() >= max) {
                break;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so only the catch branch keeps an item.
                packageManager.getPackageInfo(item.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                selected.add(item);
            }
        }
        return new BannerPool(selected.toArray(new BannerItem[0]));
    }

    public void shuffle() {
        // The list writes through to the array.
        Collections.shuffle(Arrays.asList(items));
    }

    /**
     * Makes items exactly size long: extra items are dropped, and a shorter array is repeated
     * from its start. items must not be empty.
     */
    public void resize(int size) {
        BannerItem[] resized = new BannerItem[size];
        for (int i = 0; i < size; i++) {
            // For example, items A, B with size 5 give A, B, A, B, A. Size 0 gives an empty array.
            // An empty items array with a positive size throws ArithmeticException from the modulo
            // by zero.
            resized[i] = items[i % items.length];
        }
        items = resized;
    }
}
