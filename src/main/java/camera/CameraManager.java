package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

import config.ScanConfig;
import device.CameraPreviewSizes;

/**
 * The QR scanner's camera: opens the back camera through android.hardware.Camera, shows its
 * preview, hands single preview frames to the decoder, switches the torch, and knows the framing
 * rectangle, centred on the screen, both on screen and in preview pixels.
 */
public final class CameraManager {

    private final Point screenResolution;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context, ScanConfig config) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    private boolean isPortrait() {
        return screenResolution.x < screenResolution.y;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the camera, if not yet open, and sets its preview size and orientation for this screen. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No back-facing camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        cameraResolution = CameraPreviewSizes.findBestPreviewSize(parameters, screenResolution);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(isPortrait() ? 90 : 0);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message what, with obj the NV21 bytes and
     * arg1/arg2 the frame's width and height.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            final Point size = cameraResolution;
            camera.setOneShotPreviewCallback((data, theCamera) ->
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget());
        }
    }

    /** The square to hold the code in, in screen pixels: 3/5 of the shorter side, centred. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            int size = Math.min(screenResolution.x, screenResolution.y) * 3 / 5;
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The framing rectangle in preview pixels; null until the camera is open. A portrait screen
     * shows the sensor's landscape frame turned by 90 degrees, so the axes swap.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null && cameraResolution != null) {
            Rect rect = getFramingRect();
            if (isPortrait()) {
                framingRectInPreview = new Rect(
                        rect.top * cameraResolution.x / screenResolution.y,
                        rect.left * cameraResolution.y / screenResolution.x,
                        rect.bottom * cameraResolution.x / screenResolution.y,
                        rect.right * cameraResolution.y / screenResolution.x);
            } else {
                framingRectInPreview = new Rect(
                        rect.left * cameraResolution.x / screenResolution.x,
                        rect.top * cameraResolution.y / screenResolution.y,
                        rect.right * cameraResolution.x / screenResolution.x,
                        rect.bottom * cameraResolution.y / screenResolution.y);
            }
        }
        return framingRectInPreview;
    }

    /** The luminance of a preview frame inside the framing rectangle, or of the whole frame when that does not fit. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null || rect.right > width || rect.bottom > height) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /** Turns the torch on or off and tells the handler: 8 when it is now on, 9 when off. */
    public synchronized void switchFlashLight(Handler handler) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        if (handler != null) {
            handler.sendEmptyMessage(on ? 9 : 8);
        }
    }
}
