/*
 * Answers one question while a drag is in progress: which way, if any, the page should scroll. It
 * does this by comparing the dragged shadow's screen rectangle with this layout's own position on
 * screen.
 */
package com.ralvivex.grammar.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralvivex.grammar.R;

/**
 * Shown while a word is dragged. A dragged word that reaches its top or bottom strip asks the
 * page to scroll that way.
 */
public class ScrollDisplayerLayout extends LinearLayout {

	public ScrollDisplayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * shadowRect is in screen coordinates. Returns 1 when it reaches the top strip (scroll up), -1
	 * when it reaches the bottom strip (scroll down), else 0. Each strip is _35dp high.
	 */
	public int getScrollDirection(Rect shadowRect) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		int strip = (int) getResources().getDimension(R.dimen._35dp);

		// The top test runs first, so a shadow tall enough to touch both strips gets 1. Example:
		// with the layout's top at 200 and a strip of 50, a shadow whose top is at 240 gives 1.
		if (shadowRect.top <= location[1] + strip) {
			return 1;
		}
		if (shadowRect.bottom >= location[1] + getHeight() - strip) {
			return -1;
		}
		return 0;
	}

}
