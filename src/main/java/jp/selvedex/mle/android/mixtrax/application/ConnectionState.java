package jp.selvedex.mle.android.mixtrax.application;

/**
 * サービス接続状態
 */
public enum ConnectionState {
  /** 不明 */
  UNKNOWN,
  /** 既に接続済み */
  ALREADY_CONECTED,
  /** 接続成功 */
  CONECTED,
  /** 接続解除 */
  DISCONECTED
}
