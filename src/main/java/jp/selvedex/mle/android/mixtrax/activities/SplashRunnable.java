/*
 * Wraps SplashActivity.launchNext in a Runnable so navigation can be posted to run later.
 */
package jp.selvedex.mle.android.mixtrax.activities;

class SplashRunnable
  implements Runnable
{
  final SplashActivity activity;

  SplashRunnable(SplashActivity paramSplashActivity)
  {
    this.activity = paramSplashActivity;
  }

  public void run()
  {
    this.activity.launchNext();
  }
}
