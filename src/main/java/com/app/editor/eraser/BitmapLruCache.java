/*
 * Caches decoded history bitmaps by file name, with a budget counted in bytes instead of in
 * entries.
 */
package com.app.editor.eraser;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The history bitmaps by file name, sized by their byte count.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

    BitmapLruCache(EraserActivity activity, int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String fileName, Bitmap bitmap) {
        // The byte count makes maxBytes a bound on memory: a 1000x1000 ARGB_8888 bitmap counts
        // 4,000,000.
        return bitmap.getByteCount();
    }
}
