/*
 * Orders CacheKeys by ascending timestamp so the priority queue's head is the least recently
 * accessed key.
 */
package com.apps.banner.image;

import java.io.Serializable;
import java.util.Comparator;

class TimestampComparator implements Serializable, Comparator<CacheKey> {
    final ImageCache cache;

    TimestampComparator(ImageCache cache) {
        this.cache = cache;
    }

    public int compare(CacheKey k1, CacheKey k2) {
        // Negative when k1 is older. For example, timestamps 1000 and 1500 give -500, putting k1
        // ahead of k2.
        return (int) (k1.getTimestamp() - k2.getTimestamp());
    }
}
