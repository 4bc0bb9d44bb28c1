/*
 * Runs one multiple-choice quiz step for a lesson and then chains to the next step's screen.
 * onCreate reads the lesson and position extras, loads every QuizItem of the quiz and builds one
 * radio button per choice of the current item. The check button grades the chosen letter, stores a
 * mark and shows which of the next, complete-quiz or complete-answer buttons applies. quizItems,
 * quizNumber and quizOrder are the shared state: quizOrder 0 walks the first pass using
 * firstQuizType, order 1 the second pass using secondQuizType, and each step is a new activity
 * started by openQuiz.
 */
package com.ralvivex.grammar;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.model.QuizItem;

import java.util.List;

public class Quiz4Activity extends QuizBaseActivity
{
	private ImageView stateImage;
	private TextView stateText, instructionText, titleText, quizText, currentQuizText;
	private RadioGroup answerGroup;
	private Button checkAnswerButton, nextQuizButton, completeAnswerButton, completeQuizButton;
	private String lessonCategory, lessonTitle;
	private int quizId, lessonId;
	private String instructionHtml, choicesHtml;
	private String[] choiceTexts;
    /**
     * Choice buttons get ids from this value upward, so the first choice is 1000, the second 1001,
     * and so on.
     */
    private final int idOffset = 1000;
    /**
     * Set by isAnswerCorrect to the number of comma-separated entries in the correct answer; the
     * check handler multiplies it by lessonPoints for the stored mark.
     */
    private int correctCount = 0;
    private float lessonPoints = 0;
	private List<QuizItem> quizItems;
	
	/**
	 * Holds the checked button id, or -1 while nothing is checked; the check handler ignores
	 * clicks while it is -1.
	 */
	private int selectedId=-1;
	/**
	 * Zero-based index into quizItems of the item shown on this screen.
	 */
	private int quizNumber;
	/**
	 * 0 for the first pass, 1 for the second; it picks which instruction, choices, answer and quiz
	 * type fields are read.
	 */
	private int quizOrder;

	 /**
	  * Builds the answer buttons by splitting the choice HTML on "<br />" tags, so "cat<br />dog"
	  * becomes two buttons, "cat" and "dog", with ids 1000 and 1001. A null argument adds nothing.
	  */
	 private void showAnswers(String choices)
	 {
		if (choices == null)
			return;

		choiceTexts = choices.split("<br />");

		for (int i=0; i<choiceTexts.length; i++)
		{
			choiceTexts[i] = choiceTexts[i].replace("\n", "");

			RadioButton button = new RadioButton(this);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(25, 30, 0, 0);
            button.setLayoutParams(params);
            button.setPadding(25, 10, 25, 10);
            button.setGravity(Gravity.LEFT);

			// Offsetting the ids keeps them apart from layout ids; isAnswerCorrect subtracts idOffset
			// again to recover the choice letter.
			button.setId(i+ idOffset);
			button.setText(choiceTexts[i]);

			// An empty StateListDrawable has no states to draw, so no radio circle appears and the
			// selector background alone marks the checked choice.
			button.setButtonDrawable(new StateListDrawable());
			button.setTextColor(getResources().getColor(R.color.redorange_color));
			button.setBackgroundResource(R.drawable.radio_button_selector);
			answerGroup.addView(button);
		}
	}
	
	/**
	 * Counts the items that have a quiz type for the current pass, giving the total shown in the
	 * progress text. With firstQuizType values 4, 1, 0 in order 0 the result is 2; an order other
	 * than 0 or 1 gives 0.
	 */
	private int countPassQuizzes(){
		
		int result = 0;
		int count = quizItems.size();
		if (quizOrder == 0)
		{
			for(int i=0; i<count; i++)
			{
				if( quizItems.get(i).firstQuizType != 0)
				{
					result++;
				}
			}
		}
		else if (quizOrder == 1)
		{
			for(int i=0; i<count; i++)
			{
				if( quizItems.get(i).secondQuizType != 0)
				{
					result++;
				}
			}
		}		
		return result;
	}
	
	/**
	 * Starts the activity for quiz type 1 to 5 and closes this one, so each step replaces the
	 * previous one. Any other type returns without navigating and this screen stays open. Callers
	 * change quizNumber first, so the extras carry the new position.
	 */
	private void openQuiz(int type, int order)
	{
		Intent intentQuiz=null;
		switch(type)
		{
			case 1:
				intentQuiz=new Intent(Quiz4Activity.this,Quiz1Activity.class);
				break;
			case 2:
				intentQuiz=new Intent(Quiz4Activity.this,Quiz2Activity.class);
				break;
			case 3:
				intentQuiz=new Intent(Quiz4Activity.this,Quiz3Activity.class);
				break;
			case 4:
				intentQuiz=new Intent(Quiz4Activity.this,Quiz4Activity.class);
				break;
			case 5:
				intentQuiz=new Intent(Quiz4Activity.this,Quiz5Activity.class);
				break;
		}

		if (intentQuiz == null)
	        return;

		intentQuiz.putExtra("tag_lesson_category", lessonCategory);
        intentQuiz.putExtra("tag_lesson_title", lessonTitle);
        intentQuiz.putExtra("tag_lesson_quizid", this.quizId);
        intentQuiz.putExtra("tag_lesson_id", lessonId);
		intentQuiz.putExtra("tag_lesson_pointx", lessonPoints);

		intentQuiz.putExtra("tag_quiz_order", order);
		intentQuiz.putExtra("tag_quiz_number", this.quizNumber);

		startActivity(intentQuiz);
        finish();
	}

	/**
	 * True only in order 1 when no next item exists or the next item's secondQuizType is 0. With 3
	 * items and quizNumber 2, nextQuiz is 3, no item has index 3, and the result is true.
	 */
	private boolean isLastOfSecondPass(){
		if( quizOrder == 1 )
		{
			int nextQuiz = quizNumber + 1;
			if( quizItems.size() > nextQuiz )
			{
				return quizItems.get(nextQuiz).secondQuizType == 0;
			}

			return true;
		}
		else
		{
			return false;
		}
	}

    /**
     * The first-pass counterpart of isLastOfSecondPass: true only in order 0 when no next item
     * exists or the next item's firstQuizType is 0.
     */
    private boolean isLastOfFirstPass(){
        if ( quizOrder == 0 )
        {
            int nextQuiz = quizNumber + 1;
            if( quizItems.size() > nextQuiz )
            {
                return quizItems.get(nextQuiz).firstQuizType == 0;
            }

            return true;
        }
        else
        {
            return false;
        }
    }
	
	/**
	 * Reads the items for quizId and fills the instruction and choices for the current pass. On a
	 * null or empty list it returns before touching the views.
	 */
	private void loadQuizData()
	{
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		quizItems = LessonDao.getQuizzes(sqliteDB, quizId);
		if ( quizItems == null )
			return;

		if ( quizItems.size() == 0 )
			return;
		
		// The instruction always comes from the first item, while the choices come from the item
		// at quizNumber.
		QuizItem firstItem = quizItems.get(0);
		// quizNumber comes from the intent and must be a valid index here, or get throws
		// IndexOutOfBoundsException.
		QuizItem currentItem = quizItems.get(quizNumber);

		if( quizOrder == 0 )
		{
            instructionHtml = firstItem.firstInstruction  ;
            choicesHtml    = currentItem.firstChoices ;
		}
		else
		{
			instructionHtml = firstItem.secondInstruction  ;
            choicesHtml    = currentItem.secondChoices ;
		}

		showAnswers(choicesHtml);
		instructionText.setText(Html.fromHtml(instructionHtml));
		// This screen shows choices only, so the question text view shared with the layout is
		// hidden.
		quizText.setVisibility(View.GONE);
	}

	private void finishQuiz()
	{
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is shared with Quiz1Activity; the views it lacks for this quiz type are
		// hidden or built at run time.
		setContentView(R.layout.quiz1_layout);

    	Intent intent = getIntent();
        lessonCategory = intent.getStringExtra("tag_lesson_category");
        lessonTitle = intent.getStringExtra("tag_lesson_title");
        quizId = intent.getIntExtra("tag_lesson_quizid", 0);
        lessonId = intent.getIntExtra("tag_lesson_id", 0);
        quizOrder = getIntent().getIntExtra("tag_quiz_order", 0);
		quizNumber = getIntent().getIntExtra("tag_quiz_number", 0);
        // Points per correct entry; without the extra each correct entry is worth 1.0.
        lessonPoints = getIntent().getFloatExtra("tag_lesson_pointx", 1.0f);

        // finish() only schedules the close, so the rest of onCreate still runs with the null
        // values.
        if (lessonCategory == null || lessonTitle == null)
			finish();
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			Resources res = getResources();
			Bitmap bm = BitmapFactory.decodeResource(res, R.mipmap.back_title);
			ab.setBackgroundDrawable(new BitmapDrawable(res, bm));
			
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);

            ab.setTitle(lessonCategory);
		}
		
		stateImage = (ImageView) findViewById(R.id.img_state);
		stateText = (TextView) findViewById(R.id.txt_state);
		
		answerGroup = (RadioGroup) findViewById(R.id.rg_answers);
		// Any checked choice enables grading; the button starts disabled so an empty answer cannot
		// be checked.
		answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				selectedId = checkedId;
				checkAnswerButton.setEnabled(true);
			}
		});
		
		titleText = (TextView) findViewById(R.id.txt_title);
		instructionText = (TextView) findViewById(R.id.txt_instruction);
		quizText = (TextView) findViewById(R.id.txt_quiz);
		
		titleText.setText(lessonTitle);
		
		checkAnswerButton = (Button) findViewById(R.id.but_checkanswer);
		checkAnswerButton.setEnabled(false);
		checkAnswerButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				
				if(selectedId == -1)
					return;
				
				float point = 0;
				
				// isAnswerCorrect must run before the mark is computed because it sets
				// correctCount. With answer "b" and lessonPoints 1.0 a correct pick stores 1.0; a
				// wrong pick stores 0.
				if (isAnswerCorrect()) {
                    stateImage.setImageDrawable(getResources()
                            .getDrawable(R.mipmap.correct));
                    stateText.setText("CORRECT");
                    stateText.setTextColor(Color.rgb(26, 159, 49));
                    stateImage.setVisibility(View.VISIBLE);
                    stateText.setVisibility(View.VISIBLE);
					point = correctCount*lessonPoints;
					playCorrectSound();
				}
				else {
					stateImage.setImageDrawable(getResources()
							.getDrawable(R.mipmap.incorrect));
					stateText.setText("INCORRECT");
                    stateText.setTextColor(Color.rgb(196, 62, 40));
                    stateImage.setVisibility(View.VISIBLE);
					stateText.setVisibility(View.VISIBLE);
					playIncorrectSound();
					showAnswerButtonVisible();
				}

				DatabaseHelper dbHelper = DatabaseHelper.getInstance(Quiz4Activity.this);
				SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
				// The item position is passed one-based, so item index 0 is stored as quiz 1.
				LessonDao.updateQuizMark(sqliteDB, quizOrder, quizId, quizNumber+1, point);
				
				answerGroup.setEnabled(false);

				// Disabling the RadioGroup alone leaves its buttons clickable, so each child is
				// disabled as well.
				for (int i = 0; i<answerGroup.getChildCount(); i++) {
					answerGroup.getChildAt(i).setEnabled(false);   
				}

				checkAnswerButton.setEnabled(false);
				// The last step of the second pass awards the lesson points; the last step of the
				// first pass instead updates the score and relabels the next button for the second
				// pass.
				if( isLastOfSecondPass() ) {
					awardPoints(lessonId);
				}
				nextQuizButton.setEnabled(true);

				if( isLastOfFirstPass() ) {
					playCompletedSound();
					updateScore(lessonId);
					nextQuizButton.setText(getString(R.string.start_quiz2));
				}

				checkAnswerButton.setVisibility(View.INVISIBLE);
				// Only one of the three buttons ends up visible: complete-answer at the end of the
				// second pass, complete-quiz at the end of the first pass, otherwise next. The
				// early return keeps the next button from being hidden in the plain case.
				if( isLastOfSecondPass() )
				{
					completeQuizButton.setVisibility(View.GONE);
					completeAnswerButton.setVisibility(View.VISIBLE);
				}
				else if( isLastOfFirstPass() )
				{
                    completeQuizButton.setVisibility(View.VISIBLE);
                    completeAnswerButton.setVisibility(View.GONE);
				}
                else {
                    completeQuizButton.setVisibility(View.GONE);
                    completeAnswerButton.setVisibility(View.GONE);
                    nextQuizButton.setVisibility(View.VISIBLE);
                    return;
                }
                nextQuizButton.setVisibility(View.INVISIBLE);
			}
		});
		
		completeAnswerButton = (Button) findViewById(R.id.but_completeanswer);
		completeAnswerButton.setVisibility(View.GONE);
		// In order 0 it opens the next item with a first-pass type; when none follows, quizNumber
		// resets to 0 and item 0 opens in order 1 using its secondQuizType. With firstQuizType
		// values 4, 2, 0 and quizNumber 1, index 2 has type 0, so item 0 starts the second pass.
		// In order 1 it opens the next second-pass item or finishes.
		completeAnswerButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if( quizOrder == 0 )
				{
					int nextQuiz = quizNumber + 1;
					if( quizItems.size() > nextQuiz )
					{
						quizNumber++;
						QuizItem nextItem = quizItems.get(quizNumber);
						if( nextItem.firstQuizType != 0 )
						{
							openQuiz(nextItem.firstQuizType, 0);
							return;
						}
					}
                    quizNumber = 0;
                    QuizItem nextItem = quizItems.get(quizNumber);
                    openQuiz(nextItem.secondQuizType, 1);
				}
				else
				{
					int nextQuiz = quizNumber + 1;
					if( quizItems.size() > nextQuiz )
					{
						quizNumber++;
						QuizItem nextItem = quizItems.get(quizNumber);
						if( nextItem.secondQuizType != 0 )
						{
							openQuiz(nextItem.secondQuizType, 1);
							return;
						}
						else
						{
                            finishQuiz();
                            return;
						}
					}
					else
					{
						finishQuiz();
					}
				}
			}
		});
		
		completeQuizButton = (Button) findViewById(R.id.but_completequiz);
		// Follows the same navigation as the complete-answer handler.
		completeQuizButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if( quizOrder == 0 )
				{
					int nextQuiz = quizNumber + 1;
					if( quizItems.size() > nextQuiz )
					{
						quizNumber++;
						QuizItem nextItem = quizItems.get(quizNumber);
						if( nextItem.firstQuizType != 0 )
						{
							openQuiz(nextItem.firstQuizType, 0);
							return;
						}
					}
                    quizNumber = 0;
                    QuizItem nextItem = quizItems.get(quizNumber);
                    openQuiz(nextItem.secondQuizType, 1);
				}
				else
				{
					int nextQuiz = quizNumber + 1;
					if( quizItems.size() > nextQuiz )
					{
						quizNumber++;
						QuizItem nextItem = quizItems.get(quizNumber);
						if( nextItem.secondQuizType != 0 )
						{
							openQuiz(nextItem.secondQuizType, 1);
							return;
						}
						else
						{
							finishQuiz();
						}
					}
					else
					{
						finishQuiz();
					}
				}
			}
		});

		nextQuizButton = (Button) findViewById(R.id.but_nextquiz);
		nextQuizButton.setVisibility(View.INVISIBLE);
		// Follows the same navigation again, so all three buttons lead to the same next step.
		nextQuizButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( quizOrder == 0 )
				{
					int nextQuiz = quizNumber + 1;
					if( quizItems.size() > nextQuiz )
					{
						quizNumber++;
						QuizItem nextItem = quizItems.get(quizNumber);
						if( nextItem.firstQuizType != 0 )
						{
							openQuiz(nextItem.firstQuizType, 0);
							return;
						}
					}
                    quizNumber = 0;
                    QuizItem nextItem = quizItems.get(quizNumber);
                    openQuiz(nextItem.secondQuizType, 1);
				}
				else
				{
					int nextQuiz = quizNumber + 1;
					if( quizItems.size() > nextQuiz )
					{
						quizNumber++;
						QuizItem nextItem = quizItems.get(quizNumber);
						if( nextItem.secondQuizType != 0 )
						{
							openQuiz(nextItem.secondQuizType, 1);
							return;
						}
						else
						{
                            finishQuiz();
                            return;
						}
					}
					else
					{
						finishQuiz();
					}
				}
			}
		});

		// This runs after every view is found, because countPassQuizzes and the visibility logic
		// below need quizItems.
		loadQuizData();
		
		currentQuizText = (TextView) findViewById(R.id.txt_currentQuiz);
		// Shows the one-based position over the pass total; quizNumber 0 with 3 items in the pass
		// reads "1/3".
		currentQuizText.setText((quizNumber + 1)+"/"+countPassQuizzes());
		
		// INVISIBLE keeps a button's space in the layout until the check handler makes it VISIBLE,
		// while GONE removes it from the layout.
		if( isLastOfSecondPass() )
		{
			completeAnswerButton.setVisibility(View.INVISIBLE);
            completeQuizButton.setVisibility(View.GONE);
		}
		else
		{
			if( isLastOfFirstPass() )
			{
				completeAnswerButton.setVisibility(View.GONE);
                completeQuizButton.setVisibility(View.INVISIBLE);
			}
            else
            {
                completeAnswerButton.setVisibility(View.GONE);
                completeQuizButton.setVisibility(View.GONE);
            }
		}

		// Logs the screen view under a name that includes the lesson title.
		AnalyticsHelper.logViewItem(getApplication(), "Quiz 4 Screen :" + lessonTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemID = item.getItemId();
		if (itemID == android.R.id.home) {
			finish();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean isAnswerCorrect()
	{
		QuizItem currentItem = quizItems.get(quizNumber);
		
		String correctAnswer;
		if( quizOrder == 0 )
		{
			correctAnswer = currentItem.firstAnswer;
		}
		else
		{
			correctAnswer = currentItem.secondAnswer;
		}

		setAnswerText(correctAnswer);

		String[] answerEntries = correctAnswer.split(",");
		if (answerEntries != null)
			correctCount = answerEntries.length;

		// Answer buttons have ids starting at idOffset; map the checked one to a letter "a", "b", ...
		String selectedLetter = Character.toString((char)(selectedId + 'a' - idOffset));
        // The comparison ignores case, so selectedId 1001 gives "b", which matches an answer of
        // "B".
        return selectedLetter.toLowerCase().equals(correctAnswer.toLowerCase());
	}
}
