package com.mobile.bizo.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from its set size until it fits the view.
 */
public class TextFitTextView extends TextView {
    private float maxTextSize;

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size set in XML is the upper bound the text shrinks from.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets the text before maxTextSize is assigned, so fitting is
        // skipped while it is still 0.
        if (maxTextSize > 0) {
            fitText();
        }
    }

    private void fitText() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getFittingTextSize(this, maxTextSize));
    }

    /**
     * The largest size, at most maxTextSize, at which the view's text fits its width, height and
     * line limit; maxTextSize while the view has no size yet.
     */
    public static float getFittingTextSize(TextView view, float maxTextSize) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        int height = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return maxTextSize;
        }
        int maxLines = view.getMaxLines();
        // A copy, so trying sizes leaves the view's own paint unchanged.
        TextPaint paint = new TextPaint(view.getPaint());
        float size = maxTextSize;
        // Steps down 1px at a time and stops once size is no longer above 1; that last size is
        // returned even if the text still does not fit.
        while (size > 1) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(view.getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // A negative maxLines means no line limit.
            if (layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines)) {
                break;
            }
            size--;
        }
        return size;
    }
}
