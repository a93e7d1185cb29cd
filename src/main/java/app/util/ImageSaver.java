/*
 * Stores what an ImageView currently shows as a new image in the shared MediaStore, titled IMG_
 * plus the current time in milliseconds.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Saves the picture an ImageView shows to the device's public pictures.
 */
public class ImageSaver {

    /** True when the shown picture was stored; false when there is none or storing failed. */
    public static boolean save(ImageView imageView) {
        // A null view, no drawable, or a drawable without a positive intrinsic size returns false
        // before any bitmap is made.
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        Bitmap bitmap;
        // A bitmap-backed drawable is stored as it is; any other drawable is first drawn onto a
        // new ARGB bitmap of its intrinsic size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        try {
            String name = "IMG_" + System.currentTimeMillis();
            // insertImage returns null when the insert fails, which gives false; exceptions are
            // logged and also give false.
            return MediaStore.Images.Media.insertImage(imageView.getContext().getContentResolver(), bitmap, name, name) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
