/*
 * Stand-in for the face SDK (com.baidu.idl.facesdk, com.baidu.aip.face.stat), which cannot be had
 * here: it is a licensed device SDK that no registry reached from this project serves.
 */
package com.baidu.idl.facesdk;

import android.content.Context;

/**
 * The face tracker. The settings are accepted and ignored; detection finds no face:
 * faceVerification gives NO_FACE_DETECTED and the face lists are empty.
 */
public class FaceTracker {

    public enum ActionType {
        RECOGNIZE
    }

    /** Results of faceVerification; callers compare them by ordinal. */
    public enum ErrCode {
        OK,
        PITCH_OUT_OF_DOWN_MAX_RANGE,
        PITCH_OUT_OF_UP_MAX_RANGE,
        YAW_OUT_OF_LEFT_MAX_RANGE,
        YAW_OUT_OF_RIGHT_MAX_RANGE,
        POOR_ILLUMINATION,
        NO_FACE_DETECTED,
        DATA_NOT_READY,
        DATA_HIT_ONE,
        DATA_HIT_LAST,
        IMG_BLURED,
        OCCLUSION_LEFT_EYE,
        OCCLUSION_RIGHT_EYE,
        OCCLUSION_NOSE,
        OCCLUSION_MOUTH,
        OCCLUSION_LEFT_CONTOUR,
        OCCLUSION_RIGHT_CONTOUR,
        OCCLUSION_CHIN_CONTOUR,
        FACE_NOT_COMPLETE,
        UNKNOW_TYPE
    }

    public FaceTracker(Context context) {
    }

    public void set_isFineAlign(boolean fineAlign) {
    }

    public void set_isVerifyLive(boolean verifyLive) {
    }

    public void set_DetectMethodType(int type) {
    }

    public void set_isCheckQuality(boolean checkQuality) {
    }

    public void set_notFace_thr(float threshold) {
    }

    public void set_min_face_size(int size) {
    }

    public void set_cropFaceSize(int size) {
    }

    public void set_illum_thr(float threshold) {
    }

    public void set_blur_thr(float threshold) {
    }

    public void set_occlu_thr(float threshold) {
    }

    public void set_max_reg_img_num(int count) {
    }

    public void set_eulur_angle_thr(int yaw, int pitch, int roll) {
    }

    public void set_track_by_detection_interval(int millis) {
    }

    public void clearTrackedFaces() {
    }

    public void re_collect_reg_imgs() {
    }

    public ErrCode faceVerification(int[] argb, int width, int height, FaceSDK.ImgType type, ActionType action) {
        return ErrCode.NO_FACE_DETECTED;
    }

    public FaceInfo[] get_TrackedFaceInfo() {
        return new FaceInfo[0];
    }

    public FaceVerifyData[] get_FaceVerifyData(int index) {
        return new FaceVerifyData[0];
    }
}
