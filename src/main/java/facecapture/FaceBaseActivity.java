/*
 * Starts the capture on each resume and cancels it on each pause. onResume opens the camera,
 * builds a fresh strategy and arms the overall timer. Whichever runs second of openCamera and
 * surfaceCreated starts the preview, which surfaceReady makes possible. Each preview frame goes to
 * the current strategy. The strategy's callbacks and the timer both report through deliver, which
 * the finished flag closes after the first outcome.
 */
package facecapture;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import device.CameraPreviewSizes;
import face.DetectionListener;
import face.FaceManager;
import face.FaceResult;
import face.FaceStatistics;
import face.FrameCallback;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

/**
 * The face-capture screen the face activities build on. It shows the front camera's preview (the
 * first camera when there is no front one), hands each frame to the strategy FaceManager creates,
 * shows the strategy's hints, and reports each state and the outcome through onCaptureCompleted:
 * OK with the captured images, a strategy's timeout, or Error_Timeout when nothing finished within
 * FaceStatistics.maxDurationMs. Call FaceManager.init before starting it.
 */
public class FaceBaseActivity extends BaseAct implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** True once a capture completed with FaceResult.OK. */
    protected boolean captureCompleted;

    /**
     * Posts to the main looper, so the Error_Timeout outcome arrives on the UI thread; going
     * through deliver, it is dropped once the strategy has already finished.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> deliver(FaceResult.Error_Timeout, "采集超时", new HashMap<>());
    private SurfaceView surfaceView;
    private TextView tipView;
    private Camera camera;
    private FrameCallback detector;
    private DetectionListener verifier;
    /**
     * Lets openCamera and surfaceCreated each start the preview only when the other half is
     * already in place.
     */
    private boolean surfaceReady;
    /**
     * Set by the first outcome; from then on deliver, onPreviewFrame and onResume all do nothing.
     */
    private boolean finished;

    /** Whether the capture asks for liveness actions (FaceManager.createVerifier) instead of a plain capture. */
    protected boolean verifiesLiveness() {
        return false;
    }

    /**
     * Receives each state with its hint and the final outcome. Subclasses call super first; it
     * sets captureCompleted and, for an outcome, stops the capture.
     */
    public void onCaptureCompleted(FaceResult result, String msg, HashMap<String, String> images) {
        // Set on every call, but deliver forwards nothing after an outcome, so once OK arrives
        // this way it stays true.
        captureCompleted = result == FaceResult.OK;
        // Only these four results end the capture; every other FaceResult is a per-frame state
        // that only updates the hint below.
        if (result == FaceResult.OK || result == FaceResult.Error_Timeout
                || result == FaceResult.Error_DetectTimeout || result == FaceResult.Error_LivenessTimeout) {
            finished = true;
            timeoutHandler.removeCallbacks(timeout);
            closeCamera();
        }
        tipView.setText(msg);
    }

    /** Hands a result on once; nothing arrives after the outcome. */
    private void deliver(FaceResult result, String msg, HashMap<String, String> images) {
        // The strategy and the timer both report here, so whichever outcome comes first wins and
        // the later one is ignored.
        if (!finished) {
            onCaptureCompleted(result, msg, images);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipView = new TextView(this);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundColor(0x99000000);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(18);
        tipView.setPadding(0, 48, 0, 48);
        root.addView(tipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an outcome, coming back to the screen neither reopens the camera nor re-arms the
        // timer.
        if (!finished) {
            openCamera();
            // onPause removes the timer, so each resume grants a full maxDurationMs again.
            timeoutHandler.postDelayed(timeout, FaceStatistics.maxDurationMs);
        }
    }

    @Override
    protected void onPause() {
        // Cancels the timer and releases the camera while the screen is hidden, so no timeout or
        // frame arrives in the background.
        timeoutHandler.removeCallbacks(timeout);
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // Defaults to camera 0; the loop keeps the index of the last front-facing camera it finds.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Point size = CameraPreviewSizes.findBestPreviewSize(parameters,
                    new Point(metrics.widthPixels, metrics.heightPixels));
            parameters.setPreviewSize(size.x, size.y);
            camera.setParameters(parameters);
            // A fixed 90-degree turn, so the preview is laid out for portrait.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // The frame size in preview pixels; the strategies read its width and height to
            // interpret each NV21 frame.
            Rect image = new Rect(0, 0, size.x, size.y);
            Rect bounds = new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            // Each open creates and starts a new strategy, so its own timer and progress restart
            // as well.
            if (verifiesLiveness()) {
                verifier = FaceManager.getInstance().createVerifier();
                verifier.onStart();
                verifier.onDetect(FaceManager.getInstance().getConfig().pickActions(), bounds, image, this::deliver);
            } else {
                detector = FaceManager.getInstance().createDetector();
                detector.onStart();
                detector.onResult(bounds, image, this::deliver);
            }
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (surfaceReady) {
                startPreview(surfaceView.getHolder());
            }
        } catch (RuntimeException e) {
            // A failure such as Camera.open throwing releases the camera and shows a message. The
            // overall timer posted by onResume still runs, so Error_Timeout eventually ends the
            // capture.
            e.printStackTrace();
            closeCamera();
            tipView.setText(R.string.zxing_msg_camera_framework_bug);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // The preview is then not started and no frames arrive; only the overall timer will
            // end the capture.
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clears the callback first so that no further frame reaches a strategy once the
            // camera is stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (finished) {
            return;
        }
        // The verifier takes precedence when both fields are set.
        if (verifier != null) {
            verifier.onFrame(data);
        } else if (detector != null) {
            detector.onFrame(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is left running here; the flag only stops a later openCamera from using the
        // destroyed surface.
        surfaceReady = false;
    }
}
