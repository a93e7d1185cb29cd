package facedata;

import com.baidu.idl.facesdk.FaceInfo;

/**
 * One face the SDK's tracker follows across frames.
 */
public class TrackedFace {

    private FaceInfo faceInfo;

    public void setFaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }
}
