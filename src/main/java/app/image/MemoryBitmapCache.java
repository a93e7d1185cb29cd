package app.image;

import android.graphics.Bitmap;

class MemoryBitmapCache {

    private androidx.collection.LruCache<String, Bitmap> lruCache;

    /**
     * The limit is an eighth of maxMemory, counted in the same bytes that sizeOf returns per entry. A bitmap of 100
     * rows at 400 bytes per row counts 40,000.
     */
    MemoryBitmapCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        lruCache = new androidx.collection.LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    Bitmap getBitmap(String token, String token1) {
        return lruCache.get(token + token1);
    }

    void putBitmap(String token, String token1, Bitmap bitmap) {
        lruCache.put(token + token1, bitmap);
    }
}
