/*
 * Two-level bitmap cache. Memory holds soft references keyed by CacheKey, disk files under
 * cachePath hold image bytes, and network download is the last source. Each successful load or
 * memory hit passes through putBitmap. putBitmap caps tracked keys at maxSize by evicting the
 * smallest timestamp from accessQueue and the matching softCache entry. The cache directory is
 * external storage when it is mounted writable, otherwise the app's internal cache directory.
 */
package com.apps.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class ImageCache {
    /**
     * Upper bound on keys held in accessQueue. ImageLoader passes 20.
     */
    private int maxSize = 10;
    private ConcurrentHashMap<CacheKey, SoftReference<Bitmap>> softCache = null;
    private PriorityBlockingQueue<CacheKey> accessQueue = null;
    public String cachePath = "";
    /**
     * Static, so each new ImageCache overwrites it for all instances. Each instance keeps its own
     * copy in cachePath from construction time.
     */
    private static String cacheDir;
    public ImageCache(int cacheSize, Context context) {
        this.maxSize = cacheSize;
        this.softCache = new ConcurrentHashMap<CacheKey, SoftReference<Bitmap>>(cacheSize);
        this.accessQueue =
                new PriorityBlockingQueue<CacheKey>(cacheSize, new TimestampComparator
                        (this));
        cacheDir = Environment.getExternalStorageDirectory().getPath();
        if (!isExternalStorageAvailable()) {
            cacheDir = context.getCacheDir().getPath();
        }
        // Files are named from the URL's last path segment plus "_img" under this folder. Two URLs
        // ending in the same segment therefore map to one file.
        this.cachePath = cacheDir + "/imagecache/";
    }

    /**
     * Eviction runs before insertion, even when ckey is already cached and only needs refreshing.
     * For example, with maxSize 10 and 10 queued keys, the head (oldest access) is dropped from
     * both structures first.
     */
    private void putBitmap (CacheKey ckey, Bitmap bitmap) {

        if (accessQueue.size () >= maxSize) {
            CacheKey k = accessQueue.poll ();
            softCache.remove (k);
        }
        SoftReference<Bitmap> softReference;
        if (ckey != null) {
            // A new key is queued with the timestamp it already carries. An existing key is
            // instead moved back by restamping with the current time.
            if (softCache.containsKey (ckey) == false) {
                accessQueue.offer (ckey);
                softReference = new SoftReference<Bitmap> (bitmap);
                softCache.put (ckey, softReference);
            }
            else {
                // Finds the stored equal key, removes it, stamps the passed key with the current
                // time and reinserts it, so priority reflects the latest access.
                for (CacheKey ck : accessQueue) {
                    if (ck.equals (ckey)) {
                        accessQueue.remove (ck);
                        ckey.setTimestamp (System.currentTimeMillis ());
                        accessQueue.offer (ckey);
                    }
                }
            }
        }

    }


    /**
     * Reads the stream fully in 1 KB chunks into a byte array and closes both streams. Returns
     * null for a null stream, or when reading throws, since that exception is printed rather than
     * rethrown. Only close failures propagate as IOException.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        byte[] buffer = null;

        ByteArrayOutputStream outStream = null;

        try {
            if (inStream != null) {
                outStream = new ByteArrayOutputStream();
                int len = -1;
                byte[] b = new byte[1024];
                while ((len = inStream.read(b)) != -1) {
                    outStream.write(b, 0, len);
                }
                buffer = outStream.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }
        return buffer;
    }


    public Bitmap loadFromFile (CacheKey cacheKey) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            String url = cacheKey.getUrl ();
            url = url.substring (url.lastIndexOf ("/") + 1);
            File filePath = new File (cachePath + url + "_img");

            if (filePath.exists () == false) {
                return bitmap;
            }

            fis = new FileInputStream (filePath);
            byte[] buffer = readStream (fis);
            // A null buffer from readStream makes this line throw. The catch below handles it, so
            // the method returns null.
            bitmap = BitmapFactory.decodeByteArray (buffer, 0, buffer.length);
            if (bitmap != null) {
                putBitmap (cacheKey, bitmap);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace ();
        }
        catch (IOException e) {
            e.printStackTrace ();
        }

        catch (Exception e) {
            e.printStackTrace ();
        }
        finally {
            if (fis != null) {
                try {
                    fis.close ();
                }
                catch (IOException e) {
                    e.printStackTrace ();
                }
            }

        }
        return bitmap;
    }

    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only the writable mounted state counts. Read-only media reports a different state
        // string.
        if (state.equals(Environment.MEDIA_MOUNTED)
                && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        }
        return false;
    }


    /**
     * Downloads the URL with a 15-second connect timeout, decodes it and caches the bitmap in
     * memory only; nothing is written to disk. Any malformed URL, I/O or other exception yields
     * null without logging.
     */
    public Bitmap loadFromNetwork (CacheKey cacheKey) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL (cacheKey.getUrl ());
            // getContent makes its own request to test for content before the connection opened
            // below.
            if (url != null && url.getContent () != null) {
                URLConnection urlConnection = url.openConnection ();
                urlConnection.setConnectTimeout (15000);
                urlConnection.connect ();
                is = urlConnection.getInputStream ();
                byte[] buffer = readStream (is);
                bitmap = BitmapFactory.decodeByteArray (buffer, 0, buffer
                        .length);
                if (buffer != null && bitmap != null) {
                    putBitmap (cacheKey, bitmap);
                }
            }
            else {
                return bitmap;
            }
        }
        catch (MalformedURLException e) {
        }
        catch (IOException e) {
        }
        catch (Exception e) {
        }

        finally {
            try {
                if (is != null) {
                    is.close ();
                }
            }
            catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * A hit refreshes the key's access time through putBitmap. A reference the garbage collector
     * has cleared is removed from both structures and reported as a miss. An unknown key returns
     * null without touching either structure.
     */
    public Bitmap getFromMemory (CacheKey cacheKey) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> softReference = softCache.get (cacheKey);
        if (softReference != null) {
            bitmap = softReference.get ();
            if (bitmap != null) {
                putBitmap (cacheKey, bitmap);
            }
            else {
                softCache.remove (cacheKey);
                accessQueue.remove (cacheKey);
                return null;
            }
        }
        return bitmap;
    }
}
