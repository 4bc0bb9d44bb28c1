/*
 * Shows a point string as text and colours its background by rank. The text is set through
 * setPoint and the colour through setBackgroundImg, so callers set both.
 */
package com.ralvivex.grammar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing a lesson's points on a plain coloured badge.
 */
public class PointBadgeView extends TextView {

	public PointBadgeView(Context context) {
		super(context);
	}

	public PointBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPoint(String point) {
		setText(point);
	}

	/**
	 * Sets a solid background colour by rank: 0 is the best (gold), 1 silver and 2 bronze.
	 */
	public void setBackgroundImg(int index) {
		// Any index outside 0 to 2 matches no case, so the previous background is kept.
		switch (index) {
			case 0:
				setBackgroundColor(Color.rgb(255, 193, 7));
				break;
			case 1:
				setBackgroundColor(Color.rgb(176, 176, 176));
				break;
			case 2:
				setBackgroundColor(Color.rgb(205, 127, 50));
				break;
		}
	}

}
