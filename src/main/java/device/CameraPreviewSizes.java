/*
 * Chooses a camera preview size for a screen. Supported sizes are copied and sorted by area,
 * largest first, and any size below 640x480 or above 1280x720 pixels is dropped. Among the rest,
 * the size whose long-to-short side ratio is closest to the screen's, within 0.25, is returned.
 * When the camera lists no sizes or none qualifies, the camera's current preview size is returned
 * instead.
 */
package device;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CameraPreviewSizes {

    /**
     * Finds the proper preview size to use.
     */
    public static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {

        final double MAX_DIFF_THRESHOLD = 0.25;
        final int MIN_PREVIEW_PIXELS = 640 * 480;
        final int MAX_PREVIEW_PIXELS = 1280 * 720;

        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes == null) {
            Camera.Size defaultSize = parameters.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }

        // Sort by size, descending
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
        // Removals happen on this copy, so the list returned by getSupportedPreviewSizes is left
        // as it was.
        Collections.sort(supportedPreviewSizes, CameraPreviewSizes::compareSizesByArea);

        double screenAspectRatio;
        // The ratio is always the long side over the short side, so portrait and landscape screens
        // compare alike: 1080x1920 gives about 1.778.
        if (screenResolution.x > screenResolution.y) {
            screenAspectRatio = screenResolution.x / (double) screenResolution.y;
        } else {
            screenAspectRatio = screenResolution.y / (double) screenResolution.x;
        }

        Camera.Size bestSize = null;
        double diff = -1.0;
        for (Iterator<Camera.Size> it = supportedPreviewSizes.iterator(); it.hasNext();) {
            Camera.Size size = it.next();
            int realWidth = size.width;
            int realHeight = size.height;

            // Drop sizes that are too small or too large
            int pixels = realWidth * realHeight;
            if (pixels < MIN_PREVIEW_PIXELS || pixels > MAX_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }

            double newAspectRatio = realWidth > realHeight ?
                    realWidth / (double) realHeight : realHeight / (double) realWidth;


            double newDiff = Math.abs(newAspectRatio - screenAspectRatio);

            // Because the test is >=, a later and smaller size with an equal difference replaces
            // an earlier one. On a 1920x1080 screen, 1280x720 and 960x540 both differ by 0, so
            // 960x540 wins. A 4:3 size such as 800x600 differs by about 0.444 and is skipped.
            if ((diff == -1.0 && newDiff <= MAX_DIFF_THRESHOLD) ||
                    (diff >= newDiff && newDiff <= MAX_DIFF_THRESHOLD)) {
                diff = newDiff;
                bestSize = size;
            }
        }

        if (bestSize != null) {
            return new Point(bestSize.width, bestSize.height);
        }

        Camera.Size defaultSize = parameters.getPreviewSize();
        return new Point(defaultSize.width, defaultSize.height);
    }

    /**
     * Used to sort {@link Camera.Size} instances by area.
     */
    private static int compareSizesByArea(Camera.Size a, Camera.Size b) {
        int aPixels = a.height * a.width;
        int bPixels = b.height * b.width;
        // A negative result puts a before b, so the larger area comes first.
        if (bPixels < aPixels) {
            return -1;
        }
        if (bPixels > aPixels){
            return 1;
        }
        return 0;
    }

}
