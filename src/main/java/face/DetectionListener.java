package face;

import android.graphics.Rect;

import java.util.List;

/**
 * Returned by createVerifier. Unlike FrameCallback, onDetect hands over the actions to perform,
 * and results come through ActionCallback.
 */
public interface DetectionListener {

    /**
     * 检测开始
     */
    void onStart();

    /**
     * 检测进度（提示文本）
     * @param code 进度提示码
     */
    void onProgress(int code);

    /**
     * 检测事件（启动活体指令）
     * @param actions 待检测动作
     * @param bounds 人脸长宽等信息
     * @param image 原始图片
     * @param callback 检测结果回调
     */
    void onDetect(List<FaceAction> actions, Rect bounds, Rect image, ActionCallback callback);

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
}
