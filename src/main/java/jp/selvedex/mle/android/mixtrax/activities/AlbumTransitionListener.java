/*
 * Runs when an animation on the given view ends. It refills the artwork pager from the activity's
 * music list. If that list has entries, it opens LinkGateActivity for the track at currentIndex,
 * fading between screens, with request code 1 for the result.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;

class AlbumTransitionListener extends AnimatorListenerAdapter {
    final PlayAudioActivity activity;
    private final View animatedView;

    AlbumTransitionListener(PlayAudioActivity activity, View target){
        this.activity = activity;
        this.animatedView = target;
    }

    /**
     * The view's animator listener is cleared first so that later animations on the same view do
     * not run this handler again.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // リセット
        animatedView.animate().setListener(null);

        ((ArtworkPagerAdapter) activity.artworkPager.getAdapter()).setItems(activity.getMusicList());

        // An empty list opens nothing. Otherwise currentIndex must index into the list, since both
        // extras below read that entry.
        if (activity.getMusicList().size() != 0) {
            Intent intent = new Intent(activity, LinkGateActivity.class);
            intent.putExtra("ALBUM_IMAGE", ((MusicAccessor) activity.getMusicList().get(activity.currentIndex)).getPath());
            intent.putExtra("SELECT_MUSIC_PATH", ((MusicAccessor) activity.getMusicList().get(activity.currentIndex)).getDetail().getName());
            intent.putExtra("NOTIFICATION_BAR_SIZE", activity.notificationBarSize);
            intent.putExtra("SELECT_MUSIC_INDEX",activity.currentIndex);
            intent.putExtra("THEME_TYPE", PlayAudioActivity.isDarkMode());
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
