package face;

/**
 * 人脸事件
 */

public enum FaceAction {
    Eye, // 眨眼
    Mouth, // 张嘴
    HeadLeft, // 偏头（左）

    HeadRight, // 偏头（右）

    /**
     * Not in the default action list, so it appears only if set explicitly.
     */
    HeadLeftOrRight, // 偏头（任意方向）

    HeadUp, // 抬头（仰头）

    HeadDown // 低头（俯头）

}
