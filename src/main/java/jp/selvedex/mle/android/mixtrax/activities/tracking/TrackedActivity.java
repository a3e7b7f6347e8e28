package jp.selvedex.mle.android.mixtrax.activities.tracking;

/**
 * Marks a screen that registers itself with ActivityTracker while it is shown.
 */
public interface TrackedActivity {
}
