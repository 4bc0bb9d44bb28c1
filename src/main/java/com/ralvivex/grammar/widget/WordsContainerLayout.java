/*
 * Shows an exercise's choices as centered rows of word views, wrapping when the running width
 * reaches the available width. bind and setEntry store the exercise and call buildWordViews,
 * waiting for a global layout to measure the container when no width is known. bind takes the
 * width from the caller, while setEntry keeps the stored one. Each word view carries its choice
 * index, and while the layout is enabled a touch down passes the view and index to the hosting
 * quiz activity's startWordDrag.
 */
package com.ralvivex.grammar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralvivex.grammar.Quiz2Activity;
import com.ralvivex.grammar.Quiz3Activity;
import com.ralvivex.grammar.R;
import com.ralvivex.grammar.model.Exercise;

import java.util.ArrayList;

public class WordsContainerLayout extends LinearLayout implements View.OnTouchListener {

	Exercise sentence = null;
	int containerWidth = 0;
	Context context = null;
	/**
	 * Set only through setEnabled; onTouch passes touches on only while it is true.
	 */
	boolean enabled = false;

	public WordsContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPadding((int)context.getResources().getDimension(R.dimen._26dp), (int)context.getResources().getDimension(R.dimen._12dp), (int)context.getResources().getDimension(R.dimen._26dp), (int)context.getResources().getDimension(R.dimen._12dp));
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
	}


    void buildWordViews() 
    {
    	if(sentence == null) return;
		this.removeAllViews();

		int maxWidth = containerWidth - (int)context.getResources().getDimension(R.dimen._30dp) * 2;
		LinearLayout currentLayout = new LinearLayout(context);
		currentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		currentLayout.setGravity(Gravity.CENTER);
		currentLayout.setOrientation(HORIZONTAL);
		int width = 0;

		ArrayList<String> choices = sentence.getChoices();
		for (int i = 0; i < choices.size(); i++) {
			
			WordOptionView wordOption = new WordOptionView(context);
			wordOption.setTextColor(getResources().getColor(R.color.redorange_color));
			wordOption.setText(" " + choices.get(i) + " ");
			final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
			// Every choice except the last gets a right margin of _10dp.
			if (i < choices.size() - 1) {
				lp.setMargins(0, 0, (int)context.getResources().getDimension(R.dimen._10dp), 0);
				wordOption.setLayoutParams(lp);
			}
			wordOption.measure(0, 0);

			// onTouch reads this index back and hands it to startWordDrag.
			wordOption.setTag(i);
			// Each word adds its measured width plus 2 × _10dp, last or not: a 120 px word with
			// _10dp at 20 px adds 160 px.
			width += wordOption.getMeasuredWidth() + ((i < choices.size() - 1) ? (int)context.getResources().getDimension(R.dimen._10dp) * 2 : 0) + ((i < choices.size() - 1) ? 0 : (int)context.getResources().getDimension(R.dimen._10dp) * 2);
			
			// For drag 
			wordOption.setOnTouchListener(this);
			// The word that reaches maxWidth starts the next row, whose width restarts at that
			// word's bare width; a first word that alone reaches maxWidth leaves an empty row
			// before it.
			if (width >= maxWidth) {
				addView(currentLayout);
				currentLayout = new LinearLayout(context);
				final LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp1.setMargins(0, (int)context.getResources().getDimension(R.dimen._10dp), 0, 0);
				currentLayout.setLayoutParams(lp1);
				currentLayout.setOrientation(HORIZONTAL);
				currentLayout.setGravity(Gravity.CENTER);
				currentLayout.addView(wordOption);
				width = wordOption.getMeasuredWidth();
			} else {
				currentLayout.addView(wordOption);
			}
		}
		addView(currentLayout);
    	
    }
	
	public void bind(int screenWidth, Exercise entry) {		
		
		if(entry == null) return;
		this.sentence = entry;
		// A screenWidth of 0 falls back to the measured width after the next layout pass.
		this.containerWidth = screenWidth;
		if (containerWidth == 0) {
			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @SuppressLint("NewApi") @Override
	            public void onGlobalLayout() {
	                ViewTreeObserver obs = getViewTreeObserver();
	                obs.removeOnGlobalLayoutListener(this);
	                containerWidth = getMeasuredWidth();
	                buildWordViews();
	            }
	        });
		} else {
			buildWordViews();
		}
	}
	
	/**
	 * Like bind but keeps the stored width, deferring only when none is set yet.
	 */
	public void setEntry(Exercise entry) {		
		
		if(entry == null) return;
		this.sentence = entry;
		if (containerWidth == 0) {
			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @SuppressLint("NewApi") @Override
	            public void onGlobalLayout() {
	                ViewTreeObserver obs = getViewTreeObserver();
	                obs.removeOnGlobalLayoutListener(this);
	                containerWidth = getMeasuredWidth();
	                buildWordViews();
	            }
	        });
		} else {
			buildWordViews();
		}
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Every event is consumed, and only ACTION_DOWN can reach startWordDrag.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		// With any other context or while disabled, the touch is consumed and nothing happens.
		if (context instanceof Quiz2Activity && enabled) {
			Quiz2Activity quiz = (Quiz2Activity) context;
			int wordIndex = (Integer) v.getTag();
			quiz.startWordDrag(v, wordIndex);
			return true;
		} else if (context instanceof Quiz3Activity && enabled) {
			Quiz3Activity quiz = (Quiz3Activity) context;
			int wordIndex = (Integer) v.getTag();
			quiz.startWordDrag(v, wordIndex);
		}
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
