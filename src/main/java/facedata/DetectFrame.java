package facedata;

import face.FaceResult;

/**
 * The result of running one camera frame through app.face.FaceDetector: the ARGB pixels, the
 * tracked faces (slot 0 is null when none was found), the mapped status and when it was made.
 */
public class DetectFrame {

    private int[] argbData;
    private TrackedFace[] faces;
    private FaceResult status;
    private long time;

    public void setArgbData(int[] argbData) {
        this.argbData = argbData;
    }

    public TrackedFace[] getFaces() {
        return faces;
    }

    public void setFaces(TrackedFace[] faces) {
        this.faces = faces;
    }

    public FaceResult getStatus() {
        return status;
    }

    public void setStatus(FaceResult status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
