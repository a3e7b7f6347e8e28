/*
 * RelativeLayout that exposes its X position as a fraction of its own width.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SlideRelativeLayout extends RelativeLayout {
    public  SlideRelativeLayout(Context context) {
        super(context);
    }

    public  SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getXFraction() {
        // A zero width returns the raw X instead of dividing by zero.
        return this.getWidth() != 0 ? this.getX() / this.getWidth() : this.getX();
    }

    public void setXFraction(float fraction) {
        final int width = this.getWidth();
        // With width 400, a fraction of 0.5 puts X at 200; while the width is 0, any fraction sets
        // X to 0.
        this.setX((width > 0) ? (width * fraction) : 0.0f);
    }
}
