/*
 * Button that, after each layout, shrinks its text in 2 px steps until the text, measured with a
 * scratch Paint, fits the view width. It never goes below 10 dp in pixels, and the final size is
 * applied in pixels. Each pass starts from the current size, so text only shrinks across layouts
 * unless it starts below the floor and is still too wide; in that case it is raised to the floor.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutoFitButton extends Button {
    public AutoFitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitButton(Context context) {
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
        // 10 dp rounded to whole pixels, e.g. 30 at density 3.0.
        int minTextSize = dpToPx(10);
        float currentTextSize = getTextSize();
        tempPaint.setTextSize(currentTextSize);
        float currentTextWidth = tempPaint.measureText(getText().toString());
        while (maxTextWidth < currentTextWidth) {
            // Stops at the floor: 32 steps to 30, and 31 steps to 30 rather than 29 because each
            // step is clamped to the 30 floor.
            if (minTextSize >= currentTextSize) {
                currentTextSize = minTextSize;
                break;
            }
            currentTextSize = Math.max(currentTextSize - 2, minTextSize);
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
        // Adding 0.5 before truncating rounds to nearest: at density 0.75, 10 dp is 7.5 + 0.5 =
        // 8.0, giving 8.
        return (int)((float)(getDensity() * dp) + 0.5f);
    }
}
