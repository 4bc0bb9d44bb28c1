/*
 * Shows one item of a lesson's quiz, in which the user drags word options into a sentence, checks
 * the answer and moves on to the next item's screen. onCreate reads the lesson, quiz id, pass
 * (quizOrder 0 or 1) and item index (quizNumber) from intent extras. loadQuestion then loads all
 * items for the quiz, picks the first or second question and choices for the current pass, and
 * binds them through an Exercise to the sentence and word containers. startWordDrag and
 * WordDragListener turn each drag into screen rectangles for the sentence container and
 * auto-scroll the main ScrollView. The check button scores and stores the answer, and the
 * navigation buttons either launch the activity for the next item's quiz type and finish this one,
 * or close the screen.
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
import android.graphics.Bitmap;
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
import com.ralvivex.grammar.model.QuizItem;
import com.ralvivex.grammar.model.Exercise;
import com.ralvivex.grammar.widget.ScrollDisplayerLayout;
import com.ralvivex.grammar.widget.SentenceContainerLayout;
import com.ralvivex.grammar.widget.WordOptionView;
import com.ralvivex.grammar.widget.WordsContainerLayout;

import java.util.List;

/**
 * Quiz state is passed between quiz screens through intent extras: onCreate reads it and openQuiz
 * writes it back out, so each item runs in a fresh activity.
 */
public class Quiz2Activity extends QuizBaseActivity {


    WordsContainerLayout wordsContainer;
    SentenceContainerLayout sentenceContainer;
    /**
     * Shown when a drag starts and hidden on drop; it decides which way the main scroll should
     * move while a word is dragged.
     */
    ScrollDisplayerLayout scrollDisplayer = null;
    ScrollView mainScroll = null;
    /**
     * Starts every word drag and receives its drag events, so event coordinates are relative to
     * this layout.
     */
    LinearLayout dragContainer = null;

    private ImageView stateImage;
    private TextView stateText;
    private TextView titleText;
    private TextView instructionText;
    private TextView quizText;
    private TextView currentQuizText;
    private Button checkButton;
    private Button nextButton;
    private Button completeAnswerButton;
    private Button completeQuizButton;

    //-----------------Quiz data----------------
    private List<QuizItem> quizItems;
    private String lessonCategory;
    private String lessonTitle;
    private int quizId;
    private int quizOrder;
    private int quizNumber;
    private int lessonId;
    /**
     * The initializer is overwritten in onCreate, where a missing extra gives 1.0f.
     */
    private float lessonPoints = 0;

    private String instructionHtml;

    /**
     * Holds the question after "<br />" becomes " |" and newlines are removed.
     */
    private String sentence;
    private String choicesText;
    private String[] choiceParts;

    /**
     * Built anew in loadQuestion for the current item; it checks whether the sentence is filled
     * and compares it with the stored answers.
     */
    private Exercise answerChecker;


    /**
     * Splits on the literal "<br />" and removes newlines from each part. Example: "a<br />\nb"
     * gives ["a", "b"]. A null input leaves choiceParts unchanged.
     */
    private void splitChoices(String choices) {
        if (choices == null) {
            return;
        }
        choiceParts = choices.split("<br />");
        for (int index = 0; index < choiceParts.length; index++) {
            choiceParts[index] = choiceParts[index].replace("\n", "");
        }
    }

    @Override
    public boolean isAnswerCorrect() {
        // Any quizOrder other than 0 uses the second answers. The base class gets the answer text
        // before the Exercise compares it with the filled-in sentence.
        QuizItem item = quizItems.get(quizNumber);
        String answers = "";
        if (quizOrder == 0) {
            answers = item.firstAnswer;
        } else {
            answers = item.secondAnswer;
        }
        setAnswerText(answers);
        answerChecker.setAnswers(answers);
        return answerChecker.isCorrect();
    }

    /**
     * Counts the items that have a quiz in the current pass, where a type of 0 means none. This
     * total is shown as "n/total". Example: first types [2, 0, 3] in pass 0 give 2. An order other
     * than 0 or 1 gives 0.
     */
    private int countPassQuizzes() {
        int count = 0;
        if (quizOrder == 0) {

            for (int i = 0; i < quizItems.size(); i++) {
                if (quizItems.get(i).firstQuizType != 0) {
                    count++;
                }
            }
        } else if (quizOrder == 1) {
            for (int i = 0; i < quizItems.size(); i++) {
                if (quizItems.get(i).secondQuizType != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Maps a quiz type from 1 to 5 to its activity. Any other type returns before anything starts,
     * so this screen stays open. quizNumber is sent from the field, so callers must set it before
     * calling. finish() replaces this screen rather than stacking it.
     */
    private void openQuiz(int type, int order) {
        Intent intent = null;
        switch (type) {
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
        intent.putExtra("tag_lesson_category", lessonCategory);
        intent.putExtra("tag_lesson_title", lessonTitle);
        intent.putExtra("tag_lesson_quizid", quizId);
        intent.putExtra("tag_lesson_id", lessonId);
        intent.putExtra("tag_lesson_pointx", lessonPoints);
        intent.putExtra("tag_quiz_order", order);
        intent.putExtra("tag_quiz_number", quizNumber);
        startActivity(intent);
        finish();
    }

    /**
     * True only in the second pass (order 1), when this item is the last one or the next item has
     * no second quiz. It cannot be true together with isLastOfFirstPass, which needs order 0.
     */
    private boolean isLastOfSecondPass() {
        if (quizOrder == 1) {
            if (quizItems.size() <= quizNumber + 1)
                return true;
            QuizItem item = quizItems.get(quizNumber + 1);
            if (item.secondQuizType == 0)
                return true;
        }
        return false;
    }

    /**
     * True only in pass 0, when this item is the last one or the next item has no first quiz (type
     * 0).
     */
    private boolean isLastOfFirstPass() {
        if (quizOrder == 0) {
            if (quizItems.size() <= quizNumber + 1)
                return true;
            QuizItem item = quizItems.get(quizNumber + 1);
            if (item.firstQuizType == 0)
                return true;
        }
        return false;
    }

    /**
     * Reloads every item for quizId. If the result is null or empty, it returns before the views
     * or answerChecker are set. quizNumber must be a valid index into the list.
     */
    private void loadQuestion() {
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();

        quizItems = LessonDao.getQuizzes(db, quizId);

        if (quizItems == null) {
            return;
        }
        if (quizItems.size() == 0)
            return;
        QuizItem firstItem = quizItems.get(0);
        QuizItem currentQuizItem = quizItems.get(quizNumber);
        // The instruction always comes from item 0, and the question and choices from the current
        // item.
        if (quizOrder == 0) {
            instructionHtml = firstItem.firstInstruction;
            sentence = currentQuizItem.firstQuestion;
            choicesText = currentQuizItem.firstChoices;
        } else {
            instructionHtml = firstItem.secondInstruction;
            sentence = currentQuizItem.secondQuestion;
            choicesText = currentQuizItem.secondChoices;
        }
        splitChoices(choicesText);

        sentence = sentence.replace("<br />", " |");
        sentence = sentence.replace("\n", "");
        instructionText.setText(Html.fromHtml(instructionHtml));
        quizText.setText(sentence);


        // The Exercise gets the raw choices text, not the split choiceParts.
        answerChecker = new Exercise(sentence, null, choicesText, false);
        sentenceContainer.setSentence(answerChecker, false);
        // In landscape, two thirds of screenWidth is passed, using integer
        // division. Example: 900 gives 600.
        wordsContainer.bind(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 2 * screenWidth / 3 : screenWidth, answerChecker);

        wordsContainer.setEnabled(true);
    }

    /**
     * Ends the quiz run without starting another screen.
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Builds a drag shadow from the word_option_bg drawable at the dragged view's size, with the
     * word's text drawn centered in white.
     */
    @SuppressLint("NewApi")
    class WordDragShadow extends View.DragShadowBuilder {

        private Drawable mShadow;

        public WordDragShadow(View v, Context context) {
            super(v);
            mShadow = context.getResources().getDrawable(R.drawable.word_option_bg);

        }

        /**
         * Text size is 0.75 of the height passed in. The ascent is negative, so subtracting half
         * of descent plus ascent lowers the baseline by half the glyph box and centers the text
         * vertically on cy.
         */
        private void drawCenteredText(Canvas canvas, String text, float cx, float cy, float height) {
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(height * 0.75f);

            p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

            p.setTextAlign(Paint.Align.CENTER);
            p.setAntiAlias(true);

            canvas.drawText(text, cx, cy - 1 - (p.descent() + p.ascent()) / 2, p);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // The drawable's bounds come from onProvideShadowMetrics, which the framework calls
            // before drawing.
            mShadow.draw(canvas);
            int width = getView().getWidth();
            int height = getView().getHeight();
            String text = "";
            // Only a WordOptionView gives text; other views draw just the background.
            if (getView() instanceof WordOptionView) {
                WordOptionView item = (WordOptionView) getView();
                text = item.getText().toString();
            }
            // Half the view height is passed as height, so the text size is 0.375 of the view
            // height. Example: 80 px gives 30.
            drawCenteredText(canvas, text, width / 2.0f, height / 2.0f, height / 2.0f);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            mShadow.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            // The touch point is one and a half heights down, so the shadow sits above the finger.
            // Example: height 40 gives touch y 60, and the shadow's bottom edge is 20 px above the
            // finger. WordDragListener subtracts these same offsets.
            shadowTouchPoint.set(width / 2, height * 3 / 2);
        }
    }

    @SuppressLint("NewApi")
    class WordDragListener implements View.OnDragListener {
        WordDragShadow shadowBuilder;
        View dragView;

        public WordDragListener(WordDragShadow shadowBuilder, View dragView) {
            this.shadowBuilder = shadowBuilder;
            this.dragView = dragView;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d("Quiz2Activity", "Action is DragEvent.ACTION_DRAG_STARTED");
                    scrollDisplayer.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:

                    Log.e("Quiz2Activity", "Action is DragEvent.ACTION_DRAG_LOCATION" + " - " + v.getWidth() + ", " + v.getHeight());
                    int location[] = new int[2];
                    int dragHeight = shadowBuilder.getView().getHeight();
                    int dragWidth = shadowBuilder.getView().getWidth();
                    dragContainer.getLocationOnScreen(location);
                    // Rebuilds the shadow's rectangle on screen: event position plus the
                    // container's screen position, minus the touch offset. Example: event (100,
                    // 200), container at (0, 50), view 80x40 gives left 60, top 190, right 140,
                    // bottom 230. Writing right as x + w - w/2 keeps the width exact for odd
                    // sizes.
                    Rect dragViewRect = new Rect((int) event.getX() + location[0] - dragWidth / 2 , (int) event.getY() + location[1] - dragHeight * 3 / 2,
                            (int) event.getX() + location[0] + dragWidth - dragWidth / 2, (int) event.getY() + location[1] +  dragHeight - dragHeight * 3 / 2);
                    //checking to see where the shadow is.
                    sentenceContainer.handleDrop(dragViewRect, null, false);

                    // 1 scrolls up, -1 scrolls down
                    int direction = scrollDisplayer.getScrollDirection(dragViewRect);
                    // Each location event scrolls 10 px, so the scroll speed follows how often
                    // move events arrive.
                    if (direction == 1)
                        mainScroll.scrollBy(0, -10);
                    else if (direction == -1)
                        mainScroll.scrollBy(0, 10);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d("Quiz2Activity", "Action is DragEvent.ACTION_DRAG_ENTERED");
                    // Do nothing
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d("Quiz2Activity", "Action is DragEvent.ACTION_DRAG_EXITED");
                    // Do nothing
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d("Quiz2Activity", "ACTION_DROP event");
                    int dropLocation[] = new int[2];
                    // The scroll indicator is hidden only here, not in ACTION_DRAG_ENDED.
                    scrollDisplayer.setVisibility(View.GONE);
                    int droppedHeight = shadowBuilder.getView().getHeight();
                    int droppedWidth = shadowBuilder.getView().getWidth();
                    dragContainer.getLocationOnScreen(dropLocation);
                    Rect dropRect = new Rect((int) event.getX() + dropLocation[0] - droppedWidth / 2, (int) event.getY() + dropLocation[1] - droppedHeight * 3 / 2,
                            (int) event.getX() + dropLocation[0] + droppedWidth - droppedWidth / 2, (int) event.getY() + dropLocation[1] + droppedHeight - droppedHeight * 3 / 2);
                    // Unlike the move events, which pass null, the drop passes the dragged word so
                    // the sentence container can place it.
                    sentenceContainer.handleDrop(dropRect, dragView, false);

                    break;
                // No break here: ENDED only logs and falls into default.
                case
                        DragEvent.ACTION_DRAG_ENDED:
                    Log.d("Quiz2Activity", "Action is DragEvent.ACTION_DRAG_ENDED");

                default:
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this listener
            // receiving the rest of the drag's events.
            return true;
        }
    }

    /**
     * A new listener is installed for each drag, replacing the last one, so the shadow and word it
     * uses always belong to the drag just started.
     */
    public void startWordDrag(View target, int position) {
        // Creates a new ClipData labelled with the word's position.
        ClipData.Item item = new ClipData.Item("Word " + String.valueOf(position));
        String[] mimeTypes = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData data = new ClipData("Word " + String.valueOf(position), mimeTypes, item);

        // Instantiates the drag shadow builder.
        WordDragShadow shadow = new WordDragShadow(target, this);

        dragContainer.startDrag(data, shadow, null, 0);
        dragContainer.setOnDragListener(new WordDragListener(shadow, target));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz2_layout);

        Intent intent = getIntent();

        lessonCategory = intent.getStringExtra("tag_lesson_category");
        lessonTitle = intent.getStringExtra("tag_lesson_title");
        quizId = intent.getIntExtra("tag_lesson_quizid", 0);
        lessonId = intent.getIntExtra("tag_lesson_id", 0);
        // Missing order or number extras default to 0, which is the first item of the first pass.
        quizOrder = getIntent().getIntExtra("tag_quiz_order", 0);
        quizNumber = getIntent().getIntExtra("tag_quiz_number", 0);
        lessonPoints = getIntent().getFloatExtra("tag_lesson_pointx", 1.0f);

        if (lessonCategory == null || lessonTitle == null) {
            finish();
        }


        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            Resources res = getResources();
            Bitmap bm = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            bar.setBackgroundDrawable(new BitmapDrawable(res, bm));
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setTitle(lessonCategory);
        }

        scrollDisplayer = (ScrollDisplayerLayout) findViewById(R.id.ll_scroll_displayer);
        mainScroll = (ScrollView) findViewById(R.id.sv_main);
        dragContainer = (LinearLayout) findViewById(R.id.ll_dragger);
        sentenceContainer = (SentenceContainerLayout) findViewById(R.id.scl_container);
        wordsContainer = (WordsContainerLayout) findViewById(R.id.wcl_container);
        stateImage = (ImageView) findViewById(R.id.img_state);
        stateText = (TextView) findViewById(R.id.txt_state);
        titleText = (TextView) findViewById(R.id.txt_title);
        instructionText = (TextView) findViewById(R.id.txt_instruction);
        quizText = (TextView) findViewById(R.id.txt_quiz);

        titleText.setText(lessonTitle);

        checkButton = (Button) findViewById(R.id.but_checkanswer);
        // Does nothing until every blank is filled. Scoring then happens once, because the button
        // is disabled and hidden afterwards.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerChecker.isFilled()) {
                    float point =0 ;
                    if (isAnswerCorrect()) {
                        stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
                        stateText.setText("CORRECT");
                        stateText.setTextColor(Color.rgb(26, 159, 49));
                        stateImage.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.VISIBLE);
                        // Example: lessonPoints 1.5 and an answer count of 2 give 3.0. A wrong
                        // answer keeps the point at 0.
                        point = lessonPoints * answerChecker.getAnswerCount();
                        playCorrectSound();
                    } else {
                        stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
                        stateText.setText("INCORRECT");
                        stateText.setTextColor(Color.rgb(196, 62, 40));
                        stateImage.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.VISIBLE);
                        playIncorrectSound();
                        showAnswerButtonVisible();
                    }

                    SQLiteDatabase db = DatabaseHelper.getInstance(Quiz2Activity.this).getWritableDatabase();
                    // The item is stored as a 1-based number (quizNumber + 1) with the earned
                    // point, which is 0 when wrong.
                    LessonDao.updateQuizMark(db, quizOrder, quizId, quizNumber + 1, point);
                    checkButton.setEnabled(false);
                    if (isLastOfSecondPass()) {
                            awardPoints(lessonId);
                    }
                    nextButton.setEnabled(true);
                    // Finishing the first pass plays the completion sound, updates the score, and
                    // relabels the next button to start the second pass.
                    if (isLastOfFirstPass()) {
                        playCompletedSound();
                        updateScore(lessonId);
                        nextButton.setText(getString(R.string.start_quiz2));
                    }
                    checkButton.setVisibility(View.INVISIBLE);
                    // Which button appears depends on the pass end: complete-answer after the
                    // second pass, complete-quiz after the first, and otherwise the next button,
                    // with an early return so it is not hidden again below.
                    if (isLastOfSecondPass()) {
                        completeAnswerButton.setVisibility(View.VISIBLE);
                        completeQuizButton.setVisibility(View.GONE);
                    } else if (isLastOfFirstPass()) {
                        completeAnswerButton.setVisibility(View.GONE);
                        completeQuizButton.setVisibility(View.VISIBLE);
                    } else {
                        completeAnswerButton.setVisibility(View.GONE);
                        completeQuizButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        completeAnswerButton = (Button) findViewById(R.id.but_completeanswer);
        completeAnswerButton.setVisibility(View.GONE);
        completeAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three navigation listeners share the same logic. In pass 1, the screen
                // closes when there is no next item or the next item has no second quiz; otherwise
                // that item opens in pass 1. quizNumber is incremented first because openQuiz
                // reads the field.
                if (quizOrder != 0) {
                    if (quizItems.size() <= quizNumber + 1) {
                        closeScreen();
                        return;
                    } else {
                        quizNumber++;
                        QuizItem item = quizItems.get(quizNumber);
                        if (item.secondQuizType == 0) {
                            closeScreen();
                            return;
                        }
                        openQuiz(item.secondQuizType, 1);
                    }
                } else {
                    // In pass 0, the next item opens if it has a first quiz. Otherwise the second
                    // pass starts from item 0. Example: with 3 items at quizNumber 2, 3 > 3 fails,
                    // so item 0 opens with its second quiz type and order 1.
                    if (quizItems.size() > quizNumber + 1) {
                        quizNumber++;
                        QuizItem item = quizItems.get(quizNumber);
                        if (item.firstQuizType != 0) {
                            openQuiz(item.firstQuizType, 0);
                            return;
                        }
                    }
                    quizNumber = 0;
                    QuizItem item = quizItems.get(quizNumber);
                    openQuiz(item.secondQuizType, 1);
                }
            }
        });

        completeQuizButton = (Button) findViewById(R.id.but_completequiz);
        completeQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quizOrder != 0) {
                    if (quizItems.size() <= quizNumber + 1) {
                        closeScreen();
                        return;
                    } else {
                        quizNumber++;
                        QuizItem item = quizItems.get(quizNumber);
                        if (item.secondQuizType == 0) {
                            closeScreen();
                            return;
                        }
                        openQuiz(item.secondQuizType, 1);
                    }
                } else {
                    if (quizItems.size() > quizNumber + 1) {
                        quizNumber++;
                        QuizItem item = quizItems.get(quizNumber);
                        if (item.firstQuizType != 0) {
                            openQuiz(item.firstQuizType, 0);
                            return;
                        }
                    }
                    quizNumber = 0;
                    QuizItem item = quizItems.get(quizNumber);
                    openQuiz(item.secondQuizType, 1);
                }
            }
        });

        nextButton = (Button) findViewById(R.id.but_nextquiz);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quizOrder != 0) {
                    if (quizItems.size() <= quizNumber + 1) {
                        closeScreen();
                        return;
                    } else {
                        quizNumber++;
                        QuizItem item = quizItems.get(quizNumber);
                        if (item.secondQuizType == 0) {
                            closeScreen();
                            return;
                        }
                        openQuiz(item.secondQuizType, 1);
                    }
                } else {
                    if (quizItems.size() > quizNumber + 1) {
                        quizNumber++;
                        QuizItem item = quizItems.get(quizNumber);
                        if (item.firstQuizType != 0) {
                            openQuiz(item.firstQuizType, 0);
                            return;
                        }
                    }
                    quizNumber = 0;
                    QuizItem item = quizItems.get(quizNumber);
                    openQuiz(item.secondQuizType, 1);
                }
            }
        });

        // This must run before the counter and pass-end checks below, because they read quizItems.
        loadQuestion();
        currentQuizText = (TextView) findViewById(R.id.txt_currentQuiz);
        // Example: quizNumber 1 with 5 items in this pass shows "2/5".
        currentQuizText.setText((quizNumber + 1) + "/" + countPassQuizzes());
        // INVISIBLE reserves layout space for the button that the check button later makes
        // visible. GONE is used for a button that will not appear on this screen.
        if (isLastOfSecondPass()) {
            completeAnswerButton.setVisibility(View.INVISIBLE);
            completeQuizButton.setVisibility(View.GONE);
        } else if (isLastOfFirstPass()) {
            completeAnswerButton.setVisibility(View.GONE);
            completeQuizButton.setVisibility(View.INVISIBLE);
        } else {
            completeAnswerButton.setVisibility(View.GONE);
            completeQuizButton.setVisibility(View.GONE);
        }
        AnalyticsHelper.logViewItem(getApplication(), "Quiz 2 Screen :" + lessonTitle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;


            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }


}
