/*
 * Holds two non-final static strings that the app shares as license settings.
 */
package app.core;

/**
 * Description : 所有的通用常量类
 */
public class AppConstants {

    public static String packageKey = "YOUR_FACE_LICENSE_ID";
    /** 确定本地应用授权文件的名字*/
    public static String licenseName = "idl-license.face-android";

}
