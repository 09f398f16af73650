/*
 * Front end to a lazily created 20-entry ImageCache. getCachedBitmap creates the cache on first
 * use and checks memory. loadBitmap tries disk, then network. getCachePath and loadBitmap use
 * imageCache directly, so getCachedBitmap must run first.
 */
package com.apps.banner.image;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader {
    private ImageCache imageCache;
    private Context context;

    public ImageLoader (Context context) {
        this.context = context;
    }

    public Bitmap getCachedBitmap (CacheKey cacheKey) {
        if (imageCache == null) {
            // Double-checked creation so concurrent first callers build a single cache.
            synchronized (this) {
                if (imageCache == null) {
                    imageCache = new ImageCache ( 20, context);
                }
            }
        }
        return imageCache.getFromMemory (cacheKey);
    }
   
    public  String getCachePath()
    {
    	return imageCache.cachePath;
    	
    }

    public Bitmap loadBitmap (CacheKey cacheKey) {
        Bitmap bitmap = imageCache.loadFromFile (cacheKey);
        
        if (bitmap == null) {
            bitmap = imageCache.loadFromNetwork (cacheKey);
            
        }
        return bitmap;
    }
}
