/*
 * Runs on uiHandler's thread at each poll tick and, unless the fragment is destroyed or finished,
 * asks the service for analysis information, whose reply returns through notifyValue.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;

class AnalysisInfoRunnable implements Runnable {
  final AnalysisInfoTask task;

  AnalysisInfoRunnable(AnalysisInfoTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    if(this.task.fragment.isDestroyed() || this.task.fragment.finished) {
      return;
    }

    this.task.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_ANALYSIS_INFORMATION.getValue(), 0, null);
  }
}
