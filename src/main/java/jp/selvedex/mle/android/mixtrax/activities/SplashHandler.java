/*
 * Moves the splash screen on through two messages. Message 5 asks the service for the play list of
 * the app's saved playback state. Message 3 marks the app ready and navigates on, keeping the
 * splash visible at least 500 ms from startTime. The navigated flag makes that happen once, and
 * any later message is ignored.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;

class SplashHandler extends Handler
{
  private final WeakReference activityRef;

  public SplashHandler(SplashActivity paramSplashActivity)
  {
    this.activityRef = new WeakReference(paramSplashActivity);
  }

  public void handleMessage(Message paramMessage)
  {
    SplashActivity localSplashActivity = (SplashActivity)this.activityRef.get();
    if ((localSplashActivity == null) || (localSplashActivity.isDestroyed()))
    {
      return;
    }

    if (localSplashActivity.navigated)
    {
      return;
    }

    if (paramMessage.what == 5)
    {
      ListQueryType queryType = localSplashActivity.getMixTraxApp().getPlaybackState();
      localSplashActivity.serviceClient.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), queryType.getValue(), null);
      localSplashActivity.onPlayListRequested();
    }
    else if (paramMessage.what == 3)
    {
      localSplashActivity.splashDelay = System.currentTimeMillis();
      localSplashActivity.getMixTraxApp().setReady(true);
      // Set before navigating or scheduling, so a repeated message 3 during the wait cannot
      // schedule a second navigation.
      localSplashActivity.navigated = true;

      // When startTime lies after the current time, the elapsed value would be negative, so it
      // navigates immediately. For example, 180 ms elapsed schedules navigation after 320 ms,
      // while 700 ms elapsed navigates at once.
      if (localSplashActivity.startTime <= localSplashActivity.splashDelay)
      {
        // keep the splash screen up for at least 500 ms
        long delayElapsed = localSplashActivity.splashDelay - localSplashActivity.startTime;
        long minimumDelay = 500L;
        if (delayElapsed < minimumDelay)
          localSplashActivity.scheduleNavigation(minimumDelay - delayElapsed);
        else
          localSplashActivity.launchNext();
      }
      else
      {
        localSplashActivity.launchNext();
      }
    }
  }
}
