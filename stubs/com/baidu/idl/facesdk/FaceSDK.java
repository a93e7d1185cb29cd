/*
 * Stand-in for the face SDK (com.baidu.idl.facesdk, com.baidu.aip.face.stat), which cannot be had
 * here: it is a licensed device SDK that no registry reached from this project serves.
 */
package com.baidu.idl.facesdk;

import android.content.Context;

/**
 * The SDK's entry point. Its licence check always refuses: initLicense grants nothing, and
 * getAuthorityStatus() always returns -1, never 0, the value the callers take as licensed. Frames
 * are therefore never converted or checked.
 */
public class FaceSDK {

    /** The status getAuthorityStatus() always gives: not 0, so not licensed. */
    private static final int LICENSE_REFUSED = -1;

    public enum ImgType {
        ARGB
    }

    /** Checks the package key and the licence file; this stand-in refuses every licence. */
    public static void initLicense(Context context, String authId, String authKey, boolean useLicenseFile) {
    }

    public static int getAuthorityStatus() {
        return LICENSE_REFUSED;
    }

    public static void setNumberOfThreads(int count) {
    }

    /** Converts a camera frame to ARGB pixels; without a licence nothing is written to argb. */
    public static void getARGBFromYUVimg(byte[] yuv, int[] argb, int width, int height, int rotation, int flag) {
    }
}
