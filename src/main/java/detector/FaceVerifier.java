package detector;

import android.content.Context;
import android.graphics.Rect;

import com.baidu.idl.facesdk.FaceTracker;

import java.util.List;

import face.ActionCallback;
import face.DetectionListener;
import face.FaceAction;
import face.FaceResult;
import face.FaceStatistics;

/**
 * The liveness strategy that FaceManager.createVerifier hands out. The first frame the SDK's
 * tracker passes finds the face; from then on it asks for the given actions one at a time, and
 * each further passed frame (the tracker judges liveness, FaceConfig.verifyLive) counts the asked
 * action as done. The capture ends with OK after the last action, or with Error_LivenessTimeout
 * after FaceStatistics.maxDurationMs.
 */
public class FaceVerifier extends FaceDetector implements DetectionListener {

    private List<FaceAction> actions;
    private int passed;

    public FaceVerifier(Context context, FaceTracker tracker) {
        super(context, tracker);
    }

    @Override
    public void onDetect(List<FaceAction> actions, Rect bounds, Rect image, ActionCallback callback) {
        this.actions = actions;
        passed = 0;
        onResult(bounds, image, callback::onResult);
    }

    @Override
    protected boolean stepPassed() {
        passed++;
        return actions == null || passed > actions.size();
    }

    @Override
    protected long timeoutMs() {
        return FaceStatistics.maxDurationMs;
    }

    @Override
    protected FaceResult timeoutResult() {
        return FaceResult.Error_LivenessTimeout;
    }

    @Override
    protected String hint(FaceResult status) {
        if (status != FaceResult.Detect_DataNotReady || actions == null || passed < 1 || passed > actions.size()) {
            return super.hint(status);
        }
        switch (actions.get(passed - 1)) {
            case Eye:
                return "请眨眨眼";
            case Mouth:
                return "请张张嘴";
            case HeadLeft:
                return "请向左转头";
            case HeadRight:
                return "请向右转头";
            case HeadLeftOrRight:
                return "请向左或向右转头";
            case HeadUp:
                return "请抬头";
            default:
                return "请低头";
        }
    }
}
