/*
 * TextView that, once inflated from XML, becomes a single-line marquee repeating without limit,
 * with selectable text but not focusable and without a movement method.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setHorizontallyScrolling(true);
        setMarqueeRepeatLimit(-1);
        // Must come before the next three calls: setTextIsSelectable also makes the view focusable
        // and sets a movement method, which those calls turn back off.
        if (!isTextSelectable()) {
            setTextIsSelectable(true);
        }
        setFocusable(false);
        setFocusableInTouchMode(false);
        setMovementMethod(null);
    }
}
