/*
 * Turns raw YUV camera frames into face-detection results with FaceSDK. detect converts the frame
 * into a reused ARGB buffer and runs the tracker's verification in recognize mode. It then wraps
 * the first tracked face, the buffer and a status mapped from the tracker's error code into a
 * DetectFrame stamped with the current time. trackFaces leaves argbBuffer and lastErrorCode in
 * fields that detect reads afterwards, so that call order must hold. encodeFaceImages turns the
 * tracker's collected registration images into Base64 strings, and reset asks the tracker to
 * collect them again and drops tracked faces.
 */
package app.face;

import android.graphics.Bitmap;

import face.FaceResult;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.idl.facesdk.FaceVerifyData;

import facedata.DetectFrame;

import facedata.TrackedFace;

import image.ImageEncoder;

import java.util.ArrayList;

/**
 * 人脸检测（基于百度FaceSDK）
 *
 * 提供检测、注册用图片编码、重置功能。
 */
public class FaceDetector {

    private FaceTracker tracker;
    /**
     * Frame size the current argbBuffer was allocated for; trackFaces compares only width times
     * height, so a 640x480 and a 480x640 frame share one buffer.
     */
    private int width = 0;
    private int height = 0;

    /** ARGB缓冲区 */
    private int[] argbBuffer = null;

    /** 最后检测结果代码 */
    private int lastErrorCode = 0;

    /** 人脸结果缓存 */
    private TrackedFace[] faceResults;
    /**
     * Single reused holder for the first face; faceResults[0] points to it whenever a face is
     * found, so every returned array holds the same object.
     */
    private TrackedFace faceResult;

    /** 图像角度，默认为90 */
    private int rotation = 90;

    /**
     * A null tracker is accepted here and skips the initial clearing of tracked faces.
     */
    public FaceDetector(FaceTracker tracker) {
        this.tracker = tracker;
        if (this.tracker != null) {
            this.tracker.clearTrackedFaces();
        }
    }

    /**
     * 捕获人脸（内部方法，仅跟踪并返回FaceInfo）
     */
    private FaceInfo[] trackFaces(byte[] data, int width, int height) {
        FaceInfo[] trackedFaces = null;
        // Reallocates only when the pixel count changes, e.g. 640x480 needs 307200 ints; later
        // frames of the same size reuse the array.
        if (argbBuffer == null || (width * height != this.width * this.height)) {
            argbBuffer = new int[width * height];
            this.width = width;
            this.height = height;
        }
        long startTime = System.nanoTime();
        // Conversion and tracking run only when FaceSDK reports authority status 0; otherwise null
        // is returned and buildResults clears the face slot.
        if (FaceSDK.getAuthorityStatus() == 0) {
            // The SDK receives 360 minus the stored rotation, so the default 90 is passed as 270.
            FaceSDK.getARGBFromYUVimg(data, argbBuffer, width, height, 360 - rotation, 1);
            FaceTracker.ErrCode result = tracker.faceVerification(
                    argbBuffer, width, height, FaceSDK.ImgType.ARGB,
                    FaceTracker.ActionType.RECOGNIZE);
            // Stored as the enum ordinal, which is why mapErrorCode compares against ErrCode
            // ordinals.
            lastErrorCode = result.ordinal();
            trackedFaces = tracker.get_TrackedFaceInfo();
            long finishTime = System.nanoTime();
        }
        return trackedFaces;
    }

    /**
     * 构建结果对象数组，只取第一个人脸
     */
    private TrackedFace[] buildResults(FaceInfo[] trackedFaces) {
        // Allocated lazily on first use; the same one-element array is returned on every later
        // call with its contents overwritten.
        if (faceResults == null) {
            faceResults = new TrackedFace[1];
            faceResult = new TrackedFace();
        }
        // Any count above zero keeps just trackedFaces[0]; further faces are not reported.
        int faceCount = (trackedFaces != null && trackedFaces.length > 0)
                ? trackedFaces.length : 0;
        if (faceCount > 0) {
            if (faceResult == null) {
                faceResult = new TrackedFace();
            }
            faceResult.setFaceInfo(trackedFaces[0]);
            faceResults[0] = faceResult;
        } else {
            // No face leaves a length-1 array whose entry is null, not an empty array.
            faceResults[0] = null;
        }
        return faceResults;
    }

    /**
     * 错误码映射
     */
    private FaceResult mapErrorCode(int errorCode) {
        // Ordinals not matched below, and UNKNOW_TYPE explicitly, end up as Detect_NoFace.
        FaceResult result = FaceResult.Detect_NoFace;
        if (errorCode == FaceTracker.ErrCode.OK.ordinal()) {
            result = FaceResult.OK;
        } else if (errorCode == FaceTracker.ErrCode.PITCH_OUT_OF_DOWN_MAX_RANGE.ordinal()) {
            result = FaceResult.Detect_PitchOutOfDownMaxRange;
        } else if (errorCode == FaceTracker.ErrCode.PITCH_OUT_OF_UP_MAX_RANGE.ordinal()) {
            result = FaceResult.Detect_PitchOutOfUpMaxRange;
        } else if (errorCode == FaceTracker.ErrCode.YAW_OUT_OF_LEFT_MAX_RANGE.ordinal()) {
            result = FaceResult.Detect_PitchOutOfLeftMaxRange;
        } else if (errorCode == FaceTracker.ErrCode.YAW_OUT_OF_RIGHT_MAX_RANGE.ordinal()) {
            result = FaceResult.Detect_PitchOutOfRightMaxRange;
        } else if (errorCode == FaceTracker.ErrCode.POOR_ILLUMINATION.ordinal()) {
            result = FaceResult.Detect_PoorIllumintion;
        } else if (errorCode == FaceTracker.ErrCode.NO_FACE_DETECTED.ordinal()) {
            result = FaceResult.Detect_NoFace;
        } else if (errorCode == FaceTracker.ErrCode.DATA_NOT_READY.ordinal()) {
            result = FaceResult.Detect_DataNotReady;
        } else if (errorCode == FaceTracker.ErrCode.DATA_HIT_ONE.ordinal()) {
            result = FaceResult.Detect_DataHitOne;
        } else if (errorCode == FaceTracker.ErrCode.DATA_HIT_LAST.ordinal()) {
            result = FaceResult.Detect_DataHitLast;
        } else if (errorCode == FaceTracker.ErrCode.IMG_BLURED.ordinal()) {
            result = FaceResult.Detect_ImageBlured;
        } else if (errorCode == FaceTracker.ErrCode.OCCLUSION_LEFT_EYE.ordinal()) {
            result = FaceResult.Detect_OccLeftEye;
        } else if (errorCode == FaceTracker.ErrCode.OCCLUSION_RIGHT_EYE.ordinal()) {
            result = FaceResult.Detect_OccRightEye;
        } else if (errorCode == FaceTracker.ErrCode.OCCLUSION_NOSE.ordinal()) {
            result = FaceResult.Detect_OccNose;
        } else if (errorCode == FaceTracker.ErrCode.OCCLUSION_MOUTH.ordinal()) {
            result = FaceResult.Detect_OccMouth;
        } else if (errorCode == FaceTracker.ErrCode.OCCLUSION_LEFT_CONTOUR.ordinal()) {
            result = FaceResult.Detect_OccLeftContour;
        } else if (errorCode == FaceTracker.ErrCode.OCCLUSION_RIGHT_CONTOUR.ordinal()) {
            result = FaceResult.Detect_OccRightContour;
        } else if (errorCode == FaceTracker.ErrCode.OCCLUSION_CHIN_CONTOUR.ordinal()) {
            result = FaceResult.Detect_OccChin;
        } else if (errorCode == FaceTracker.ErrCode.FACE_NOT_COMPLETE.ordinal()) {
            result = FaceResult.Detect_FaceNotComplete;
        } else if (errorCode == FaceTracker.ErrCode.UNKNOW_TYPE.ordinal()) {
            result = FaceResult.Detect_NoFace;
        }
        return result;
    }

    /**
     * 捕获人脸并检测所有结果（捕获、跟踪、结果构建、错误映射）。
     *
     * @param imageData YUV数据
     * @param width     宽
     * @param height    高
     * @return DetectFrame，包含全部检测结果；参数无效时返回null
     */
    public DetectFrame detect(byte[] imageData, int width, int height) {
        // Null data or a non-positive dimension, such as width 0, returns null without touching
        // the tracker.
        if (imageData != null && width > 0 && height > 0) {
            DetectFrame result = new DetectFrame();
            FaceInfo[] trackedFaces = trackFaces(imageData, width, height);
            // Read after trackFaces so it reflects any reallocation made for this frame's size.
            result.setArgbData(argbBuffer);
            result.setFaces(buildResults(trackedFaces));
            result.setStatus(mapErrorCode(lastErrorCode));
            result.setTime(System.currentTimeMillis());
            return result;
        }
        return null;
    }

    /**
     * 获取注册用人脸图片的编码字符串列表
     */
    public ArrayList<String> encodeFaceImages() {
        ArrayList<String> result = new ArrayList<>();
        // With no registration images the returned list is empty.
        FaceVerifyData[] faceDatas = tracker.get_FaceVerifyData(0);
        int faceCount = (faceDatas != null && faceDatas.length > 0) ? faceDatas.length : 0;
        if (faceCount > 0) {
            Bitmap mBitmap;
            String imgBase;
            for (int i = 0; i < faceCount; i++) {
                mBitmap = Bitmap.createBitmap(
                        faceDatas[i].cols, faceDatas[i].rows, Bitmap.Config.ARGB_8888);
                // Pixels are copied from offset 0 with a row stride of cols, filling the whole
                // cols x rows bitmap.
                mBitmap.setPixels(faceDatas[i].mRegImg, 0, faceDatas[i].cols,
                        0, 0, faceDatas[i].cols, faceDatas[i].rows);
                // Encoded at quality 100; a null or empty result skips the slash replacement but
                // is still added, keeping one entry per image.
                imgBase = ImageEncoder.toBase64(mBitmap, 100);
                if (imgBase != null && !imgBase.isEmpty()) {
                    // Turns each escaped "\/" sequence into a plain "/".
                    imgBase = imgBase.replace("\\/", "/");
                }
                result.add(imgBase);
            }
        }
        return result;
    }

    /**
     * 重置
     */
    public void reset() {
        // With a null tracker this does nothing.
        if (tracker != null) {
            tracker.re_collect_reg_imgs();
            tracker.clearTrackedFaces();
        }
    }

    /**
     * 设置图像角度，默认为90
     *
     * @param rotation 角度（0-360）
     */
    public void setRotation(int rotation) {
        // Values outside 0 to 360 are ignored and the previous rotation stays; 360 makes
        // trackFaces pass 0 to the SDK.
        if (rotation >= 0 && rotation <= 360) {
            this.rotation = rotation;
        }
    }
}
