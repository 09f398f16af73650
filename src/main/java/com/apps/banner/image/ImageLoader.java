package com.apps.banner.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Wraps ImageCache, checking file storage before the network.
 */
public class ImageLoader {
    private ImageCache memoryCache;
    private Context context;

    public ImageLoader (Context context) {
        this.context = context;
    }

    /**
     * The 20-entry cache is created on the first call here. getCachePath and loadBitmap depend on
     * that call having happened.
     */
    public Bitmap getCachedBitmap (CacheKey cacheKey) {
        if (memoryCache == null) {
            synchronized (this) {
                if (memoryCache == null) {
                    memoryCache = new ImageCache ( 20, context);
                }
            }
        }
        return memoryCache.getFromMemory (cacheKey);
    }
   
    public  String getCachePath()
    {
    	return memoryCache.cachePath;
    	
    }

    /**
     * Tries the file copy first and then the network. Only the memory cache is filled.
     */
    public Bitmap loadBitmap (CacheKey cacheKey) {
        Bitmap bitmap = memoryCache.loadFromFile (cacheKey);
        
        if (bitmap == null) {
            bitmap = memoryCache.loadFromNetwork (cacheKey);
            
        }
        return bitmap;
    }
}
