/*
 * Holds face detection settings as public fields with setters, and is Serializable so it can be
 * passed as one object. Its default quality, size, confidence and angle thresholds equal the
 * values FaceManager.init sets on the tracker. Its threadCount default is 0, while init sets two
 * threads. FaceManager.setConfig pushes an instance's fields to the tracker. pickActions returns
 * the liveness action list.
 */
package face;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceConfig implements Serializable {

    /**
     * 光照环境阈值
     */
    public float illuminationThreshold = 40;

    /**
     * 模糊阈值
     */
    public float blurThreshold = 0.5f;

    /**
     * !被遮挡图的得分阈值，默认0.5
     */
    public float occlusionThreshold = 0.5f;

    /**
     * !姿态角度（yaw[水平转动]、pitch[上下点头]、roll[平面旋转] ）阈值
     */
    public int yawThreshold = 10;
    /**
     * Together with yawThreshold, these are sent in one call in FaceManager.applyConfig, in yaw,
     * pitch, roll order.
     */
    public int pitchThreshold = 10;
    public int rollThreshold = 10;

    /**
     * 裁剪人脸图片的尺寸
     */
    public int cropFaceSize = 400;

    /**
     * !最小检测人脸尺寸
     */
    public int minFaceSize = 200;

    /**
     * !人脸置信度阈值，默认是0.6f
     */
    public float notFaceThreshold = 0.6f;

    /**
     * !提交注册的图片个数
     */
    public int maxRegImageNum = 1;

    /**
     * !检测人脸时，是否进行质量检测
     */
    public boolean checkQuality = true;

    public boolean unusedFlag = true;

    /**
     * 是否进行活体检测
     */
    public boolean verifyLive = true;

    /**
     * 线程数量
     */
    public int threadCount = 0;

    /**
     * 是否打乱活体动作顺序
     */
    public boolean shuffleActions = false;

    /**
     * 活体检测的动作列表
     */
    public List<FaceAction> actions = FaceStatistics.defaultActions;

    public int getYawThreshold() {
        return yawThreshold;
    }

    public int getRollThreshold() {
        return rollThreshold;
    }

    public int getPitchThreshold() {
        return pitchThreshold;
    }

    /**
     * A null or empty list is replaced by a new list of the six defaults, shuffled and cut to the
     * first three; that branch ignores shuffleActions. The field keeps those three, so later calls
     * take the other branches. By default, actions is the FaceStatistics.defaultActions object
     * itself, so a shuffle with shuffleActions set reorders that shared list.
     */
    public List<FaceAction> pickActions() {
        if (actions == null || actions.size() == 0) {
            // 默认只选择3个动作
            actions = new ArrayList<>();
            actions.addAll(FaceStatistics.defaultActions);
            Collections.shuffle(actions);
            // subList returns a view backed by the new list, and that view becomes the stored
            // actions.
            actions = actions.subList(0, 3);
        } else if (shuffleActions) {
            Collections.shuffle(actions);
        }
        return actions;
    }

    public void setBlurThreshold(float blurThreshold) {
        this.blurThreshold = blurThreshold;
    }

    public void setIlluminationThreshold(float illuminationThreshold) {
        this.illuminationThreshold = illuminationThreshold;
    }

    public void setCheckQuality(boolean checkQuality) {
        this.checkQuality = checkQuality;
    }

    public void setCropFaceSize(int cropFaceSize) {
        this.cropFaceSize = cropFaceSize;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setYawThreshold(int yawThreshold) {
        this.yawThreshold = yawThreshold;
    }

    public void setRollThreshold(int rollThreshold) {
        this.rollThreshold = rollThreshold;
    }

    public void setPitchThreshold(int pitchThreshold) {
        this.pitchThreshold = pitchThreshold;
    }

    public void setShuffleActions(boolean shuffleActions) {
        this.shuffleActions = shuffleActions;
    }

    /**
     * The list is stored as given, so later shuffles in pickActions reorder the caller's own list.
     */
    public void setActions(List<FaceAction> actions) {
        this.actions = actions;
    }

    public void setMinFaceSize(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public void setNotFaceThreshold(float notFaceThreshold) {
        this.notFaceThreshold = notFaceThreshold;
    }

    public void setOcclusionThreshold(float occlusionThreshold) {
        this.occlusionThreshold = occlusionThreshold;
    }
}
