/*
 * Turns AnalysisFragment messages into UI work on the looper of the thread that created the
 * handler. Message 7 passes the Integer event to dispatchStateChange, and message 6 refreshes the
 * list. Messages are dropped once the fragment is destroyed or detached, or when obj is null.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

class AnalysisHandler extends Handler {
  final AnalysisFragment outer;

  AnalysisHandler(AnalysisFragment outer) {
    super();
    this.outer = outer;
  }

  @Override
  public void handleMessage(Message msg) {
    if(this.outer.isDestroyed() || null == this.outer.getActivity()) {
      return;
    }

    if (msg.obj != null) {
      if (msg.what == 7) {
        // 解析状態変更
        int evt = ((Integer) msg.obj).intValue();
        AnalysisFragment.dispatchStateChange(this.outer, evt);
      } else if (msg.what == 6) {
        // 解析情報通知
        this.outer.refreshList();
      }
    }
  }
}
