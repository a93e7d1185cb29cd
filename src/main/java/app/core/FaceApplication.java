package app.core;

import android.app.Application;

import face.FaceAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 程序的 Application 管理类
 */
public class FaceApplication extends Application {

    /**
     * Process-wide mutable state; tasks starts empty and shuffleActions starts false.
     */
    public static List<FaceAction> tasks = new ArrayList<>();

    public static boolean shuffleActions = false;


}
