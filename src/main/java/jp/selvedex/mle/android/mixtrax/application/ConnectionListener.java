/*
 * Callback that receives each service connection state change from the application.
 */
package jp.selvedex.mle.android.mixtrax.application;

/**
 * サービスへの接続状態リスナ
 */
public interface ConnectionListener {
  void onStateChanged(ConnectionState state);
}
