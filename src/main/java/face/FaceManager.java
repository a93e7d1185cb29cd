/*
 * A single shared FaceManager owns one face tracker and the FaceConfig used with it. init must run
 * first: it stores the context, initialises the SDK license, builds the tracker with fixed
 * starting thresholds and sets two detection threads. setConfig then replaces the config and
 * copies its fields onto the tracker. createDetector and createVerifier each build a new object
 * over the same context and tracker, and pass it the current config.
 */
package face;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.aip.face.stat.Ast;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;

import detector.FaceDetector;
import detector.FaceVerifier;

public class FaceManager {

    private FaceConfig config = new FaceConfig();

    @SuppressLint("StaticFieldLeak")
    private static FaceManager instance;
    private Context context;

    private FaceTracker tracker;

    private FaceManager() {
    }

    /**
     * The class lock is taken only while instance is still null.
     */
    public static FaceManager getInstance() {
        if (instance == null) {
            synchronized (FaceManager.class) {
                if (instance == null) {
                    instance = new FaceManager();
                }
            }
        }
        return instance;
    }

    private void applyConfig(FaceConfig configuration) {
        // Before init the tracker is null, so setConfig only stores the config, and nothing
        // reaches the tracker until a later setConfig.
        if (tracker != null && configuration != null) {
            tracker.set_isCheckQuality(configuration.checkQuality);
            tracker.set_notFace_thr(configuration.notFaceThreshold);
            tracker.set_min_face_size(configuration.minFaceSize);
            tracker.set_cropFaceSize(configuration.cropFaceSize);
            tracker.set_illum_thr(configuration.illuminationThreshold);
            tracker.set_blur_thr(configuration.blurThreshold);
            tracker.set_occlu_thr(configuration.occlusionThreshold);
            tracker.set_isVerifyLive(configuration.verifyLive);
            tracker.set_max_reg_img_num(configuration.maxRegImageNum);
            tracker.set_eulur_angle_thr(configuration.yawThreshold, configuration.pitchThreshold, configuration.rollThreshold);
            // 设置线程数
            FaceSDK.setNumberOfThreads(configuration.threadCount);
        }
    }

    /**
     * 创建人脸检测器
     */
    public FrameCallback createDetector() {
        // Called before init, this passes a null context and a null tracker.
        FaceDetector detector = new FaceDetector(context, tracker);
        detector.setConfig(config);
        return detector;
    }

    public FaceConfig getConfig() {
        return config;
    }

    /**
     * 创建活体校验器
     */
    public DetectionListener createVerifier() {
        FaceVerifier verifier = new FaceVerifier(context, tracker);
        verifier.setConfig(config);
        return verifier;
    }

    public void init(Context context, String authId, String authKey) {
        this.context = context;
        // 初始化人脸SDK授权
        FaceSDK.initLicense(context, authId, authKey, true);
        // Each init replaces the tracker. Detectors made before a second init keep the old one.
        tracker = new FaceTracker(context);
        tracker.set_isFineAlign(false); // 是否进行精细对齐
        tracker.set_isVerifyLive(true); // 活体认证
        tracker.set_DetectMethodType(1); // 检测方式
        tracker.set_isCheckQuality(true); // 人脸质量检测
        tracker.set_notFace_thr(0.6f); // 检测到人脸的阈值
        tracker.set_min_face_size(200); // 最小检测人脸大小
        tracker.set_cropFaceSize(400); // 裁剪图片的大小
        tracker.set_illum_thr(40); // 光照判断的阈值
        tracker.set_blur_thr(0.5f); // 模糊判断的阈值
        tracker.set_occlu_thr(0.5f); // 遮挡判断的阈值
        tracker.set_max_reg_img_num(1); // 注册图片个数
        tracker.set_eulur_angle_thr(10, 10, 10);
        tracker.set_track_by_detection_interval(800); // 单位毫秒 （跟踪检测间隔）

        // 检测人脸时使用的线程数
        FaceSDK.setNumberOfThreads(2);

        // Started last, after the tracker exists, using the application context rather than the
        // given one.
        Ast.getInstance().init(context.getApplicationContext(), "3.3.0.0", "facenormal");
    }

    /** Same as init; the name some screens call it by. */
    public void init2(Context context, String authId, String authKey) {
        init(context, authId, authKey);
    }

    public void setConfig(FaceConfig config) {
        // The config is stored even when the tracker is null, so detectors created afterwards
        // still receive it.
        this.config = config;
        applyConfig(config);
    }

}
