/*
 * Extends the support ViewPager so touch paging can be switched off and programmatic page changes
 * animate for a fixed 300 ms. At construction it uses reflection to replace ViewPager's private
 * scroller with an inner Scroller. setCurrentItem raises mAutoScroll around the superclass call,
 * and a startScroll made while the flag is up swaps the requested duration for SCROLL_DURATION.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ArtworkPager extends ViewPager {
    private static final String VIEW_PAGER_SCROLLER = "mScroller";

    private static final int SCROLL_DURATION = 300;

    private boolean mIsFlickable = true;
    boolean mAutoScroll = false;

    public ArtworkPager(Context context) {
        super(context);
        setArtworkScroller();
    }

    public ArtworkPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setArtworkScroller();
    }

    public void setFlickable(boolean isFlickable) {
        mIsFlickable = isFlickable;
    }

    public boolean isFlickable() {
        return mIsFlickable;
    }

    private void setArtworkScroller() {
        try {
            Class<ViewPager> cls = ViewPager.class;

            Field f = cls.getDeclaredField(VIEW_PAGER_SCROLLER);
            f.setAccessible(true);
            // If the field lookup or assignment fails, the exception is printed and the default
            // scroller stays, so the fixed duration never applies.
            f.set(this, new ArtworkPagerScroller(this, getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Marks a scroll started by this call as programmatic; the flag is cleared when it returns.
        mAutoScroll = true;
        super.setCurrentItem(item, smoothScroll);
        mAutoScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves swipe gestures with the children, while setCurrentItem can still
        // change pages.
        if (!mIsFlickable) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    protected class ArtworkPagerScroller extends Scroller {
        private ArtworkPager mArtworkPager;

        private ArtworkPagerScroller(ArtworkPager artworkPager, Context context) {
            super(context);
            this.mArtworkPager = artworkPager;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The bare mAutoScroll is the enclosing pager's field; in the shown construction
            // mArtworkPager is that same pager, so both operands read one flag.
            duration = (mAutoScroll || mArtworkPager.mAutoScroll)
                    ? SCROLL_DURATION : duration;

            // Clearing here means only the first scroll after setCurrentItem gets the fixed
            // duration; later scrolls keep the duration ViewPager passes.
            mAutoScroll = mArtworkPager.mAutoScroll = false;
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
