package app.util;

import android.content.Context;

import java.io.File;

/**
 * The "clear cache" action.
 */
public class CacheUtil {

    /** Deletes the contents of the app's internal and external cache directories. */
    public static void clear(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteContents(child);
            child.delete();
        }
    }
}
