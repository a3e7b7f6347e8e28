/*
 * Manages one process-wide wake lock shared by the player and the analyzer. acquireWakeLock must
 * run first to create the lock. setOwnerActive then marks an owner busy and acquires the lock, or
 * clears the owner and releases the lock only when neither owner is still busy. All methods are
 * static and synchronized on the class, so calls from different threads run one at a time.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.content.Context;
import android.os.PowerManager;

import jp.selvedex.mle.android.mixtrax.service.MixTraxService;

public class WakeLockManager {
    private static PowerManager.WakeLock wakeLock = null;
    private static final String tag = MixTraxService.class.getName();

    private static boolean playerActive = false;     // 楽曲再生処理のWakeLock状態
    private static boolean analyzeActive = false;   // 楽曲解析のWakeLock状態

    public static synchronized void acquireWakeLock(Context ctx, int level)
    {
        boolean isReleased = false;
        // Recreating the lock keeps its held state: if the old lock was held it is released and
        // the new one acquired at once, so a level change does not drop it.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                isReleased = true;
            }
            wakeLock = null;
        }

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(level | PowerManager.ON_AFTER_RELEASE, tag);
        // Not reference counted, so one release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
        if (isReleased) {
            wakeLock.acquire();
        }
    }

    public static synchronized void setOwnerActive(WakeLockOwner owner, boolean start)
    {
        // Does nothing until acquireWakeLock has created a lock. Example: PLAYER on, ANALYZE on,
        // PLAYER off keeps it held; ANALYZE off then releases it.
        if (wakeLock != null) {
            if (start) {
                // WakeLockオーナの状態を「使用中」に設定
                if (owner == WakeLockOwner.PLAYER) {
                    // 音楽再生処理
                    playerActive = true;
                } else if (owner == WakeLockOwner.ANALYZE) {
                    // 音楽解析処理
                    analyzeActive = true;
                }
                // WakeLockをacquireする
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else if (!start) {
                // WakeLockオーナの状態を「未使用」に設定
                if (owner == WakeLockOwner.PLAYER) {
                    // 音楽再生処理
                    playerActive = false;
                } else if (owner == WakeLockOwner.ANALYZE) {
                    // 音楽解析処理
                    analyzeActive = false;
                }
                // 全オーナがWakeLockを解除中の場合のみ、WakeLockをreleaseする
                if (wakeLock.isHeld() && (!playerActive && !analyzeActive)) {
                    wakeLock.release();
                }
            }
        }
    }

}
