/*
 * Defers AnalysisFragment.showCompleteDialog to a later looper pass; onResume posts it when the
 * remaining count is zero.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

class ShowCompleteRunnable implements Runnable {
  final AnalysisFragment fragment;

  ShowCompleteRunnable(AnalysisFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    this.fragment.showCompleteDialog();
  }
}
