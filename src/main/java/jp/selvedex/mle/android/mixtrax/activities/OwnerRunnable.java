package jp.selvedex.mle.android.mixtrax.activities;

class OwnerRunnable implements Runnable {

  final BaseActivity owner;

  OwnerRunnable(BaseActivity owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // When posted, this shares the owner's current track.
    owner.shareText();
  }
}
