/*
 * Lays out an exercise's cells as left-aligned rows of word views and fills blanks with dropped
 * words. Rows wrap when their running width reaches the available width, and a "|" cell starts a
 * new row. setSentence and scheduleRebuild lead to buildLayout, which waits for a measured width
 * when none is known, replaces every child view and refills blankViews with the views of completed
 * cells. handleDrop matches a screen rectangle against those views, writes the word into the cell
 * with the largest overlap and schedules a rebuild.
 */
package com.ralvivex.grammar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.grammar.R;
import com.ralvivex.grammar.model.Exercise;

import java.util.ArrayList;

public class SentenceContainerLayout extends LinearLayout {

	Exercise sentence = null;
	/**
	 * Views of completed cells from the latest build, scanned by handleDrop; the list starts null,
	 * so a build must have run before a drop is handled.
	 */
	ArrayList<UnderlineTextView> blankViews = null;
	/**
	 * Pixel width used for wrapping; 0 means not yet measured, so setSentence defers building
	 * until the next global layout.
	 */
	int containerWidth = 0;
	Context context = null;
	public SentenceContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPadding((int)context.getResources().getDimension(R.dimen._26dp), (int)context.getResources().getDimension(R.dimen._12dp), (int)context.getResources().getDimension(R.dimen._26dp), (int)context.getResources().getDimension(R.dimen._12dp));
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
	}

	public void setSentence(Exercise exercise, final Boolean tv) {
		
		if(exercise == null) return;
		this.sentence = exercise;
		
		if (containerWidth == 0) {
			ViewTreeObserver vto = getViewTreeObserver();
			// The listener removes itself before reading the measured width, so it builds only
			// once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @SuppressLint("NewApi") @Override
	            public void onGlobalLayout() {
	                ViewTreeObserver obs = getViewTreeObserver();
	                obs.removeOnGlobalLayoutListener(this);
	                containerWidth = getMeasuredWidth();
	                buildLayout(tv);
	            }
	        });
		} else {
			buildLayout(tv);
		}
	}
	
	void buildLayout(final Boolean tv)
	{
		if(sentence == null) return;
		LinearLayout sentenceLayout = new LinearLayout(context);
		sentenceLayout.setGravity(Gravity.LEFT);
		sentenceLayout.setOrientation(VERTICAL);
		sentenceLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if(blankViews == null) blankViews = new ArrayList<UnderlineTextView>();
		blankViews.clear();
		// Example: with containerWidth 1000 px and _30dp at 60 px, rows wrap at 1000 - 120 = 880
		// px.
		int maxWidth = containerWidth - (int)context.getResources().getDimension(R.dimen._30dp) * 2;
		
		LinearLayout currentLayout = new LinearLayout(context);
		currentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if(tv)
			currentLayout.setGravity(Gravity.LEFT);
		else
			currentLayout.setGravity(Gravity.LEFT);
		currentLayout.setOrientation(HORIZONTAL);
		int width = 0;
		// Width of the first cell plus its space, set once; in characterMode it acts as a
		// look-ahead for uncompleted cells.
		int cellWidth = -1;
		ArrayList<Exercise.Cell> cells = sentence.getCells();
		for (int i = 0; i < cells.size(); i++) {
			UnderlineTextView wordTextView = new UnderlineTextView(context);
			wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._16sp));
			wordTextView.setTextColor(Color.parseColor("#ff3d3e40"));
			// A "|" cell is shown as a space; other cells are rendered from HTML.
			wordTextView.setText(cells.get(i).toString().equals("|") ? " " : Html.fromHtml(cells.get(i).toString()));
			// Completed cells become drop targets: underlined unless in characterMode, shown as
			// plain text and clickable.
			if (cells.get(i).isCompleted() ) {

				if (!sentence.characterMode) {
				wordTextView.setUnderline(Color.parseColor("#ff3d3e40"));
				}
				wordTextView.setText(cells.get(i).toString() );
					
				wordTextView.setClickable(true);

				wordTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Exercise.Cell cell = (Exercise.Cell) v.getTag();
							// The cell stays completed with empty padded text, and the rebuild
							// rewraps rows for the shorter text.
							cell.setCompleted(true);
							cell.setPaddedText("");
							((TextView) v).setText("");
							scheduleRebuild(tv);
					}
				});
				blankViews.add(wordTextView);
			}
			wordTextView.measure(0, 0);
			width += wordTextView.getMeasuredWidth();
			
			TextView space = new TextView(context);
			space.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._16sp));
			if (i != cells.size() - 1)
			{
				space.setText(" ");
				space.setTextColor(Color.parseColor("#ff3d3e40"));
				space.measure(0, 0);
				width += space.getMeasuredWidth();
			}
			
			if(cellWidth == -1)
				cellWidth = wordTextView.getMeasuredWidth() + space.getMeasuredWidth();
			wordTextView.setTag(cells.get(i));

			// On "|" the current row is closed and width restarts at 0; the "|" cell's own views
			// join no row.
			if (cells.get(i).toString().equals("|")) {
				
				sentenceLayout.addView(currentLayout);
				currentLayout = new LinearLayout(context);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, (int)context.getResources().getDimension(R.dimen._10dp), 0, 0);
				currentLayout.setLayoutParams(lp);
				currentLayout.setOrientation(HORIZONTAL);
				width = 0;
			}

			else if(width >= maxWidth && sentence.characterMode == false || width + cellWidth >= maxWidth && sentence.characterMode == true && cells.get(i).isCompleted() == false 
					|| width >= maxWidth && sentence.characterMode == true && cells.get(i).isCompleted() == true)
			{
				// Outside characterMode a row closes once width reaches maxWidth; in characterMode
				// an uncompleted cell closes it one cellWidth early. The cell that triggers the
				// wrap opens the next row. Example: maxWidth 880, width 850 and cellWidth 40 wrap
				// an uncompleted cell (890 ≥ 880) but not a completed one.
				sentenceLayout.addView(currentLayout);
				currentLayout = new LinearLayout(context);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, (int)context.getResources().getDimension(R.dimen._10dp), 0, 0);
				currentLayout.setLayoutParams(lp);
				currentLayout.setOrientation(HORIZONTAL);
				currentLayout.setGravity(Gravity.LEFT);

				currentLayout.addView(wordTextView);
				width = wordTextView.getMeasuredWidth();
				if (i != cells.size() - 1) {
					currentLayout.addView(space);
					width += space.getMeasuredWidth();
				}
			}
			else {
				currentLayout.addView(wordTextView);
				if (i != cells.size() - 1)
				 {
					currentLayout.addView(space);
				 }
			}
		}
	
		sentenceLayout.addView(currentLayout);
		this.removeAllViews();
		this.addView(sentenceLayout);
	}
	
	/**
	 * Takes area in screen coordinates. The first pass highlights each overlapping blank and finds
	 * the largest overlap, and the second picks the first blank with that overlap. With v null it
	 * only highlights that blank. Returns true whenever a blank overlapped, even if nothing was
	 * filled.
	 */
	public boolean handleDrop(Rect area, View v, final Boolean tv) {
		int maxOverlap = 0;
		for (UnderlineTextView view : blankViews) {
			Rect blankRect = new Rect();
			int [] coords = new int[2];
			view.getDrawingRect(blankRect);
			view.getLocationOnScreen(coords);
			// Moves the view-local drawing rect to screen coordinates so it can be compared with
			// area.
			blankRect.offset(coords[0], coords[1]);
			// intersect() shrinks blankRect to the overlapping part.
			if (blankRect.intersect(area)) {
				view.setBackgroundColor(Color.LTGRAY);
				int overlap = blankRect.width() * blankRect.height();
				if (maxOverlap < overlap)
					maxOverlap = overlap;
				
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			
		}
		
		boolean didUseWord = false;
		// Keeps a tie on the maximum overlap from choosing more than one blank.
		boolean didFixArea = false; 
		// Look for the blank the user is trying to fill in.
		for (UnderlineTextView view : blankViews) {
			Rect blankRect = new Rect();
			int [] coords = new int[2];
			view.getDrawingRect(blankRect);
			view.getLocationOnScreen(coords);
			blankRect.offset(coords[0], coords[1]);
			
			if (blankRect.intersect(area) && maxOverlap == blankRect.width() * blankRect.height() && !didFixArea) {
				didFixArea = true; 
				if (v != null) {
					// There is a view that the user has moved.
					Log.e("SentenceContainer", "v is not null");
					if (v instanceof WordOptionView) {
						WordOptionView wordOption = (WordOptionView) v;						
						view.setBackgroundColor(Color.TRANSPARENT);
							// Fill in the blank with the chosen word.
							Exercise.Cell cell = (Exercise.Cell) view.getTag();

							cell.setPaddedText(wordOption.getText().toString().trim());

							// The view shows the padded word at once, and the rebuild then
							// regenerates every view from the cells.
							String text = " " + cell.toString()	+ " ";
							view.setText(text);
							scheduleRebuild(tv);
					}
				} else {
					view.setBackgroundColor(Color.LTGRAY);
				}
				didUseWord = true;
				
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		return didUseWord;
	}
	
	/**
	 * Each call adds its own one-shot listener, which re-reads the measured width before
	 * rebuilding, so width changes are picked up.
	 */
	public void scheduleRebuild(final Boolean b) {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi") @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                containerWidth = getMeasuredWidth();
                buildLayout(b);
            }
        });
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

}
