package jp.selvedex.mle.android.mixtrax.activities;

class OwnerRunnable implements Runnable {

  final BaseActivity owner;

  OwnerRunnable(BaseActivity owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // When posted, this interrupts the owner's thread.
    owner.interruptThread();
  }
}
