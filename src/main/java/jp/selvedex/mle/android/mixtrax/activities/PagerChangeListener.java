/*
 * Mirrors the artwork pager's scrolling into the activity. A drag or a page selection turns slide
 * animation on. When scrolling stops, the page it stopped on is recorded and its artwork is
 * rescaled.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.support.v4.view.ViewPager;

class PagerChangeListener implements ViewPager.OnPageChangeListener {
    final PlayAudioActivity activity;

    PagerChangeListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    /**
     * Scroll offsets are ignored; only page selection and scroll state changes matter here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) { }

    @Override
    public void onPageSelected(int i) {
        activity.setArtworkAnimated(true);// スライドアニメーションオン
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every state except IDLE counts as SCROLLING, so selectedPage and the artwork scale
        // change only once the pager comes to rest.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                activity.selectedPage = activity.artworkPager.getCurrentItem();
                activity.updateArtworkScale(activity.selectedPage);
                activity.scrollState = ScrollState.IDLE;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                activity.setArtworkAnimated(true);// スライドアニメーションオン
                activity.scrollState = ScrollState.SCROLLING;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                activity.scrollState = ScrollState.SCROLLING;
                break;
            default:
                activity.scrollState = ScrollState.SCROLLING;
                break;
        }
    }
}
