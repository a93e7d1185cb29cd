package app.image;

import android.graphics.Bitmap;

class MemoryBitmapCache {

    private h.e_2<String, Bitmap> lruCache;

    /**
     * The limit is maxMemory, counted in the same bytes that h returns per entry. A bitmap of 100
     * rows at 400 bytes per row counts 40,000.
     */
    MemoryBitmapCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        lruCache = new h.e_2<String, Bitmap>(maxMemory) {
            @Override
            protected int h(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    Bitmap getBitmap(String token, String token1) {
        return lruCache.d(token + token1);
    }

    void putBitmap(String token, String token1, Bitmap bitmap) {
        lruCache.e(token + token1, bitmap);
    }
}
