/*
 * Before each layout, resizes the text to fit the view: the size starts at 90% of the height, and
 * if the measured text is wider than 90% of the width, the size is scaled down in proportion.
 */
package com.ralvivex.grammar.component;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class GSAFitTextView extends TextView {

    public GSAFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSAFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void fitTextSize(int w, int h) {
        float textSize = h * 0.9f;
        String text = getText().toString();
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(getTypeface());
        paint.getTextBounds(text, 0, text.length(), bounds);
        if ( bounds.width() > w * 0.9f ) {
            // Text width grows in step with size, so this brings the width to about 90% of w; e.g.
            // h=100 and w=200 with text 300 px wide at 90 px gives 90*180/300 = 54 px.
            textSize = (textSize * w * 0.9f) / bounds.width();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        fitTextSize(right - left, bottom - top);
        super.onLayout(changed, left, top, right, bottom);
    }
}
