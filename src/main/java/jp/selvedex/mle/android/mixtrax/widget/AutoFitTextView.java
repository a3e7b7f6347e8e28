/*
 * TextView that, after each layout, shrinks its text in 2 px steps until the text, measured with a
 * scratch Paint, fits the view width. It never goes below 10 dp in pixels, and the final size is
 * applied in px. A too-wide starting size below the floor is raised to the floor.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {
    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitTextSize();
    }

    private void fitTextSize() {
        Paint tempPaint = new Paint();

        int maxTextWidth = getWidth();
        int minTextSize = dpToPx(10);
        float currentTextSize = getTextSize();
        tempPaint.setTextSize(currentTextSize);
        float currentTextWidth = tempPaint.measureText(getText().toString());
        while (maxTextWidth < currentTextWidth) {
            // A start at or below the floor ends the loop at the floor size, even if the text
            // still does not fit.
            if (minTextSize >= currentTextSize) {
                currentTextSize = minTextSize;
                break;
            }
            // Subtract then clamp: at a 30 floor, 31 becomes 30, not 29.
            currentTextSize -= 2;
            if (currentTextSize < minTextSize) {
                currentTextSize = minTextSize;
            }
            tempPaint.setTextSize(currentTextSize);
            currentTextWidth = tempPaint.measureText(getText().toString());
        }

        // Applied even when no step was taken, re-setting the current size in px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
    }

    private float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    private int dpToPx(double dp) {
        return (int)((float)(getDensity() * dp) + 0.5f);
    }
}
