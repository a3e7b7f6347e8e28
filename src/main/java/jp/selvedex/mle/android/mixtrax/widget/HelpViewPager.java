/*
 * ViewPager with over-scroll effects turned off in both constructors and a flag that, when false,
 * stops it intercepting touches.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HelpViewPager extends ViewPager {
    private boolean flickable = true;

    public HelpViewPager(Context context) {
        super(context);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public HelpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setFlickable(boolean flickable) {
        this.flickable = flickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!flickable) {
            // Only interception is blocked; onTouchEvent is inherited unchanged.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
