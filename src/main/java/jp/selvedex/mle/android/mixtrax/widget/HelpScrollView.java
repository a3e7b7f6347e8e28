/*
 * ScrollView whose interception of child touch events can be turned off with setScrollable(false).
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HelpScrollView extends ScrollView {
    private boolean scrollable = true;

    public HelpScrollView(Context context) {
        super(context);
    }

    public HelpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean flag) {
        scrollable = flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // Only interception is blocked; onTouchEvent is inherited unchanged.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
