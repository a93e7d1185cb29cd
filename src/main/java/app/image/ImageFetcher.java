/*
 * Fetches an image in one of two ways, then stores the result in both the shared MemoryBitmapCache
 * and ImageDbStore under the key pair token, token1. downloadBitmap reads a URL on the caller's
 * thread and returns the bitmap. fetchFromServer queues a signed attachment_download request on
 * ScalarApiClient and returns at once; its callback sets the ImageView by posting BitmapSetter to
 * the view. When a download fails, the default bitmap is cached and saved in place of the image,
 * so later lookups under that key find the default.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import app.util.ApiRequests;

import app.http.ScalarApiClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ImageFetcher {

    /**
     * These are the same store instances ImageLoader reads from, so a write here becomes a cache
     * hit for later display calls with the same key.
     */
    private ImageDbStore diskStore;
    private MemoryBitmapCache memoryCache;

    ImageFetcher(ImageDbStore diskStore, MemoryBitmapCache memoryCache) {
        this.diskStore = diskStore;
        this.memoryCache = memoryCache;
    }

    /**
     * Returns defaultBitmap unchanged when imageUrl is null, and neither store is touched;
     * otherwise it returns the decoded image, or defaultBitmap after an IOException.
     */
    Bitmap downloadBitmap(Context context, ImageView imageView, String token, String token1, String imageUrl, Bitmap defaultBitmap) {
        Bitmap newBitmap = defaultBitmap;
        if (imageUrl != null) {
            InputStream in = null;
            try {
                URL url = new URL(imageUrl);
                in = new BufferedInputStream(url.openStream(), 2048);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory before decoding, so the same bytes can be
                // both decoded and saved to the database.
                BufferedOutputStream out2 = new BufferedOutputStream(out, 2048);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 only at end of stream; len can be smaller than the buffer, so
                // only the first len bytes of each read are written.
                while ((len = in.read(buf)) != -1) {
                    out2.write(buf, 0, len);
                }
                // flush moves the last partial block out of the BufferedOutputStream into out;
                // without it, toByteArray could miss the tail of the image.
                out2.flush();
                byte[] bytes = out.toByteArray();
                newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                memoryCache.putBitmap(token, token1, newBitmap);
                // The database gets the original encoded bytes as downloaded, not a re-encoded
                // bitmap.
                diskStore.saveBitmap(context, new String[]{token, token1}, bytes);
            } catch (IOException e) {
                e.printStackTrace();
                // On a connection or read failure the default is cached under the same key, so the
                // next load hits the memory cache instead of downloading again.
                memoryCache.putBitmap(token, token1, defaultBitmap);
                // The database copy is the default's raw pixel data, getByteCount bytes long; for
                // example, a 10x10 ARGB_8888 bitmap at 4 bytes per pixel gives 400 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(defaultBitmap.getByteCount());
                defaultBitmap.copyPixelsToBuffer(buffer);
                byte[] bytes = buffer.array();
                diskStore.saveBitmap(context, new String[]{token, token1}, bytes);
            } finally {
                // Only the input stream is closed; the byte-array stream holds no system resource,
                // so leaving it open loses nothing.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return newBitmap;
    }

    /**
     * Only token1 is sent to the server, as attachment_id; token is used only as part of the cache
     * and database key.
     */
    void fetchFromServer(Context context,
                         ImageView imageView,
                         String token,
                         String token1,
                         Bitmap defaultBitmap) {
        JSONObject cmd = ApiRequests.buildCmdRequest("attachment_download");
        JSONObject common = ApiRequests.buildJsonPairs(
                "attachment_id", token1
        );
        // The same dateTime string is passed to buildSignedBodyAt and also sent as the second
        // part, so both come from this one call.
        String dateTime = ApiRequests.currentDateTime();
        String authorization = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.addCondition(cmd, common));
        // All three parts go as text/plain bodies: the request JSON, rebuilt with addCondition
        // from the same cmd and common, then the timestamp, then the authorization value.
        ScalarApiClient.getInstance().getApi().uploadFile(
                RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(cmd, common).toString()),
                RequestBody.create(MediaType.parse("text/plain"), dateTime),
                RequestBody.create(MediaType.parse("text/plain"), authorization)
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only status 200 counts as success; any other code, other 2xx codes included,
                    // takes the default path.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // A null body throws here, and the exception falls to the catch block
                        // below, which shows and stores the default.
                        byte[] bytes = response.body().bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // post puts the view update on the view's message queue; the view is
                        // updated before the bitmap is stored.
                        imageView.post(new BitmapSetter(bitmap, imageView));
                        memoryCache.putBitmap(token, token1, bitmap);
                        diskStore.saveBitmap(context, new String[]{token, token1}, bytes);
                    } else {
                        imageView.post(new BitmapSetter(defaultBitmap, imageView));
                        memoryCache.putBitmap(token, token1, defaultBitmap);
                        ByteBuffer buffer = ByteBuffer.allocate(defaultBitmap.getByteCount());
                        defaultBitmap.copyPixelsToBuffer(buffer);
                        byte[] bytes2 = buffer.array();
                        diskStore.saveBitmap(context, new String[]{token, token1}, bytes2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imageView.post(new BitmapSetter(defaultBitmap, imageView));
                    memoryCache.putBitmap(token, token1, defaultBitmap);
                    ByteBuffer buffer = ByteBuffer.allocate(defaultBitmap.getByteCount());
                    defaultBitmap.copyPixelsToBuffer(buffer);
                    byte[] bytes = buffer.array();
                    diskStore.saveBitmap(context, new String[]{token, token1}, bytes);
                }
            }

            // Reached with no response at all; handled the same way as a non-200 reply.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                imageView.post(new BitmapSetter(defaultBitmap, imageView));
                memoryCache.putBitmap(token, token1, defaultBitmap);
                ByteBuffer buffer = ByteBuffer.allocate(defaultBitmap.getByteCount());
                defaultBitmap.copyPixelsToBuffer(buffer);
                byte[] bytes = buffer.array();
                diskStore.saveBitmap(context, new String[]{token, token1}, bytes);
            }
        });
    }

    /**
     * Small Runnable that carries a bitmap into ImageView.post; it holds both references until run
     * executes.
     */
    static class BitmapSetter implements Runnable {

        private Bitmap bitmap;
        private ImageView imageView;

        public BitmapSetter(Bitmap bitmap, ImageView imageView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            imageView.setImageBitmap(bitmap);
        }
    }
}
