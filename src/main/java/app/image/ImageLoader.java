/*
 * Looks up a bitmap by the key pair token, token1 in three tiers: the in-memory LRU cache, then
 * the database, then the network through ImageFetcher, which writes the result back to both
 * stores. display runs the whole chain on a new thread and hands the result to the view through a
 * Handler message with what set to 1. displayCached does the two cache lookups on the caller's
 * thread. On a miss, it leaves the fetch and the view update to ImageFetcher's asynchronous
 * request. Both methods fall back to defaultBitmap when an exception is caught.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImageLoader {

    /**
     * volatile is needed for the double-checked locking in getInstance; without it, another thread
     * could see the reference before the constructor has set the fields.
     */
    private static volatile ImageLoader instance;
    private final MemoryBitmapCache memoryCache;
    private final ImageFetcher fetcher;

    /**
     * The constructor is public, so loaders besides the singleton can exist, each with its own
     * memory cache.
     */
    public ImageLoader() {
        ImageDbStore diskStore = new ImageDbStore();
        memoryCache = new MemoryBitmapCache();
        fetcher = new ImageFetcher(diskStore, memoryCache);
    }

    /**
     * The first check skips locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each creating an instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Runs off the UI thread; every path, the catch included, ends by sending a message with what
     * 1 that carries a bitmap for the Handler.
     */
    private void loadAndDeliver(final String token,
                                final String token1,
                                Handler handler,
                                Context context,
                                ImageView imageView,
                                String imageUrl,
                                Bitmap defaultBitmap) {
        try {
            Bitmap bitmap = memoryCache.getBitmap(token, token1);
            if (bitmap != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = bitmap;
                handler.sendMessage(message);
                return;
            }
            // A database hit is not copied into the memory cache, so the next call for this key
            // queries the database again.
            bitmap = ImageDbStore.queryBitmap(context, new String[]{token, token1});
            if (bitmap != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = bitmap;
                handler.sendMessage(message);
                return;
            }
            // downloadBitmap blocks on network I/O, which is why this chain runs on a worker
            // thread rather than the main thread.
            Bitmap newBitmap = fetcher.downloadBitmap(context, imageView, token, token1, imageUrl, defaultBitmap);
            Message message = new Message();
            message.what = 1;
            if (newBitmap != null) {
                message.obj = newBitmap;
            } else {
                message.obj = defaultBitmap;
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 1;
            message.obj = defaultBitmap;
            handler.sendMessage(message);
        }
    }

    public void display(final Context context,
                        final ImageView imageView,
                        final String token,
                        final String token1,
                        final String imageUrl,
                        final Bitmap defaultBitmap) {
        // The no-argument Handler binds to the Looper of the thread that calls display, so that
        // thread needs a Looper, normally the UI thread, for handleMessage to touch the view.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 1) {
                    Bitmap bitmap = (Bitmap) message.obj;
                    // When imageUrl is null the lookup still runs, but the view is left unchanged
                    // even if a cached bitmap was found.
                    if (imageView != null && imageUrl != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        };

        // Each call starts a new, unpooled thread, so two calls for the same key can both miss the
        // caches and both download.
        Runnable task = () -> loadAndDeliver(token, token1, handler, context, imageView, imageUrl, defaultBitmap);

        new Thread(task).start();
    }

    /**
     * Lookups and setImageBitmap run on the caller's thread, so this must be called on the view's
     * thread; the database query then runs there too.
     */
    public void displayCached(final Context context,
                              final ImageView imageView,
                              final String token,
                              final String token1,
                              Bitmap defaultBitmap) {
        try {
            Bitmap bitmap = memoryCache.getBitmap(token, token1);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
            bitmap = ImageDbStore.queryBitmap(context, new String[]{token, token1});
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }

            // On a miss this returns at once, and the view keeps its current image until the
            // callback posts a result.
            fetcher.fetchFromServer(context, imageView, token, token1, defaultBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown before the request is queued reach this block; later failures
            // are handled in ImageFetcher's callback.
            imageView.setImageBitmap(defaultBitmap);
        }
    }

}
