package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;

/**
 * A tap on the selected page either plays its track or opens the link gate. A tap on another page
 * scrolls to that page.
 */
class ArtworkClickListener implements OnClickListener {

    final ArtworkPagerAdapter adapter;

    ArtworkClickListener(final ArtworkPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View view) {
        PlayAudioActivity activity = adapter.activityRef.get();
        if (activity != null && adapter.isValidClick(view, activity)) {
            // isValidClick has already ensured the tag is non-null.
            int tag = ((Integer) view.getTag()).intValue();

            if (tag == activity.selectedPage) {
                List<MusicAccessor> items = adapter.getItems();
                int id = activity.getIdAt(items, activity.selectedPage);
                // Plays only when the artwork is not at default scale, the player is not busy and
                // the track is not already current. In every other case animateArtworkIn shrinks the
                // artwork back and opens the link gate.
                if (!activity.isArtworkDefaultScale(view)
                        && !activity.isAnimating()
                        && !activity.isCurrentIndex(id)) {
                    activity.currentIndex = activity.selectedPage;
                    activity.setMusicAccessor(activity.getAccessorAt(activity.getMusicList(),
                            activity.currentIndex));
                    activity.playIndex(activity.currentIndex, false);
                } else {
                    activity.animateArtworkIn(view);
                }
            } else if (tag > activity.selectedPage) {
                // Tags outside 0 through size() are ignored.
                if (tag <= activity.getMusicList().size()) {
                    activity.selectPage(tag, true);
                }
            } else if (tag < activity.selectedPage) {
                if (tag >= 0) {
                    activity.selectPage(tag, true);
                }
            }
        }
    }
}
