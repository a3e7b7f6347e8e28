/*
 * Runnable that calls registerActivity on the given BaseActivity when it runs, unless the
 * activity's backgrounded flag is set at that moment.
 */
package jp.selvedex.mle.android.mixtrax.activities;

class ActivityDeferredRunnable implements Runnable {
    final BaseActivity activity;

    ActivityDeferredRunnable(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.activity.backgrounded) {
            return;
        }
        this.activity.registerActivity();
    }
}
