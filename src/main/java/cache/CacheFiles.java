package cache;

import android.os.Environment;

import app.util.Md5Util;

/**
 * Local names for downloaded attachments. The downloader and the readers use the same directory
 * and the same name for one URL.
 */
public class CacheFiles {

    /** The directory that downloaded attachments are stored in. */
    public static String getCacheDirPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** A stable file name for a remote path: the MD5 of the URL plus the URL's file extension. */
    public static String getFileName(String url) {
        String last = url.substring(url.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String extension = dot >= 0 && last.length() - dot <= 5 ? last.substring(dot) : "";
        return Md5Util.md5(url) + extension;
    }
}
