package decode;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import xzd.xiaozhida.com.View.zxing.CaptureActivity;

/**
 * The scanner's decoding thread. Its handler takes preview frames (what 1: obj the NV21 bytes,
 * arg1/arg2 the size), decodes them with ZXing's MultiFormatReader and posts what 3 (obj the
 * Result) or 2 (nothing found) to the activity's handler; what 5 ends the thread.
 */
public final class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Handler handler;

    public DecodeThread(CaptureActivity activity, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        reader.setHints(hints);
    }

    /** The thread's handler, waiting until the thread has started its looper. */
    public synchronized Handler getHandler() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // keep waiting
            }
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            handler = new Handler(Looper.myLooper(), this::handleMessage);
            notifyAll();
        }
        Looper.loop();
    }

    private boolean handleMessage(Message message) {
        if (message.what == 1) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == 5) {
            Looper.myLooper().quit();
        }
        return true;
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            LuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | RuntimeException e) {
            // nothing found in this frame
        } finally {
            reader.reset();
        }
        Handler target = activity.getHandler();
        if (target != null) {
            Message.obtain(target, result != null ? 3 : 2, result).sendToTarget();
        }
    }

    /**
     * Decodes the code in a picture, such as one chosen from the album; null when the picture
     * can't be read or holds no code. Large pictures are read at a reduced size.
     */
    public static Result decodeImage(ContentResolver resolver, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (IOException | ReaderException | RuntimeException e) {
            return null;
        }
    }
}
