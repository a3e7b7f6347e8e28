/*
 * The background step blocks on the activity's shared loadLatch. The UI-thread step then clears
 * that field and may load a section's track list.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.AsyncTask;

import jp.selvedex.mle.android.mixtrax.R;

// Waits in the background for the activity's latch, then loads the track list for the given position
class LatchWaitTask extends AsyncTask<Void, Void, Void> {

  final LinkGateActivity activity;

  private final int position;

  LatchWaitTask(LinkGateActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return awaitLatch(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    finishLatchWait(result);
  }
  
  protected Void awaitLatch(Void... params) {
    // The wait only blocks, so the thread gets the lowest priority and a name taken from a string
    // resource.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    Thread.currentThread().setName(activity.getString(R.string.LINKGATE_WAIT));

    // A null latch means nothing is pending, and the task goes straight to its UI step.
    if (activity.loadLatch != null) {
      try {
        activity.loadLatch.await();
      } catch (InterruptedException ignored) {
      }
    }
    return null;
  }

  protected void finishLatchWait(final Void id) {
    // Nulling the field makes any later task skip the wait.
    activity.loadLatch = null;

    // Positions above 3 load nothing. For example, 4 only clears the latch.
    if (position <= 3) {
      activity.loadTrackList(position);
    }
  }
}
