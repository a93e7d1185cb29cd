package app.file;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a folder under external storage.
 */
public class FileDownloadUtil {

    private static final int DOWNLOADED = 0;
    private static final int EXISTS = 1;
    private static final int FAILED = 2;

    private int result;

    /**
     * Stores url as external/dir/fileName and returns DOWNLOADED, EXISTS (kept as it is) or FAILED.
     * The transfer runs on its own thread, but this waits for its end: a UI-thread caller is blocked
     * for the whole transfer.
     */
    public int downloadFile(String dir, String fileName, String url) {
        File target = new File(Environment.getExternalStorageDirectory(), dir + fileName);
        if (target.exists()) return EXISTS;
        Thread worker = new Thread(() -> result = download(url, target));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return FAILED;
        }
        return result;
    }

    private static int download(String url, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return FAILED;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) return FAILED;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return DOWNLOADED;
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            return FAILED;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
