/*
 * Stand-in for the face SDK (com.baidu.idl.facesdk, com.baidu.aip.face.stat), which cannot be had
 * here: it is a licensed device SDK that no registry reached from this project serves.
 */
package com.baidu.idl.facesdk;

/** One tracked face. This stand-in never finds a face, so it never makes one. */
public class FaceInfo {
}
