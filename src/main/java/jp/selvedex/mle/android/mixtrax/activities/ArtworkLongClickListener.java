/*
 * A long press on an artwork page opens the quick options, but only when the artwork is at default
 * scale and the click is valid (tagged view, pager not scrolling).
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;
import android.view.View.OnLongClickListener;

class ArtworkLongClickListener implements OnLongClickListener {

    final ArtworkPagerAdapter adapter;

    ArtworkLongClickListener(final ArtworkPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(final View view) {
        PlayAudioActivity activity = adapter.activityRef.get();
        if (activity != null && adapter.isValidClick(view, activity)) {
            if (activity.isArtworkDefaultScale(view)) {
                activity.showQuickOptions();
            }
        }
        // Returning true consumes the press even when nothing opened, so no click is delivered
        // after it.
        return true;
    }
}
