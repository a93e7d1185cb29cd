/*
 * Keeps process-wide face timing values and per-result counters in static fields. The counter
 * arrays have one slot per FaceResult constant, indexed by ordinal, and start at zero. Any caller
 * can read or overwrite a slot.
 */
package face;

import java.util.ArrayList;
import java.util.List;

public final class FaceStatistics {

    public static long faceTimeoutMs = 3000;
    public static long elapsedMs;
    public static long stepIntervalMs = 1000;
    public static long maxWaitMs = 15000;
    public static long maxDurationMs = 15000;
    /**
     * Filled with six actions by the static block. FaceConfig uses this list as its default and as
     * the pool for pickActions.
     */
    public final static List<FaceAction> defaultActions = new ArrayList<>();

    // 检测状态统计数量
    private static int[] stateCounts;
    private static int[] stateTotals;

    static {
        // 默认有6个动作
        defaultActions.add(FaceAction.Eye);
        defaultActions.add(FaceAction.Mouth);
        defaultActions.add(FaceAction.HeadUp);
        defaultActions.add(FaceAction.HeadDown);
        defaultActions.add(FaceAction.HeadLeft);
        defaultActions.add(FaceAction.HeadRight);
        // 初始化状态数量
        stateCounts = new int[FaceResult.values().length];
        stateTotals = new int[FaceResult.values().length];
        for (int i = 0; i < stateCounts.length; i++) {
            stateCounts[i] = 0;
            stateTotals[i] = 0;
        }
    }

    public static int getStateCount(FaceResult state) {
        // A null state throws here, because ordinal is read before indexing.
        return stateCounts[state.ordinal()];
    }

    public static int getStateTotal(FaceResult state) {
        return stateTotals[state.ordinal()];
    }

    public static void setStateCount(FaceResult result, int count) {

        // The setters print and swallow exceptions, so a null result leaves the counts unchanged.
        if (stateCounts != null) {
            try {
                stateCounts[result.ordinal()] = count;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setStateTotal(FaceResult result, int total) {

        if (stateTotals != null) {
            try {
                stateTotals[result.ordinal()] = total;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
