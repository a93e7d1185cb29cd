/*
 * Receives a FaceResult together with face data and keyed image strings.
 */
package face;

import java.util.HashMap;

public interface ActionCallback {
    void onResult(FaceResult result, String faceData, HashMap<String, String> images);
}
