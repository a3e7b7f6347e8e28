/*
 * The two users whose busy flags WakeLockManager tracks separately.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum WakeLockOwner {
    PLAYER,     // 楽曲再生処理
    ANALYZE     // 楽曲解析処理
}
