/*
 * Memory cache of decoded bitmaps keyed by URL, read and filled by Volley's ImageLoader; the least
 * recently used entries go first.
 */
package com.evledex.thinkmail.lib.helper.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley图片加载的内存缓存，按位图字节数计算大小
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts bytes, so maxSize is a byte budget; e.g. a 100×100 ARGB_8888 bitmap has 400 row
        // bytes and counts 40000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
