/*
 * Keeps the help pager circular over pages 1 to 5, treating positions outside that range as the
 * page at the other end. For example, swiping past page 5 onto 6 shows the texts for page 1, and
 * once scrolling is idle the pager jumps to 1 without animation. Flicks are blocked while a page
 * settles; on idle, flicking and the scroll view are enabled again.
 */
package jp.selvedex.mle.android.mixtrax.activities;

class HelpPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final HelpActivity activity;

    HelpPageChangeListener(HelpActivity a) {
        this.activity = a;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int index = this.activity.viewPager.getCurrentItem();
        switch (state) {
        case 0: // idle
            if (index > 5) {
                this.activity.viewPager.setCurrentItem(1, false);
            } else if (index < 1) {
                this.activity.viewPager.setCurrentItem(5, false);
            }
            this.activity.scrollView.setScrollable(true);
            this.activity.viewPager.setFlickable(true);
            break;
        case 2: // settling
            this.activity.viewPager.setFlickable(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.currentPage = position;
        if (position > 5) {
            this.activity.currentPage = 1;
        } else if (position < 1) {
            this.activity.currentPage = 5;
        }
        this.activity.showHelpTexts(this.activity.currentPage);
        this.activity.updatePageIndicators(this.activity.currentPage);
    }
}
