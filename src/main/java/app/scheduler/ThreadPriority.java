package app.scheduler;

/**
 * You can adjust {@link ThreadPriority} to control the task execution order.
 */
public enum ThreadPriority {
    // UI Thread
    UI_TOP,
    /**
     * Declaration order sets the ordinal, and PriorityExecutor runs lower ordinals first, so
     * reordering changes scheduling.
     */
    UI_NORMAL,
    UI_LOW,

    // normal thread
    DEFAULT,

    // background thread
    BG_TOP,
    BG_NORMAL,
    BG_LOW
}
