/*
 * Has only the Context constructor, so it is created in code, not inflated from XML; the shared
 * option background is applied at construction and the caller sets the text.
 */
package com.ralvivex.grammar.widget;

import android.content.Context;
import android.widget.TextView;

import com.ralvivex.grammar.R;

/**
 * The TextView of one draggable choice. Its text is the word, and word_option_bg is its
 * background, the same drawable the drag shadow draws.
 */
public class WordOptionView extends TextView {

	public WordOptionView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.word_option_bg);
	}

}
