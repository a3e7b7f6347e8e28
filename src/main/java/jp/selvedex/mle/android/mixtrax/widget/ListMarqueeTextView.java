/*
 * TextView set up after inflation as a single-line marquee that repeats without limit. Its
 * reported focus comes from enableFocus and disableFocus rather than real input focus. TextView
 * runs a marquee only while the view reports being focused or selected, so callers choose which
 * view scrolls.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ListMarqueeTextView extends TextView {
    private boolean focused = false;

    /**
     * Constructor
     *
     * @param context context
     */
    public ListMarqueeTextView(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs   attributes
     */
    public ListMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context  context
     * @param attrs    attributes
     * @param defStyle define style
     */
    public ListMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // These settings are applied only when the view is inflated from XML; a view built in code
        // does not get them.
        super.onFinishInflate();

        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setHorizontallyScrolling(true);
        // -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public void enableFocus() {
        focused = true;
    }

    public void disableFocus() {
        focused = false;
    }
}
