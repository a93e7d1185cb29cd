package detector;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;

import com.baidu.idl.facesdk.FaceTracker;

import java.util.ArrayList;
import java.util.HashMap;

import face.FaceConfig;
import face.FaceResult;
import face.FaceStatistics;
import face.FrameCallback;
import face.ResultCallback;
import facedata.DetectFrame;

/**
 * The quality-capture strategy that FaceManager.createDetector hands out. Each preview frame runs
 * through the SDK's tracker (app.face.FaceDetector); every frame's state goes to the callback with
 * a hint, and the capture ends with OK and the registration images once the tracker passes a face,
 * or with a timeout after FaceStatistics.maxWaitMs.
 */
public class FaceDetector implements FrameCallback {

    protected final Context context;
    private final app.face.FaceDetector engine;
    protected FaceConfig config;
    private ResultCallback callback;
    private Rect image;
    private long startTime;
    private boolean finished;

    public FaceDetector(Context context, FaceTracker tracker) {
        this.context = context;
        engine = new app.face.FaceDetector(tracker);
    }

    public void setConfig(FaceConfig config) {
        this.config = config;
    }

    @Override
    public void onStart() {
        engine.reset();
        startTime = SystemClock.elapsedRealtime();
        finished = false;
    }

    /** The strategy finds its own hints from each frame, so a hint code from outside changes nothing. */
    @Override
    public void onProgress(int code) {
    }

    /** The strategy tracks faces itself, so an outside report changes nothing. */
    @Override
    public void onFaceDetected(boolean detected) {
    }

    /** Keeps the frame size (image) and where results go; bounds is the on-screen face area. */
    @Override
    public void onResult(Rect bounds, Rect image, ResultCallback callback) {
        this.image = image;
        this.callback = callback;
    }

    @Override
    public void onFrame(byte[] data) {
        if (finished || callback == null || image == null) {
            return;
        }
        DetectFrame frame = engine.detect(data, image.width(), image.height());
        if (frame == null) {
            return;
        }
        // A status without a tracked face (the SDK left the last status in place) counts as no face.
        FaceResult status = frame.getFaces()[0] == null ? FaceResult.Detect_NoFace : frame.getStatus();
        FaceStatistics.setStateCount(status, FaceStatistics.getStateCount(status) + 1);
        if (status == FaceResult.OK) {
            ArrayList<String> images = stepPassed() ? engine.encodeFaceImages() : new ArrayList<>();
            if (!images.isEmpty()) {
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < images.size(); i++) {
                    map.put("image" + i, images.get(i));
                }
                finished = true;
                callback.onResult(FaceResult.OK, "采集成功", map);
                return;
            }
            // More steps, or the registration images, are still to come.
            status = FaceResult.Detect_DataNotReady;
        }
        if (SystemClock.elapsedRealtime() - startTime > timeoutMs()) {
            finished = true;
            callback.onResult(timeoutResult(), "采集超时", new HashMap<>());
        } else {
            callback.onResult(status, hint(status), null);
        }
    }

    /** Whether an OK frame finishes the capture; the liveness strategy asks for several. */
    protected boolean stepPassed() {
        return true;
    }

    protected long timeoutMs() {
        return FaceStatistics.maxWaitMs;
    }

    protected FaceResult timeoutResult() {
        return FaceResult.Error_DetectTimeout;
    }

    protected String hint(FaceResult status) {
        switch (status) {
            case Detect_NoFace:
            case Detect_FaceNotComplete:
                return "请把脸移入取景框内";
            case Detect_PitchOutOfUpMaxRange:
            case Detect_PitchOutOfDownMaxRange:
            case Detect_PitchOutOfLeftMaxRange:
            case Detect_PitchOutOfRightMaxRange:
                return "请正对手机";
            case Detect_PoorIllumintion:
                return "光线太暗，请到明亮处";
            case Detect_ImageBlured:
                return "请保持不动";
            case Detect_OccLeftEye:
            case Detect_OccRightEye:
            case Detect_OccNose:
            case Detect_OccMouth:
            case Detect_OccLeftContour:
            case Detect_OccRightContour:
            case Detect_OccChin:
                return "请勿遮挡面部";
            default:
                return "请保持正脸";
        }
    }
}
