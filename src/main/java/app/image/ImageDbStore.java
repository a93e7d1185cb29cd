/*
 * Reads and writes image bytes through DatabaseManager in the xzdImage table, keyed by the
 * schoolId and attachmentId columns; ImageLoader queries it and ImageFetcher saves fetched or
 * fallback bytes into it.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import app.database.DatabaseManager;

public class ImageDbStore {

    public static Bitmap queryBitmap(Context context, String[] values) {
        return DatabaseManager.getInstance(context).queryImage(
                "xzdImage",
                new String[]{"schoolId", "attachmentId"},
                values
        );
    }

    public void saveBitmap(Context context, String[] keys, byte[] bytes) {
        DatabaseManager.getInstance(context).upsertImage(
                "xzdImage",
                new String[]{"schoolId", "attachmentId"},
                keys,
                bytes
        );
    }
}
