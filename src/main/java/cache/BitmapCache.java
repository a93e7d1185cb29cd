/*
 * Declares a string-keyed bitmap cache that can list its keys and load a bitmap by file name.
 */
package cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    Bitmap getBitmap(String key);
    boolean putBitmap(String key, Bitmap bitmap);
    Collection<String> keys();
    Bitmap loadBitmap(String fileName);
}
