/*
 * Does its work on the first global layout pass while initializing is set. It measures the seek
 * bar and top bar and derives header heights and the page margin for the current orientation. It
 * then applies the theme, updates the margin, refreshes the pager and asks the service for
 * playlist info. Clearing initializing at the end turns later layout passes into no-ops.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.ViewTreeObserver;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PlayAudioActivity activity;

    LayoutReadyListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {

        if (activity.initializing) {
            activity.barWidth = activity.playSeekBar.getProgressDrawable().getBounds().right;
            activity.topBarHeight = activity.findViewById(R.id.tex_player_bg_top2).getHeight();
            // notificationBarSize is the screen height minus the top bar height;
            // AlbumTransitionListener passes it on to LinkGateActivity.
            activity.notificationBarSize = activity.screenHeight - activity.topBarHeight;

            // 1: portrait, 2: landscape
            switch (PlayAudioActivity.orientation) {
                case 1:
                    // Portrait splits the space left after the header, sub-header and bottom extra
                    // into 14, 59 and 27 percent, which sum to 100. For example, 300 px gives 42,
                    // 177 and 81.
                    int topBarSpaceHeight = activity.topBarHeight - activity.headerHeight - activity.bottomExtraHeight - activity.subHeaderHeight;
                    activity.extraHeaderHeight = topBarSpaceHeight * 14 / 100;
                    activity.middleHeight = topBarSpaceHeight * 59 / 100;
                    activity.pageMarginAdjust = activity.findViewById(R.id.tex_player_bg_top2).getWidth();
                    activity.bottomHeaderHeight = topBarSpaceHeight * 27 / 100;

                    break;
                case 2:
                    // In landscape, only middleHeight is set, at 46 percent. For example, 200 px
                    // gives 92.
                    topBarSpaceHeight = activity.topBarHeight - activity.headerHeight;
                    activity.middleHeight = topBarSpaceHeight * 46 / 100;
                    activity.pageMarginAdjust = activity.findViewById(R.id.galleryArea).getWidth();
                    break;
                default:
                    break;
            }

            activity.applyTheme();
            activity.updatePageMargin();
            activity.refreshPager();

            activity.serviceController.sendIntAndStringCommand(ServiceCommand.GET_PLAY_LIST_INFO.getValue(), 0, null);

            activity.initializing = false;
        }
    }
}
