/*
 * DisplayImage records the latest url for each ImageView and answers from memory at once when it
 * can. Otherwise it queues a task on a shared pool that reads the file cache or downloads, stores
 * the bitmap in memory and posts it to the UI thread. The imageViews map is the shared state that
 * decides whether a result is still wanted.
 */
package com.calrivan.aff.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.calrivan.aff.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images off the UI thread through a memory cache and a file cache. A placeholder is shown
 * until the bitmap arrives; a view reused for another url in the meantime is left alone.
 */
public class ImageLoader {
    /**
     * Static, so all loaders share five worker threads; daemon threads do not keep the process
     * alive.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }
    });
    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    /**
     * Weak keys let discarded views drop out; synchronized because pool threads read it while the
     * UI thread writes.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final int stub_id = R.drawable.ic_default;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
        // Recorded before anything else, so both reuse checks below compare against this url.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(stub_id);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Skips the work if the view was rebound to another url before the task started.
                if (imageViewReused(url, imageView))
                    return;
                final Bitmap bmp = getBitmap(url);
                memoryCache.put(url, bmp);
                // Views may only be changed on the UI thread, hence the post through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view may have been rebound during the
                        // download.
                        if (imageViewReused(url, imageView))
                            return;
                        if (bmp != null)
                            imageView.setImageBitmap(bmp);
                    }
                });
            }
        });
    }

    private boolean imageViewReused(String url, ImageView imageView) {
        String tag = imageViews.get(imageView);
        return tag == null || !tag.equals(url);
    }

    /**
     * Synchronous: from the file cache, or downloaded into it. Returns null on failure.
     */
    public Bitmap getBitmap(String url) {
        try {
            File f = fileCache.getFile(url);
            if (f.exists()) {
                // A cached file that fails to decode falls through to a fresh download, which
                // overwrites the same file.
                Bitmap b = BitmapFactory.decodeFile(f.getPath());
                if (b != null)
                    return b;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            try {
                Utils.CopyStream(is, os);
            } catch (IOException e) {
                // A partly written file is not kept in the cache.
                f.delete();
                throw e;
            }
            os.close();
            is.close();
            conn.disconnect();
            // Decoding from the saved file keeps the shown bitmap and the cached copy the same.
            return BitmapFactory.decodeFile(f.getPath());
        } catch (Throwable ex) {
            ex.printStackTrace();
            // An OutOfMemoryError empties the memory cache to free room for later loads.
            if (ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }
}
