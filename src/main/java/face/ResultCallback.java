/*
 * Same signature as ActionCallback, and it is the callback type that FrameCallback's onResult
 * receives.
 */
package face;

import java.util.HashMap;

public interface ResultCallback {
    void onResult(FaceResult result, String faceData, HashMap<String, String> images);
}
