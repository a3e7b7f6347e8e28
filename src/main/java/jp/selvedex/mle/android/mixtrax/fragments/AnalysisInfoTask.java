/*
 * Fires on the poll Timer's background thread and, unless the fragment is destroyed, posts an
 * AnalysisInfoRunnable to uiHandler while holding the fragment's lock.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import java.util.TimerTask;

class AnalysisInfoTask extends TimerTask {
  final AnalysisFragment fragment;

  AnalysisInfoTask(AnalysisFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if(this.fragment.isDestroyed()) {
      return;
    }

    synchronized (this.fragment.lock) {
      this.fragment.uiHandler.post(new AnalysisInfoRunnable(this));
    }
  }
}
