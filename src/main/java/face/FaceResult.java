package face;

/**
 * The state of one face-detection step, or the final outcome of a capture. FaceStatistics keeps a
 * counter per constant, indexed by ordinal.
 */
public enum FaceResult {
    OK,
    Detect_NoFace,
    Detect_PitchOutOfUpMaxRange,
    Detect_PitchOutOfDownMaxRange,
    Detect_PitchOutOfLeftMaxRange,
    Detect_PitchOutOfRightMaxRange,
    Detect_PoorIllumintion,
    Detect_DataNotReady,
    Detect_DataHitOne,
    Detect_DataHitLast,
    Detect_ImageBlured,
    Detect_OccLeftEye,
    Detect_OccRightEye,
    Detect_OccNose,
    Detect_OccMouth,
    Detect_OccLeftContour,
    Detect_OccRightContour,
    Detect_OccChin,
    Detect_FaceNotComplete,
    Error_Timeout,
    Error_DetectTimeout,
    Error_LivenessTimeout
}
