package app.instance;

import impl.ChengjiAdapter;

/**
 * 提供 ChengjiAdapter 的单例实例。
 */
public final class InstanceHolder {
    /**
     * 获取单例实例。
     * @return ChengjiAdapter.INSTANCE
     */
    public static ChengjiAdapter get() {
        // Every call returns the same shared ChengjiAdapter.INSTANCE; nothing is created here.
        return ChengjiAdapter.INSTANCE;
    }
}
