/*
 * Maps a url to a file name in one cache folder, created once in the constructor.
 */
package com.calrivan.aff.lazylist;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images are kept in the app's cache folder, one file per url hash.
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "LazyList");
        cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // The name is the decimal hashCode of the url, which may start with a minus sign.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
