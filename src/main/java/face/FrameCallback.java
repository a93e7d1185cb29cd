package face;

import android.graphics.Rect;

/**
 * Returned by createDetector. Results come back through the ResultCallback passed in onResult.
 */
public interface FrameCallback {

    /**
     * 检测开始
     */
    void onStart();

    /**
     * 人脸检测提示
     *
     * @param code 提示码
     */
    void onProgress(int code);

    /**
     * 发送帧数据
     *
     * @param data 帧数据
     */
    void onFrame(byte[] data);

    /**
     * 是否检测到人脸
     * @param detected 是否检测到
     */
    void onFaceDetected(boolean detected);

    /**
     * 接收检测结果
     *
     * @param bounds 人脸长宽等信息
     * @param image  原始图片
     * @param state  结果回调
     */
    void onResult(Rect bounds, Rect image, ResultCallback state);

}
