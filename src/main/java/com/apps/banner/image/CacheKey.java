/*
 * Identifies a cached image by URL and carries a last-access timestamp used for eviction order.
 * Equality and hash use only the URL, so keys with the same URL but different times match in maps
 * and queues.
 */
package com.apps.banner.image;

public class CacheKey {
    private String url = "";
    private long timestamp = 0;

    public CacheKey (String url, long timestamp) {
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getUrl () {
        return url;
    }


    /**
     * Changing the timestamp of a key already inside a priority queue does not reorder it.
     * ImageCache therefore removes the stored key first, then stamps and reinserts.
     */
    public void setTimestamp (long time) {
        timestamp = time;
    }

    public long getTimestamp () {
        return timestamp;
    }

    public boolean equals (Object o) {
        if (o != null) {
            if (this == o)
                return true;
            else if (getClass () == o.getClass ()) {
                if (o instanceof CacheKey) {
                    CacheKey other = (CacheKey) o;
                    if (url.equals (other.getUrl ())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int hashCode () {
        return url.hashCode ();
    }

}
