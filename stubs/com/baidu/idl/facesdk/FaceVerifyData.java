/*
 * Stand-in for the face SDK (com.baidu.idl.facesdk, com.baidu.aip.face.stat), which cannot be had
 * here: it is a licensed device SDK that no registry reached from this project serves.
 */
package com.baidu.idl.facesdk;

/**
 * A collected registration image: cols x rows ARGB pixels in mRegImg. This stand-in never
 * collects one.
 */
public class FaceVerifyData {
    public int cols;
    public int rows;
    public int[] mRegImg;
}
