/*
 * Before each layout, sets the text size to 75% of the view's height in pixels.
 */
package com.ralvivex.grammar.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GSATextView extends TextView {

    public GSATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSATextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void scaleTextSize(int h) {
        float textSize = h * 0.75f;
        float scale = getResources().getDisplayMetrics().density;
        // setTextSize(float) takes scaled-pixel units, so the pixel size is first divided by the
        // density; e.g. a 40 px tall view at density 2 gives 30 px, passed as 15.
        setTextSize(textSize / scale);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        scaleTextSize(bottom - top);
        super.onLayout(changed, left, top, right, bottom);
    }
}
