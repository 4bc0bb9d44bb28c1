/*
 * Text view that, after setUnderline, draws a line in the chosen color across its full width after
 * the normal text drawing.
 */
package com.ralvivex.grammar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvivex.grammar.R;

public class UnderlineTextView extends TextView {

	boolean underlined = false;
	int underlineColor = Color.parseColor("#ff74864d");
	
	public UnderlineTextView(Context context) {
		super(context);
	}
	
	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (underlined) {
			float width = getWidth();
			float height = getHeight();
			float strokeWidth = getContext().getResources().getDimension(R.dimen._1dp);
			
			Paint paint = new Paint();
			paint.setColor(underlineColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			// The line sits one stroke width above the bottom edge: a 48 px tall view with a 1 px
			// stroke draws at y = 47.
			canvas.drawLine(0, height - strokeWidth, width, height - strokeWidth, paint);
		}

	}
	
	public void setUnderline(int color) {
		underlined = true;
		underlineColor = color;
		invalidate();
	}

}
