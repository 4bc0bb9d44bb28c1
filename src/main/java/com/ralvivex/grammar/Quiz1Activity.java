/*
 * Shows one multiple-choice question from a lesson's quiz and steps the learner through the rest
 * of it. onCreate reads the lesson and position extras, loadQuizData pulls the lesson's QuizItem
 * list and builds one radio button per choice, and the check button grades the pick, stores the
 * mark and reveals the button that leads on. Each item can be asked in two passes chosen by
 * quizOrder (0 or 1), and the item's type for that pass picks which quiz screen openQuiz starts
 * next. The listeners share quizItems, quizNumber, quizOrder, selectedId and answerCount, and
 * isAnswerCorrect must run before answerCount is read for scoring.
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
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Quiz1Activity extends QuizBaseActivity {

    /**
     * First id given to the generated radio buttons, so that the checked id can be turned back
     * into a choice index.
     */
    private final int ID_BASE = 1000;

    private TextView titleView;
    private TextView instructionView;
    private TextView quizView;

    private ImageView stateImage;
    private TextView stateText;
    private TextView quizCounter;

    private String lessonCategory;
    private String lessonTitle;
    private int lessonId;
    private int quizId;
    /**
     * Points per correct answer part; onCreate replaces this with the extra, which falls back to 1
     * when the extra is absent.
     */
    private float pointX = 0.0f;

    //quiz order, number
    private int quizOrder;
    /**
     * Zero-based index into quizItems of the question on screen; it must stay below
     * quizItems.size() whenever loadQuizData or isAnswerCorrect runs.
     */
    private int quizNumber;
    private String headerHtml, bodyHtml, choicesHtml;
    private String[] choiceTexts;
    /**
     * -1 means nothing is checked yet, and the check button ignores clicks in that state.
     */
    private int selectedId = -1;

    private Button checkButton;
    private Button nextButton;
    private RadioGroup answerGroup;
    private Button completeQuizButton;
    private Button completeAnswerButton;

    private List<QuizItem> quizItems;

    /**
     * Number of comma-separated parts in the correct answer; isAnswerCorrect sets it, and the
     * check click uses it as the point multiplier.
     */
    private int answerCount = 0;

    private void loadQuizData() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        SQLiteDatabase database = db.getReadableDatabase();
        // Every question in the quiz comes back in one list, and the other methods index into it
        // by quizNumber.
        quizItems = LessonDao.getQuizzes(database, quizId);
        // On a null or empty list the screen keeps its layout text, and no choices are added.
        if (quizItems == null) return;
        if (quizItems.size() == 0) return;

        // The instruction always comes from the first item, whatever question is on screen.
        QuizItem header = quizItems.get(0);
        QuizItem quiz = quizItems.get(quizNumber);

        // Pass 0 reads the first* fields and any other order reads the second* fields, so one item
        // can carry two different questions.
        if(quizOrder == 0){
            headerHtml = header.firstInstruction;
            bodyHtml = quiz.firstQuestion;
            choicesHtml = quiz.firstChoices;
        }
        else{
            headerHtml = header.secondInstruction;
            bodyHtml = quiz.secondQuestion;
            choicesHtml = quiz.secondChoices;
        }

        showAnswerChoices(choicesHtml);
        instructionView.setText(Html.fromHtml(headerHtml));
        quizView.setText(Html.fromHtml(bodyHtml));
    }

    private void showAnswerChoices(String choices){
        if(choices == null) return;

        // Choices are one HTML string with entries separated by "<br />"; for example "a) go<br
        // />\nb) went" gives the two buttons "a) go" and "b) went" once the newline is removed and
        // the text trimmed.
        choiceTexts = choices.split("<br />");
        for (int i = 0 ; i < choiceTexts.length ; i++){
            choiceTexts[i] = choiceTexts[i].replace("\n","");
            choiceTexts[i] = choiceTexts[i].trim();

            RadioButton rb = new RadioButton(this);

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins and setPadding take raw pixels, so the spacing does not scale with screen
            // density.
            layoutParams.setMargins(25, 30, 0, 0);
            rb.setLayoutParams(layoutParams);
            rb.setPadding(25, 10, 25, 10);

            rb.setGravity(Gravity.LEFT);
            // Ids run ID_BASE, ID_BASE + 1, and so on. isAnswerCorrect turns the checked id back into
            // a letter from 'a'.
            rb.setId(ID_BASE + i);
            rb.setText(choiceTexts[i]);
            // An empty StateListDrawable removes the radio circle, which leaves the background
            // selector to show which choice is checked.
            rb.setButtonDrawable(new StateListDrawable());
            rb.setTextColor(getResources().getColor(R.color.redorange_color));
            rb.setBackgroundResource(R.drawable.radio_button_selector);
            // Buttons are added in split order, so child i has id ID_BASE + i, which
            // isAnswerCorrect relies on.
            answerGroup.addView(rb);
        }
    }

    /**
     * Counts the items with a nonzero type for the current pass, for the "n/total" counter; types
     * [1, 2, 0] in pass 0 give 2. Any order other than 0 or 1 counts 0.
     */
    private int countPassQuizzes(){
        int count = 0;
        if(quizOrder == 0){
            for (int i = 0 ; i < quizItems.size() ; i++){
                if(quizItems.get(i).firstQuizType == 0) continue;
                count++;
            }
        }
        else if(quizOrder == 1){
            for (int i = 0 ; i < quizItems.size() ; i++){
                if(quizItems.get(i).secondQuizType == 0) continue;
                count++;
            }
        }
        return count;
    }

    /**
     * The type parameter only chooses the screen class. The extras carry this screen's quizId,
     * lessonId and quizNumber, so callers update quizNumber before calling. An unknown id,
     * including 0, returns without finishing.
     */
    private void openQuiz(int type, int order){
        // The intent stays null only in the default branch, which returns before any extra is set.
        Intent intent = null;
        switch (type){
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
            default:
                return;
        }

        intent.putExtra("tag_lesson_title", lessonTitle);
        intent.putExtra("tag_lesson_category", lessonCategory);
        intent.putExtra("tag_lesson_quizid", this.quizId);
        intent.putExtra("tag_lesson_id", this.lessonId);
        intent.putExtra("tag_lesson_pointx", this.pointX);
        // Only the order comes from the argument; quizNumber is read from the field, so callers
        // set it first.
        intent.putExtra("tag_quiz_order", order);
        intent.putExtra("tag_quiz_number", this.quizNumber);
        startActivity(intent);
        // Finishing keeps each quiz question from piling up on the back stack as the learner moves
        // on.
        finish();
    }

    /**
     * True in pass 1 when no item follows, or the next one has secondQuizType 0, which ends the
     * pass; with 3 items and quizNumber 2, index 3 is past the end, so it returns true.
     */
    private boolean isLastOfSecondPass(){
        if(this.quizOrder == 1){
            int nextQuizNumber = this.quizNumber + 1;
            if(quizItems.size() <= nextQuizNumber) return true;
            if(quizItems.get(nextQuizNumber).secondQuizType == 0)
                return true;
        }
        return false;
    }

    /**
     * Same test as isLastOfSecondPass for pass 0, using firstQuizType; it is always false in pass
     * 1.
     */
    private boolean isLastOfFirstPass(){
        if(this.quizOrder == 0){
            int nextQuizNumber = this.quizNumber + 1;
            if(quizItems.size() <= nextQuizNumber) return true;
            if(quizItems.get(nextQuizNumber).firstQuizType == 0)
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz1_layout);

        Intent intent = getIntent();
        this.lessonCategory = intent.getStringExtra("tag_lesson_category");
        this.lessonTitle = intent.getStringExtra("tag_lesson_title");
        this.quizId = intent.getIntExtra("tag_lesson_quizid", 0);
        this.lessonId = intent.getIntExtra("tag_lesson_id", 0);
        // The default here is 1, unlike the field's 0, so a missing extra still scores one point
        // per answer part.
        this.pointX = getIntent().getFloatExtra("tag_lesson_pointx", 1f);
        this.quizOrder = getIntent().getIntExtra("tag_quiz_order", 0);
        this.quizNumber = getIntent().getIntExtra("tag_quiz_number", 0);

        // finish() only schedules closing, so the rest of onCreate still runs with these values.
        if(this.lessonCategory == null || this.lessonTitle == null){
            finish();
        }

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Resources resource = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resource,
                    R.mipmap.back_title);
            ab.setBackgroundDrawable(new BitmapDrawable(resource, bitmap));
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(lessonCategory);
        }

        stateImage = (ImageView) findViewById(R.id.img_state);
        stateText = (TextView) findViewById(R.id.txt_state);
        answerGroup = (RadioGroup) findViewById(R.id.rg_answers);
        // Choosing any button enables the check button; the listener uses checkButton, which must
        // be assigned before the user can tap a choice.
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedId = checkedId;
                checkButton.setEnabled(true);
            }
        });

        titleView = (TextView)findViewById(R.id.txt_title);
        instructionView = (TextView) findViewById(R.id.txt_instruction);
        quizView  = (TextView) findViewById(R.id.txt_quiz);

        titleView.setText(lessonTitle);

        checkButton = (Button) findViewById(R.id.but_checkanswer);
        checkButton.setEnabled(false);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops grading when the check button is clicked before any choice is made.
                if(selectedId==-1) return;

                float point = 0.0f;
                // isAnswerCorrect sets answerCount, so the point product below must come after
                // this call.
                if(isAnswerCorrect()){
                    stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
                    stateText.setText("CORRECT");
                    stateText.setTextColor(Color.rgb(26, 159, 49));
                    stateImage.setVisibility(View.VISIBLE);
                    stateText.setVisibility(View.VISIBLE);

                    // With pointX 2 and answer "b,d", answerCount is 2 and point is 4; a wrong
                    // pick keeps point at 0.
                    point = pointX * answerCount;
                    playCorrectSound();
                }
                else{
                    stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
                    stateText.setText("INCORRECT");
                    stateText.setTextColor(Color.rgb(196, 62, 40));
                    stateImage.setVisibility(View.VISIBLE);
                    stateText.setVisibility(View.VISIBLE);

                    playIncorrectSound();
                    showAnswerButtonVisible();
                }

                DatabaseHelper db = DatabaseHelper.getInstance(Quiz1Activity.this);
                SQLiteDatabase database = db.getWritableDatabase();
                // The mark is stored for every check, 0 when wrong, keyed by pass, quiz id and the
                // item's position counted from 1.
                LessonDao.updateQuizMark(database, quizOrder, quizId, quizNumber + 1, point);

                // Disabling the group alone does not disable its children, so each button is also
                // disabled to lock the answer.
                answerGroup.setEnabled(false);
                for(int i = 0 ; i < answerGroup.getChildCount() ; i++){
                    answerGroup.getChildAt(i).setEnabled(false);
                }

                checkButton.setEnabled(false);

                // The lesson's points are awarded only once the last question of the second pass
                // is checked.
                if(isLastOfSecondPass()) awardPoints(lessonId);

                nextButton.setEnabled(true);
                // When pass 0 ends, the score is updated and the next button is relabelled to
                // start the second pass.
                if(isLastOfFirstPass()){
                    playCompletedSound();
                    updateScore(lessonId);
                    nextButton.setText(getString(R.string.start_quiz2));
                }

                checkButton.setVisibility(View.INVISIBLE);

                // At the end of a pass the matching complete button replaces the next button;
                // mid-pass only the next button shows, and the early return keeps it visible.
                if(isLastOfSecondPass()){
                    completeQuizButton.setVisibility(View.GONE);
                    completeAnswerButton.setVisibility(View.VISIBLE);
                }
                else if(isLastOfFirstPass()){
                    completeQuizButton.setVisibility(View.VISIBLE);
                    completeAnswerButton.setVisibility(View.GONE);
                }
                else{
                    completeQuizButton.setVisibility(View.GONE);
                    completeAnswerButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    return;
                }
                nextButton.setVisibility(View.INVISIBLE);
            }
        });

        completeAnswerButton = (Button)findViewById(R.id.but_completeanswer);
        completeAnswerButton.setEnabled(true);
        completeAnswerButton.setVisibility(View.GONE);
        completeAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass 0: move to the next item if it has a first-pass type; otherwise restart at
                // item 0 in pass 1 with its secondQuizType.
                if(quizOrder == 0){
                    if(quizItems.size() > quizNumber + 1){
                        quizNumber++;
                        QuizItem nextQuiz = quizItems.get(quizNumber);
                        if(nextQuiz.firstQuizType != 0){
                            openQuiz(nextQuiz.firstQuizType, 0);
                            return;
                        }
                    }
                    int secondPassType = quizItems.get(0).secondQuizType;
                    quizNumber = 0;
                    // If that type is 0, openQuiz returns without leaving, and quizNumber stays
                    // reset to 0.
                    openQuiz(secondPassType, 1);
                } else {
                    // Pass 1: close when no item follows, open the next item when it has a
                    // second-pass type, or close otherwise.
                    if(quizItems.size() <= quizNumber + 1){
                        exitQuiz();
                        return;
                    }
                    quizNumber++;
                    QuizItem nextQuiz = quizItems.get(quizNumber);
                    if(nextQuiz.secondQuizType != 0){
                        openQuiz(nextQuiz.secondQuizType, 1);
                    } else{
                        exitQuiz();
                    }
                }
            }
        });

        completeQuizButton = (Button)findViewById(R.id.but_completequiz);
        completeQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the complete-answer button: pass 0 goes on or switches to
                // pass 1, and pass 1 goes on or closes.
                if(quizOrder == 0){
                    if(quizItems.size() > quizNumber + 1){
                        quizNumber++;
                        QuizItem nextQuiz = quizItems.get(quizNumber);
                        if(nextQuiz.firstQuizType != 0){
                            openQuiz(nextQuiz.firstQuizType, 0);
                            return;
                        }
                    }
                    int secondPassType = quizItems.get(0).secondQuizType;
                    quizNumber = 0;
                    openQuiz(secondPassType, 1);
                } else{
                    if(quizItems.size() <= quizNumber + 1){
                        exitQuiz();
                        return;
                    }
                    quizNumber++;
                    QuizItem nextQuiz = quizItems.get(quizNumber);
                    if(nextQuiz.secondQuizType != 0){
                        openQuiz(nextQuiz.secondQuizType, 1);
                    } else{
                        exitQuiz();
                    }
                }
            }
        });

        nextButton = (Button)findViewById(R.id.but_nextquiz);
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the two complete buttons, so changing one of the three
                // listeners means changing all three.
                if(quizOrder == 0){
                    if(quizItems.size() > quizNumber + 1){
                        quizNumber++;
                        QuizItem nextQuiz = quizItems.get(quizNumber);
                        if(nextQuiz.firstQuizType != 0){
                            openQuiz(nextQuiz.firstQuizType, 0);
                            return;
                        }
                    }
                    int secondPassType = quizItems.get(0).secondQuizType;
                    quizNumber = 0;
                    openQuiz(secondPassType, 1);
                } else {
                    if(quizItems.size() <= quizNumber + 1){
                        exitQuiz();
                        return;
                    }
                    quizNumber++;
                    QuizItem nextQuiz = quizItems.get(quizNumber);
                    if(nextQuiz.secondQuizType != 0){
                        openQuiz(nextQuiz.secondQuizType, 1);
                    } else{
                        exitQuiz();
                    }
                }
            }
        });

        // Must run after the views above are found, since it writes into instructionView, quizView
        // and answerGroup.
        loadQuizData();
        quizCounter = (TextView)findViewById(R.id.txt_currentQuiz);
        // The counter shows the position from 1 over that pass's question count, for example
        // "2/5".
        quizCounter.setText(quizNumber + 1 + "/" + countPassQuizzes());

        // The matching complete button starts INVISIBLE so it keeps its space, and the check click
        // later makes it VISIBLE.
        if(isLastOfSecondPass()){
            completeAnswerButton.setVisibility(View.INVISIBLE);
            completeQuizButton.setVisibility(View.GONE);
        }
        else if(isLastOfFirstPass()){
            completeAnswerButton.setVisibility(View.GONE);
            completeQuizButton.setVisibility(View.INVISIBLE);
        }
        else{
            completeAnswerButton.setVisibility(View.GONE);
            completeQuizButton.setVisibility(View.GONE);
        }

        AnalyticsHelper.logViewItem(getApplication(), "Quiz1 Screen" + this.lessonTitle);
    }

    private void exitQuiz(){
        // Closes only this screen; any screen that opened the quiz becomes visible again.
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar just closes this screen, the same as back.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isAnswerCorrect() {
        QuizItem quiz = quizItems.get(quizNumber);
        String correct;
        if(quizOrder == 0) {
            correct = quiz.firstAnswer;
        } else{
            correct = quiz.secondAnswer;
        }

        String[] corrects = correct.split(",");
        // The raw answer string, before splitting, is handed to setAnswerText.
        setAnswerText(correct);
        if(corrects != null){
            answerCount = corrects.length;
        }

        // radio button ids start at ID_BASE, so map the checked id to 'a', 'b', ...
        String selectedLetter = Character.toString((char)('a' + selectedId - ID_BASE));
        // With selectedId 1001 the letter is 'b', so the result is true only when the stored
        // answer is "b" or "B".
        return selectedLetter.toLowerCase().equals(correct.toLowerCase());
    }

}
