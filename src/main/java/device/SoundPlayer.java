/*
 * Plays short sound resources through one SoundPool of up to five streams, created on first use,
 * and caches the sample id of each resource so it is loaded only once. A first play waits for the
 * load before playing, and later plays reuse the cached id. release unloads every cached sample
 * and discards the pool, so the next play starts again with a new one.
 */
package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 音效播放类
 *
 */
public final class SoundPlayer {

    private static SoundPlayer instance;

    private SoundPool soundPool;

    /**
     * Maps resource id to SoundPool sample id. get returns 0 for an unknown key, which play treats
     * as not yet loaded.
     */
    private SparseIntArray soundIds;

    /**
     * Set to the current time only when a freshly loaded sample is played, not when a cached
     * sample is replayed.
     */
    public static long lastPlayTime;

    private SoundPlayer() {
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        soundIds = new SparseIntArray();

        lastPlayTime = 0;
    }

    /**
     * 加载并播放音频资源
     */
    @SuppressLint("NewApi")
    public static void play(final Context context, final int resourceId) {
        if (null == instance) {
            instance = new SoundPlayer();
        }

        int loadId = instance.soundIds.get(resourceId);
        if (loadId == 0) {
            final int tempId = instance.soundPool.load(context, resourceId, 1);
            instance.soundIds.put(resourceId, tempId);

            // 支持时等加载完成回调后再播放，否则稍等片刻后直接播放
            if (SoundPoolSupport.isLoadListenerSupported()) {
                instance.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Status 0 means the load succeeded, and the id check keeps this listener
                        // from playing a different sample that finishes loading.
                        if (status == 0 && tempId == sampleId) {
                            try {
                                lastPlayTime = System.currentTimeMillis();
                                instance.soundPool.play(tempId, 1, 1, 5, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else {
                try {
                    // A thread joining itself can only time out or be interrupted, so this blocks
                    // the caller for about 100 ms before playing.
                    Thread.currentThread().join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lastPlayTime = System.currentTimeMillis();
                instance.soundPool.play(tempId, 1, 1, 5, 0, 1);
            }
        } else {
            try {
                // Full volume on both channels, priority 5, no loop, normal rate.
                instance.soundPool.play(loadId, 1, 1, 5, 0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放 SoundPool 对象
     */
    public static void release() {
        if (null != instance) {
            final int size = instance.soundIds.size();
            for (int i = 0; i < size; i++) {
                instance.soundPool.unload(instance.soundIds.valueAt(i));
            }
            instance.soundPool.release();
            instance.soundPool = null;
            instance.soundIds.clear();
            instance.soundIds = null;
            instance = null;
        }
    }

}
