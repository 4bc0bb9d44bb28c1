/*
 * Runs one sentence-building quiz step, in which the learner drags word options into a sentence
 * and then checks the result. It reads the lesson, quiz id, pass (quizOrder) and row index
 * (quizNumber) from the launching Intent, loads every quiz row for that quiz id from the database,
 * and fills the sentence and word containers from the current row. Each drag starts on dragLayer.
 * Its listener rebuilds the shadow's rectangle in screen coordinates and hands it to
 * sentenceContainer. Checking stores the mark, and the navigation buttons then launch the activity
 * for the next row's quiz type and finish this one, so each quiz step is its own activity
 * instance.
 */
package com.ralvivex.grammar;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.model.Exercise;
import com.ralvivex.grammar.model.QuizItem;
import com.ralvivex.grammar.widget.SentenceContainerLayout;
import com.ralvivex.grammar.widget.WordOptionView;
import com.ralvivex.grammar.widget.WordsContainerLayout;

import java.util.List;

public class Quiz3Activity extends QuizBaseActivity
{
	/**
	 * Word options the learner can drag, laid out by loadQuizData at a width that depends on
	 * orientation.
	 */
	WordsContainerLayout wordsContainer;
	/**
	 * Receives the dragged words and holds quizSentence, so it decides where a drop lands.
	 */
	SentenceContainerLayout sentenceContainer;
	
	private int quizId;
	private int lessonId;
	private String lessonCategory;
	private String lessonTitle;
	private String instructionHtml;
	private String sentenceText;
	private String choicesText;
	/**
	 * Choice lines from splitLines, with "<br />" used as the separator and newlines removed.
	 */
	private String[] choiceLines;
	
	/**
	 * Every row of the quiz loaded for quizId. Row 0 also supplies the instruction for the whole
	 * pass.
	 */
	private List<QuizItem> quizRows;
	/**
	 * Built from the current row's question and choices. It is checked only after isFilled reports
	 * that every gap has a word.
	 */
	private Exercise quizSentence;
	
	private ImageView stateIcon;
	private TextView stateText;
	private TextView titleText;
	private TextView instructionText;
	private TextView quizText;
	private Button checkAnswerButton;
	private Button completeAnswerButton;
	private Button completeQuizButton;
	private Button nextQuizButton;
	private TextView currentQuizText;
	/**
	 * 0 for the first pass, which reads the first* columns, and 1 for the second pass, which reads
	 * the second* columns.
	 */
	private int quizOrder;
	/**
	 * Zero-based index into quizRows. The mark is stored as quizNumber + 1.
	 */
	private int quizNumber;
	
	ScrollView scrollView = null;
	/**
	 * The layer that starts every drag and receives its events, so drag coordinates are relative
	 * to it.
	 */
	LinearLayout dragLayer = null;
	/**
	 * Points given for a correct answer and passed on to the next quiz. onCreate replaces this 0
	 * with the extra, which defaults to 1.
	 */
	private float lessonPoints = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
	        // The home arrow only finishes this screen, without moving to another quiz or storing
	        // a mark.
	        case android.R.id.home:
	        	finish();
	            return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	// Number of quizzes in the current quiz set
	private int countPassQuizzes()
	{
		// Counts every row with a nonzero type for the pass, not only a leading run. For example,
		// firstQuizType values {3, 1, 0} give 2 in pass 0. Any quizOrder other than 0 or 1 gives
		// 0.
		int i = 0, count = 0;
		if (quizOrder == 0)
		{
			for (i = 0; i < quizRows.size(); i++)
				if (quizRows.get(i).firstQuizType != 0)	count++;
		}
		else if (quizOrder == 1)
		{
			for (i = 0; i < quizRows.size(); i++)
				if (quizRows.get(i).secondQuizType != 0)	count++;
		}
		return count;
	}
	
	/**
	 * Maps quiz types 1 to 5 to their activities and forwards the lesson state, so the new screen
	 * can keep walking the same rows. It reads the quizNumber field, so callers must update that
	 * field first.
	 */
	private void startQuizActivity(int type, int order)
	{
		Intent intent;
		switch (type)
		{
			case 1:
				intent = new Intent(this, Quiz1Activity.class);
				break;
			case 2:
				intent = new Intent(this, Quiz2Activity.class);
				break;
			case 3:
				intent = new Intent(this, Quiz3Activity.class);
				break;
			case 4:
				intent = new Intent(this, Quiz4Activity.class);
				break;
			case 5:
				intent = new Intent(this, Quiz5Activity.class);
				break;
			// An unknown type, including 0, starts nothing and leaves this activity open.
			default: 
				return;
		}
		intent.putExtra("tag_lesson_category", lessonCategory);
		intent.putExtra("tag_lesson_title", lessonTitle);
		intent.putExtra("tag_lesson_quizid", quizId);
		intent.putExtra("tag_lesson_id", lessonId);
		intent.putExtra("tag_lesson_pointx", lessonPoints);
		intent.putExtra("tag_quiz_order", order);
		intent.putExtra("tag_quiz_number", quizNumber);
		startActivity(intent);
		// Finishing keeps just one quiz screen at a time, so Back does not return to answered
		// steps.
		finish();
	}
	
	// True when this is the last quiz of the second set
	private boolean isLastOfSecondPass()
	{
		if (quizOrder == 1)
		{
			// For example, quizNumber 2 with 3 rows gives index 3, which is at least the size, so
			// this is the last step. The step is also the last when the next row has no
			// second-pass type.
			int index = quizNumber + 1;	
			if (quizRows.size() <= index) return true;
			if (quizRows.get(index).secondQuizType == 0) return true;
		}
		return false;
	}
	
	// True when this is the last quiz of the first set
	private boolean isLastOfFirstPass()
	{
		if (quizOrder == 0)
		{
			// Same rule as isLastOfSecondPass, but for the first set and firstQuizType.
			int index = quizNumber + 1;	
			if (quizRows.size() <= index) return true;
			if (quizRows.get(index).firstQuizType == 0) return true;
		}
		return false;
	}
	
	/**
	 * Builds choiceLines from the raw choices text.
	 */
	private void splitLines(String content)
	{
		// A null content leaves choiceLines as it was.
		if (content == null) return;
		choiceLines = content.split("<br />");
		for(int i = 0; i < choiceLines.length; i++)
			choiceLines[i]=choiceLines[i].replace("\n", "");
	}
	
	/**
	 * Must run after the views are bound in onCreate, because it writes into instructionText,
	 * quizText and both containers.
	 */
	private void loadQuizData()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
		quizRows = LessonDao.getQuizzes(db, quizId);
        
        if (quizRows == null) return;
        // With no rows, the views stay empty and quizSentence stays null.
        if (quizRows.size() == 0) return;
        QuizItem firstItem = quizRows.get(0);
        QuizItem currentItem = quizRows.get(quizNumber);
        if (quizOrder == 0) // First pass
        {
	        // The instruction always comes from row 0, while the question and choices come from
	        // the current row.
	        instructionHtml = firstItem.firstInstruction;
	        sentenceText = currentItem.firstQuestion;
	        choicesText = currentItem.firstChoices;
        }
        else			// Second pass
        {
        	instructionHtml = firstItem.secondInstruction;
	        sentenceText = currentItem.secondQuestion;
	        choicesText = currentItem.secondChoices;
        }
        splitLines(choicesText);
        
        // Each "<br />" becomes " |", so line breaks survive as a marker inside the single-line
        // sentence given to Exercise. For example, "A<br />B" becomes "A |B".
        sentenceText = sentenceText.replace("<br />", " |");
        sentenceText = sentenceText.replace("\n", "");
        instructionText.setText(Html.fromHtml(instructionHtml));
        quizText.setText(sentenceText);
        
        quizSentence = new Exercise(sentenceText, null, choicesText, true);
        sentenceContainer.setSentence(quizSentence, false);
        int wordsWidth = screenWidth;
        // In landscape the word area gets two thirds of the screen width, so 1200 px gives 800 px.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) wordsWidth = wordsWidth * 2 / 3;
        wordsContainer.bind(wordsWidth, quizSentence);
        wordsContainer.setEnabled(true);
	}
		
	@Override
	public boolean isAnswerCorrect()
	{
		// The expected answer comes from the same pass columns as the question shown.
		QuizItem item = quizRows.get(quizNumber);
		String answerText = "";
	    if (quizOrder == 0) answerText = item.firstAnswer;
	    else answerText = item.secondAnswer;
	    // Stores the answer in the base class and in quizSentence before comparing, so isCorrect
	    // judges the words placed against this row's answer.
	    setAnswerText(answerText);
	    quizSentence.setAnswers(answerText);
	    return quizSentence.isCorrect();
	}
	
	private void closeQuiz()
	{
		finish();
	}
	
	/**
	 * Called for a word option view at the given position, and starts a system drag from
	 * dragLayer.
	 */
	@SuppressLint("NewApi")
	public void startWordDrag(View view, int position) 
	{
		// The clip carries "Word <position>" as plain text. For position 3 that is "Word 3".
		String message = "Word " + String.valueOf(position);
        ClipData.Item item = new ClipData.Item(message);
        String[] mime = { ClipDescription.MIMETYPE_TEXT_PLAIN };
        ClipData data = new ClipData(message, mime, item);
        WordDragShadowBuilder shadow = new WordDragShadowBuilder(view, this);
        dragLayer.startDrag(data, shadow, null, 0);
        // Set after each drag starts, replacing the previous listener, so the shadow size and
        // target view used on drop belong to this word.
        dragLayer.setOnDragListener(new SentenceDropListener(shadow, view));
    }
	
	/**
	 * Draws the drag shadow as the option background with the word's text, placed above the
	 * finger.
	 */
	@SuppressLint("NewApi")
	class WordDragShadowBuilder extends View.DragShadowBuilder 
    {
        private Drawable shadowDrawable;
        public WordDragShadowBuilder(View v, Context context) 
        {
            super(v);
            // The same drawable is reused for every shadow, and onProvideShadowMetrics resizes it
            // to the view before drawing.
            shadowDrawable = context.getResources().getDrawable(R.drawable.word_option_bg);
        }
        private void drawShadowText(Canvas canvas, String text, float x, float y, float height)
        {
        	Paint textPaint = new Paint();
        	textPaint.setColor(Color.WHITE);
        	// The caller passes half the view height, so the text size ends up at 3/8 of the view
        	// height. For example, a 40 px view gives 15 px text.
        	textPaint.setTextSize(height * 3/4);
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
    		textPaint.setTextAlign(Paint.Align.CENTER);
    		textPaint.setAntiAlias(true);

    		// Subtracting the offset raises the centred baseline by 1 px. The formula centres the
    		// text because ascent is negative, so y minus half of ascent plus descent puts the
    		// middle of the glyphs on y.
    		int offset = 1;

    		// Vertically center the text around y
    		canvas.drawText(text, x, y - offset - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        @Override
        public void onDrawShadow(Canvas canvas) 
        {
            shadowDrawable.draw(canvas);
            int width = getView().getWidth();
            int height = getView().getHeight();
            String text = "";
            // Text is drawn only for WordOptionView. Any other view gets a shadow with an empty
            // label.
            if (getView() instanceof WordOptionView) 
            {
                text = ((WordOptionView)getView()).getText().toString();
            }
            drawShadowText(canvas, text, width / 2.0F, height / 2.0F, height / 2.0F);
        }
        @Override
        public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint) 
        {
            int width = getView().getWidth();
            int height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            // Places the touch point half a view height below the shadow's bottom edge, so the
            // word floats above the finger. SentenceDropListener undoes the same offsets of width
            // / 2 and 3 * height / 2.
            shadowTouchPoint.set(width / 2, 3 * height / 2);
        }
    }
    
	/**
	 * Turns drag positions into a screen rectangle that matches the drawn shadow and passes it to
	 * sentenceContainer.
	 */
	@SuppressLint("NewApi")
    class SentenceDropListener implements View.OnDragListener 
    {
        WordDragShadowBuilder shadowBuilder;
        View targetView;
        
        public SentenceDropListener(WordDragShadowBuilder shadow, View target)
        {
        	this.shadowBuilder = shadow;
        	this.targetView = target;
        }
        
        @Override
        public boolean onDrag(View v, DragEvent event)
        {
            Rect shadowRect = null;
            switch (event.getAction())
            {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d("Quiz3Activity", "Action is DragEvent.ACTION_DRAG_STARTED");

                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d("Quiz3Activity", "Action is DragEvent.ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                	Log.e("Quiz3Activity", "Action is DragEvent.ACTION_DRAG_LOCATION - " + v.getWidth() + ", " + v.getHeight());
                	// Sizes come from the dragged view, the same values onProvideShadowMetrics
                	// used, so the rectangle matches what the user sees.
                	int shadowHeight = shadowBuilder.getView().getHeight();
                    int shadowWidth = shadowBuilder.getView().getWidth();
                    int shadowOffsetX = shadowWidth/2;
                    int shadowOffsetY = 3 * shadowHeight/2;
                    int[] location = new int[2];
                    dragLayer.getLocationOnScreen(location);
                    // Shadow rectangle in screen coordinates
                    shadowRect = new Rect((int)event.getX() + location[0] - shadowOffsetX, (int)event.getY() + location[1] - shadowOffsetY,
					            (int)event.getX() + location[0] + shadowWidth - shadowOffsetX, (int)event.getY() + location[1] + shadowHeight - shadowOffsetY);
					// While the finger moves, a null view is passed, so the sentence only gets the
					// shadow's position and no word.
					sentenceContainer.handleDrop(shadowRect, null, true);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d("Quiz3Activity", "Action is DragEvent.ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d("Quiz3Activity","ACTION_DROP event");
                    shadowHeight = shadowBuilder.getView().getHeight();
                    shadowWidth = shadowBuilder.getView().getWidth();
                    shadowOffsetX = shadowWidth/2;
                    shadowOffsetY = 3 * shadowHeight/2;
                    location = new int[2];
                    dragLayer.getLocationOnScreen(location);
                    // Shadow rectangle in screen coordinates
                    shadowRect = new Rect((int)event.getX() + location[0] - shadowOffsetX, (int)event.getY() + location[1] - shadowOffsetY,
					            (int)event.getX() + location[0] + shadowWidth - shadowOffsetX, (int)event.getY() + location[1] + shadowHeight - shadowOffsetY);
					// On drop the dragged word view is passed with the same rectangle, so the word
					// is placed where its shadow was.
					sentenceContainer.handleDrop(shadowRect, targetView, true);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d("Quiz3Activity","Action is DragEvent.ACTION_DRAG_ENDED");
                    break;
                default: 
                	break;
            }
            // Returning true for every action, including ACTION_DRAG_STARTED, keeps the layer
            // receiving the rest of the drag's events.
            return true;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz2_layout);
		
		Intent intent = getIntent();
        lessonCategory = intent.getStringExtra("tag_lesson_category");
        lessonTitle = intent.getStringExtra("tag_lesson_title");
        quizId = intent.getIntExtra("tag_lesson_quizid", 0);
        lessonId = intent.getIntExtra("tag_lesson_id", 0);
        quizOrder = getIntent().getIntExtra("tag_quiz_order", 0);
        quizNumber = getIntent().getIntExtra("tag_quiz_number", 0);
        // Missing extras fall back to 0 for the ids, the pass and the row, and to 1 for the
        // points.
        lessonPoints = getIntent().getFloatExtra("tag_lesson_pointx", 1);
        if (lessonCategory == null || lessonTitle == null)
        {
        	// finish() does not stop this method, so setup below still runs on a screen that is
        	// closing.
        	finish();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	Resources resource = getResources();
        	BitmapDrawable background = new BitmapDrawable(resource, BitmapFactory.decodeResource(resource, R.mipmap.back_title));
            actionBar.setBackgroundDrawable(background);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(lessonCategory);
        }
        
        scrollView = (ScrollView) findViewById(R.id.sv_main);
        dragLayer = (LinearLayout) findViewById(R.id.ll_dragger);
        sentenceContainer = (SentenceContainerLayout) findViewById(R.id.scl_container);
        wordsContainer = (WordsContainerLayout) findViewById(R.id.wcl_container);
        stateIcon = (ImageView) findViewById(R.id.img_state);
        stateText = (TextView) findViewById(R.id.txt_state);
        titleText = (TextView) findViewById(R.id.txt_title);
        instructionText = (TextView) findViewById(R.id.txt_instruction);
        quizText = (TextView) findViewById(R.id.txt_quiz);
        
        titleText.setText(lessonTitle);
		checkAnswerButton = (Button) findViewById(R.id.but_checkanswer);
		// Does nothing until every gap holds a word. After that, it scores, stores the mark, and
		// swaps the check button for the button that leads onward.
		checkAnswerButton.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View view) 
	    	{
	    		if (quizSentence.isFilled())
	    		{
	    			float points = 0;
	    			if (isAnswerCorrect())
	    			{
	    				stateIcon.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
	    				stateText.setText("CORRECT");
	    				stateText.setTextColor(Color.rgb(26, 159, 49));
	    				stateIcon.setVisibility(View.VISIBLE);
	    				stateText.setVisibility(View.VISIBLE);
	    				// A wrong answer keeps 0 points but is still written to the database.
	    				points = 1.0F * lessonPoints;
	    				playCorrectSound();
	    			}
	    			else
	    			{
	    				stateIcon.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
	    				stateText.setText("INCORRECT");
	    				stateText.setTextColor(Color.rgb(196, 62, 40));
	    				stateIcon.setVisibility(View.VISIBLE);
	    				stateText.setVisibility(View.VISIBLE);
	    				playIncorrectSound();
	    				showAnswerButtonVisible();
	    			}
                    SQLiteDatabase db = DatabaseHelper.getInstance(Quiz3Activity.this).getWritableDatabase();
                    // The row is stored 1-based under the current pass, so quizNumber 0 is saved
                    // as quiz 1.
                    LessonDao.updateQuizMark(db, quizOrder, quizId, quizNumber + 1, points);

                    // Disabling the button stops a second check of the same step.
                    checkAnswerButton.setEnabled(false);
	    			// Points are awarded only after the last step of the second pass, and
	    			// updateScore runs only after the last step of the first pass.
	    			if (isLastOfSecondPass()) awardPoints(lessonId);
		    		nextQuizButton.setEnabled(true);
	    			if (isLastOfFirstPass())
	    			{
	    				playCompletedSound();
	    				updateScore(lessonId);
	    				nextQuizButton.setText(getString(R.string.start_quiz2));
	    			}
		    		checkAnswerButton.setVisibility(View.INVISIBLE);
		    		// At the end of the second pass completeAnswerButton is shown, at the end of
		    		// the first pass completeQuizButton, and on any other step nextQuizButton.
		    		if (isLastOfSecondPass())
		    		{
		    			completeQuizButton.setVisibility(View.GONE);
		    			completeAnswerButton.setVisibility(View.VISIBLE);
		    		}
		    		else if (isLastOfFirstPass())
		    		{
		    			completeQuizButton.setVisibility(View.VISIBLE);
		    			completeAnswerButton.setVisibility(View.GONE);
		    		}
		    		else
		    		{
		    			completeQuizButton.setVisibility(View.GONE);
		    			completeAnswerButton.setVisibility(View.GONE);
		    			nextQuizButton.setVisibility(View.VISIBLE);
		    			// Returning early keeps nextQuizButton visible, while the two end-of-pass
		    			// branches fall through and hide it.
		    			return;
		    		}
		    		nextQuizButton.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    });
		completeAnswerButton = (Button) findViewById(R.id.but_completeanswer);
	    completeAnswerButton.setVisibility(View.GONE);
	    // All three navigation listeners behave the same. In the first set they advance while the
	    // next row has a firstQuizType. Otherwise they restart at row 0 with the second set. In
	    // the second set they close when rows run out or the next secondQuizType is 0.
	    completeAnswerButton.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View view) 
	    	{
		    	if (quizOrder == 0) // First pass
		    	{
			    	if (quizRows.size() > quizNumber+1)
			    	{
			    		// Increments the field before startQuizActivity, which forwards
			    		// quizNumber. For example, with quizNumber 1 and 3 rows, row 2 with
			    		// firstQuizType 4 opens Quiz4Activity in pass 0.
			    		quizNumber++;
			    		QuizItem quiz = quizRows.get(quizNumber); 
			    		if (quiz.firstQuizType != 0)
			    		{
			    			startQuizActivity(quiz.firstQuizType, 0);
			    			return;
			    		}
			    	}
			    	// No more quizzes in the first set: start the second set
			    	quizNumber = 0;
			    	// If row 0 has no valid secondQuizType, startQuizActivity returns and this
			    	// screen stays open with quizNumber reset to 0.
			    	startQuizActivity(quizRows.get(quizNumber).secondQuizType, 1);
		    	}
		    	else			// Second pass
		    	{
		    		// In pass 1 the screen closes when no row follows, or when the next row's
		    		// secondQuizType is 0.
		    		if (quizRows.size() <= quizNumber+1) closeQuiz();
		    		else
		    		{
		    			quizNumber++;
			    		QuizItem quiz = quizRows.get(quizNumber); 
			    		if (quiz.secondQuizType == 0)	closeQuiz();
			    		else				startQuizActivity(quiz.secondQuizType, 1);
		    		}
		    	}
	    	}
		});
		completeQuizButton = (Button) findViewById(R.id.but_completequiz);
		// Has the same flow as completeAnswerButton. It is shown after checking the last step of
		// the first pass, so in practice it leads into the second pass from row 0.
		completeQuizButton.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View view) 
	    	{
		    	if (quizOrder == 0) // First pass
		    	{
			    	if (quizRows.size() > quizNumber+1)
			    	{
			    		quizNumber++;
			    		QuizItem quiz = quizRows.get(quizNumber); 
			    		if (quiz.firstQuizType != 0)
			    		{
			    			startQuizActivity(quiz.firstQuizType, 0);
			    			return;
			    		}
			    	}
			    	// No more quizzes in the first set: start the second set
			    	quizNumber = 0;
			    	startQuizActivity(quizRows.get(quizNumber).secondQuizType, 1);
		    	}
		    	else			// Second pass
		    	{
		    		if (quizRows.size() <= quizNumber+1) closeQuiz();
		    		else
		    		{
		    			quizNumber++;
			    		QuizItem quiz = quizRows.get(quizNumber); 
			    		if (quiz.secondQuizType == 0)	closeQuiz();
			    		else				startQuizActivity(quiz.secondQuizType, 1);
		    		}
		    	}
	    	}
		});
		nextQuizButton = (Button) findViewById(R.id.but_nextquiz);
		nextQuizButton.setVisibility(View.INVISIBLE);
		// Has the same flow again. It is shown after checking any step that is not the last of
		// either pass.
		nextQuizButton.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View view) 
	    	{
		    	if (quizOrder == 0) // First pass
		    	{
			    	if (quizRows.size() > quizNumber+1)
			    	{
			    		quizNumber++;
			    		QuizItem quiz = quizRows.get(quizNumber); 
			    		if (quiz.firstQuizType != 0)
			    		{
			    			startQuizActivity(quiz.firstQuizType, 0);
			    			return;
			    		}
			    	}
			    	// No more quizzes in the first set: start the second set
			    	quizNumber = 0;
			    	startQuizActivity(quizRows.get(quizNumber).secondQuizType, 1);
		    	}
		    	else			// Second pass
		    	{
		    		if (quizRows.size() <= quizNumber+1) closeQuiz();
		    		else
		    		{
		    			quizNumber++;
			    		QuizItem quiz = quizRows.get(quizNumber); 
			    		if (quiz.secondQuizType == 0)	closeQuiz();
			    		else				startQuizActivity(quiz.secondQuizType, 1);
		    		}
		    	}
	    	}
		});
	    // Runs after every view and listener is set, because it fills views bound above.
	    loadQuizData();

	    currentQuizText = (TextView) findViewById(R.id.txt_currentQuiz);
		// Shows the 1-based position over the count for the pass. For example, quizNumber 1 with 3
		// counted rows shows "2/3".
		currentQuizText.setText((quizNumber + 1) + "/" + countPassQuizzes());
		
		// Before checking, the end-of-pass buttons stay hidden. INVISIBLE reserves space for the
		// button that will appear later, while GONE reserves none.
		if (isLastOfSecondPass())
		{
			completeAnswerButton.setVisibility(View.INVISIBLE);
			completeQuizButton.setVisibility(View.GONE);
		}
		else if (isLastOfFirstPass())
		{
			completeAnswerButton.setVisibility(View.GONE);
			completeQuizButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			completeAnswerButton.setVisibility(View.GONE);
			completeQuizButton.setVisibility(View.GONE);
		}

		// Logs the screen view under the lesson title.
		AnalyticsHelper.logViewItem(getApplication(), "Quiz 3 Screen :" + lessonTitle);
	}
}
