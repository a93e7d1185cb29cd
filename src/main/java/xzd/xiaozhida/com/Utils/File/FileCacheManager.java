package xzd.xiaozhida.com.Utils.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Thumbnail cache for local image files. Loads are decoded off the UI thread and reported on it.
 * Views count their references to a path with retain/release; when the last one goes, the
 * pending load is cancelled and the bitmap leaves the cache.
 */
public class FileCacheManager {

    /** Gets a decoded bitmap (null when the file cannot be decoded) with the load's args. */
    public interface Callback {
        void onLoaded(Bitmap bitmap, String path, Object... args);
    }

    /** Longest side of a thumbnail when no size is asked for. */
    private static final int THUMBNAIL_SIZE = 256;

    private static final FileCacheManager INSTANCE = new FileCacheManager();

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private final Map<String, Integer> references = new HashMap<>();
    private final Map<String, Future<?>> pending = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FileCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cached bitmap of path, or null; on null the file is decoded in the background (to fit
     * width × height, or a thumbnail when both are 0), cached, and handed to callback.
     */
    public synchronized Bitmap loadBitmap(String path, int width, int height, Callback callback, Object... args) {
        Bitmap cached = cache.get(path);
        if (cached != null) return cached;
        Future<?>[] self = new Future<?>[1];
        self[0] = executor.submit(() -> {
            Bitmap bitmap = decode(path, width, height);
            synchronized (this) {
                if (self[0] != null && self[0].isCancelled()) return;
                if (pending.get(path) == self[0]) pending.remove(path);
                if (bitmap != null) cache.put(path, bitmap);
            }
            mainHandler.post(() -> callback.onLoaded(bitmap, path, args));
        });
        pending.put(path, self[0]);
        return null;
    }

    /** One more view shows path. */
    public synchronized void retain(String path) {
        Integer count = references.get(path);
        references.put(path, count == null ? 1 : count + 1);
    }

    /** One view less shows path; at none its load is cancelled and its bitmap dropped. */
    public synchronized void release(String path) {
        Integer count = references.get(path);
        if (count != null && count > 1) {
            references.put(path, count - 1);
            return;
        }
        references.remove(path);
        Future<?> load = pending.remove(path);
        if (load != null) load.cancel(true);
        cache.remove(path);
    }

    /** Cancels every load and empties the cache. */
    public synchronized void clear() {
        for (Future<?> load : pending.values()) load.cancel(true);
        pending.clear();
        references.clear();
        cache.evictAll();
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int maxWidth = width > 0 ? width : THUMBNAIL_SIZE;
        int maxHeight = height > 0 ? height : THUMBNAIL_SIZE;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
