package xzd.xiaozhida.com.Face;

/**
 * The liveness item of the face demo: the capture of FaceDetectExpActivity, with the actions of
 * FaceManager's config asked for first.
 */
public class FaceLivenessExpActivity extends FaceDetectExpActivity {

    @Override
    protected boolean verifiesLiveness() {
        return true;
    }
}
