/*
 * Runs a fill-in-the-blank quiz screen. It loads the quiz items for the lesson's quiz id from the
 * database and takes the question and comma-separated answers of the item at quizIndex, from the
 * set chosen by quizOrder. It lays the sentence out as wrapped rows of text views, with an
 * EditText for each underscore word. The check button requires every blank to be filled, compares
 * the blanks with the answers, stores the mark and then shows the next, complete-quiz or
 * complete-answer button according to the position in the set. Those buttons advance quizIndex and
 * pass the lesson extras to the activity for the next quiz's type, switching from the first set to
 * the second at index 0 when the first set ends. onCreate must look up the views before
 * loadQuizzes, and the posted sentence layout runs after the container has been measured.
 */
package com.ralvivex.grammar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.model.QuizItem;

import java.lang.reflect.Field;
import java.util.List;

public class Quiz5Activity extends QuizBaseActivity {

    private LinearLayout sentenceLayout;
    private TextView instructionText;
    private TextView quizText;
    private Context appContext;
    private TextView titleText;
    private String instructionHtml;
    private String sentenceHtml;
    /**
     * Expected answers of the current item, split on commas with newlines removed. Stays null
     * until parseAnswers receives non-null text.
     */
    private String[] answers;
    private Button checkAnswerButton;
    private Button nextQuizButton;
    private ImageView stateImage;
    private TextView stateText;
    private Button completeQuizButton;
    private Button completeAnswerButton;
    /**
     * Sentence tokens after whitespace normalization. A "<br/>" token or an empty token starts a
     * new row of the layout.
     */
    private String[] words;
    /**
     * Blank EditTexts get ids idOffset, idOffset + 1, and so on, in sentence order.
     * isAnswerCorrect, areBlanksFilled and onSaveInstanceState find them again as idOffset + i for
     * i below answers.length, so each comma-separated answer is expected to have one "_" word in
     * the sentence.
     */
    private final int idOffset = 1000;
    /**
     * Blank texts restored from the "editing_text" state entry, indexed like the blank ids. Null
     * on a fresh start, which leaves every blank empty.
     */
    private String[] editingText;
    /**
     * Points per answer, read from the "tag_lesson_pointx" extra (default 1) and passed on
     * unchanged to the next quiz.
     */
    private float pointX;
    private String lessonCategory;
    private String lessonTitle;
    private List<QuizItem> quizzes;
    private int quizId;
    /**
     * 0 selects the first set of each QuizItem (firstQuizType, firstQuestion, firstAnswer) and any
     * other value selects the second set, although only 1 is treated as the second pass by the
     * counting and end-of-set checks.
     */
    private int quizOrder;
    /**
     * Zero-based position of the current item in quizzes. The navigation buttons change it before
     * openQuiz sends it to the next activity.
     */
    private int quizIndex;
    private TextView currentQuizText;
    private int lessonId;
    /**
     * Number of comma-separated parts in the current answer, set by isAnswerCorrect. A correct
     * reply is marked pointX times this.
     */
    private float answerCount;

    public Quiz5Activity() {
        super();
        pointX = 0.0f;
        answerCount = 0.0f;
    }

    /**
     * Tints the text cursor by reflection on TextView and editor fields that are not public API.
     * Both cursor drawables are loaded from the view's cursor resource and tinted with SRC_IN. Any
     * failure, such as a missing field on another platform version, is swallowed, and the cursor
     * keeps its default look.
     */
    public static void setCursorColor(EditText view, int color) {
        try {
            Field drawableResId = TextView.class.getDeclaredField("mCursorDrawableRes");
            drawableResId.setAccessible(true);
            int drawableId = drawableResId.getInt(view);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(view);

            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);

            Drawable[] drawables = new Drawable[2];
            drawables[0] = view.getContext().getResources().getDrawable(drawableId);
            drawables[1] = view.getContext().getResources().getDrawable(drawableId);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            cursorField.set(editor, drawables);
        } catch (Throwable ignore) {
        }
    }

    private void parseAnswers(String answerText) {
        if (answerText == null) {
            return;
        }
        // For example, "am,is" becomes {"am", "is"}. Surrounding spaces are kept here and trimmed
        // only when compared. String.split drops trailing empty parts, so "am,is," also gives two
        // answers.
        answers = answerText.split(",");

        for (int i = 0; i < answers.length; i++) {
            answers[i] = answers[i].replace("\n", "");
        }
    }

    private void buildSentenceLayout(String sentence) {
        if (sentence == null) {
            return;
        }
        // Newlines are removed and "<br />" becomes its own space-separated token. Runs of spaces
        // are then collapsed, so a break splits into a row boundary rather than sticking to a
        // word.
        sentence = sentence.replace("\n", "");
        sentence = sentence.replace("<br />", " <br/> ");
        sentence = sentence.replace("   ", " ");
        // Three-space runs are reduced before two-space runs. Four spaces end as one, but five end
        // as two, which leaves an empty token that is laid out like a line break.
        sentence = sentence.replace("  ", " ");
        words = sentence.split(" ");
        // The rows are built in a posted runnable because getMeasuredWidth is only meaningful once
        // sentenceLayout has been measured. Until the runnable runs, no blank EditText exists for
        // findViewById to return.
        sentenceLayout.post(new Runnable() {
            @Override
            public void run() {

                // Usable row width in pixels, with 20 px kept back from the container's measured
                // width.
                int width = sentenceLayout.getMeasuredWidth() - 20;
                int realWidth = 0;

                LinearLayout currentLayout = new LinearLayout(appContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                currentLayout.setLayoutParams(params);
                currentLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                int cntBlank = 0;
                // Every word gets both an EditText and a TextView, but only the one matching the
                // word kind is added: an EditText for a word containing "_" and a TextView
                // otherwise.
                for (int i = 0; i < words.length; ++i) {
                    String word = words[i];
                    if (word.equals("<br/>")) {
                        word = "";
                    }
                    EditText wordEditText = new EditText(appContext);
                    TextView wordTextView = new TextView(appContext);

                    wordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                    wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                    // measure(0, 0) asks for the unconstrained natural width, so realWidth adds up
                    // the width the row would have with this word and, unless it is the last word,
                    // its trailing space.
                    int w = 0;
                    int wordWidth = 0;
                    if (word.contains("_")) {
                        // Blanks get consecutive ids so the answers can be looked up later
                        wordEditText.setId(idOffset + cntBlank);
                        wordEditText.setHint(word);
                        wordEditText.setSingleLine();
                        wordEditText.setBackgroundDrawable(null);
                        wordEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        wordEditText.setHintTextColor(getResources().getColor(R.color.dark_text_color));
                        wordEditText.setTextColor(getResources().getColor(R.color.dark_text_color));
                        // Each blank is prefilled with its own text restored from the saved state.
                        wordEditText.setText(editingText != null && cntBlank < editingText.length ? editingText[cntBlank] : "");
                        ++cntBlank;
                        wordEditText.measure(0, 0);
                        wordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        setCursorColor(wordEditText, getResources().getColor(R.color.dark_text_color));
                        wordWidth = wordEditText.getMeasuredWidth();

                    } else {
                        wordTextView.setTextColor(Color.parseColor("#ff3d3e40"));
                        wordTextView.setText(word);
                        wordTextView.measure(0, 0);
                        wordWidth = wordTextView.getMeasuredWidth();
                    }
                    w += wordWidth;
                    realWidth += w;

                    TextView spaceTextView = new TextView(appContext);
                    spaceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                    if (i != words.length - 1) {
                        spaceTextView.setText(" ");
                        spaceTextView.setTextColor(Color.parseColor("#ff3d3e40"));
                        spaceTextView.measure(0, 0);
                        w = spaceTextView.getMeasuredWidth();
                        realWidth += w;
                    }

                    if (word.contains("_")) {
                        wordEditText.setTag(word);
                    } else {
                        wordTextView.setTag(word);
                    }
                    // An empty word, from a "<br/>" token or from leftover spaces, closes the
                    // current row and starts a new one holding an empty TextView, whose width
                    // resets realWidth. No space view is added after it.
                    if (word.isEmpty()) {
                        sentenceLayout.addView(currentLayout);
                        currentLayout = new LinearLayout(appContext);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        param.setMargins(0, 0, 0, 0);
                        currentLayout.setLayoutParams(param);
                        currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                        currentLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        if (word.contains("_")) {
                            currentLayout.addView(wordEditText);
                            realWidth = wordEditText.getMeasuredWidth();
                        } else {
                            currentLayout.addView(wordTextView);

                            realWidth = wordTextView.getMeasuredWidth();
                        }
                    } else if (realWidth < width && !word.isEmpty()) {
                        if (word.contains("_")) {
                            currentLayout.addView(wordEditText);
                        } else {
                            currentLayout.addView(wordTextView);

                        }
                        if (i != words.length - 1) {
                            currentLayout.addView(spaceTextView);
                        }
                    } else {
                        sentenceLayout.addView(currentLayout);
                        currentLayout = new LinearLayout(appContext);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        param.setMargins(0, 0, 0, 0);
                        currentLayout.setLayoutParams(param);
                        currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                        currentLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        if (word.contains("_")) {
                            currentLayout.addView(wordEditText);
                            realWidth = wordEditText.getMeasuredWidth();

                        } else {
                            currentLayout.addView(wordTextView);
                            realWidth = wordTextView.getMeasuredWidth();
                        }
                        if (i != words.length - 1) {
                            currentLayout.addView(spaceTextView);
                            realWidth += spaceTextView.getMeasuredWidth();
                        }
                    }

                }

                // The last row is never added inside the loop, so it is added here.
                sentenceLayout.addView(currentLayout);

            }
        });
    }

    /**
     * The order argument travels as "tag_quiz_order", which onCreate reads back as quizOrder:
     * 0 is the first set and 1 the second. Types outside 1..5 return without starting anything,
     * and this activity stays open. finish() keeps the previous quiz off the back stack.
     */
    private void openQuiz(int type, int order) {
        Intent intent;
        switch (type) {
            case 1:
                intent = new Intent(Quiz5Activity.this, Quiz1Activity.class);
                break;
            case 2:
                intent = new Intent(Quiz5Activity.this, Quiz2Activity.class);
                break;

            case 3:
                intent = new Intent(Quiz5Activity.this, Quiz3Activity.class);
                break;

            case 4:
                intent = new Intent(Quiz5Activity.this, Quiz4Activity.class);
                break;

            case 5:
                intent = new Intent(Quiz5Activity.this, Quiz5Activity.class);
                break;

            default:
                return;
        }
        // The extras carry quizIndex as the caller has already changed it, so the next activity
        // opens on that item.
        intent.putExtra("tag_lesson_category", lessonCategory);
        intent.putExtra("tag_lesson_title", lessonTitle);
        intent.putExtra("tag_lesson_quizid", quizId);
        intent.putExtra("tag_lesson_id", lessonId);
        intent.putExtra("tag_lesson_pointx", pointX);
        intent.putExtra("tag_quiz_order", order);
        intent.putExtra("tag_quiz_number", quizIndex);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isAnswerCorrect() {
        //get Quiz
        QuizItem quiz = quizzes.get(quizIndex);
        // The answer text is read again from the current item rather than taken from answers. It
        // only sets answerCount and setAnswerText, while the comparison below still uses answers.
        String currentAnswer = quizOrder == 0 ? quiz.firstAnswer : quiz.secondAnswer;
        setAnswerText(currentAnswer);
        String[] answerList = currentAnswer.split(",");
        if (answerList != null) {
            answerCount = answerList.length;
        }
        boolean isCorrect = true;
        // Comparison is case-insensitive and ignores surrounding spaces. A reply also matches if
        // adding a full stop gives the expected text: typed "went" matches "went.".
        for (int i = 0; i < answers.length; ++i) {

            EditText blankEditText = (EditText) findViewById(idOffset + i);
            if (blankEditText == null) {
                // A missing blank ends the check as incorrect. Blanks already checked stay
                // disabled.
                return false;
            }
            String typedText = blankEditText.getText().toString().trim().toLowerCase();
            String expectedText = answers[i].trim().toLowerCase();
            // Every blank is disabled as it is checked. The method returns true only when every
            // blank matches.
            blankEditText.setEnabled(false);
            if (!typedText.equals(expectedText) && !typedText.concat(".").equals(expectedText)) {
                isCorrect = false;
            }
        }
        return isCorrect;
    }

    /**
     * Only checks for empty text, without trimming, so a blank holding only spaces counts as
     * filled. It looks up idOffset + i for each answer and expects each of those blanks to exist.
     */
    public boolean areBlanksFilled() {
        for (int i = 0; i < answers.length; ++i) {

            EditText blankEditText = (EditText) findViewById(idOffset + i);
            String text = blankEditText.getText().toString().toLowerCase();

            if (text.isEmpty()) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz5_layout);
        appContext = getApplicationContext();

        Intent intent = getIntent();

        this.lessonCategory = intent.getStringExtra("tag_lesson_category");
        this.lessonTitle = intent.getStringExtra("tag_lesson_title");
        this.quizId = intent.getIntExtra("tag_lesson_quizid", 0);
        this.lessonId = intent.getIntExtra("tag_lesson_id", 0);
        // Missing extras fall back to quiz id 0, lesson id 0, 1 point per answer, the first set
        // and the first item.
        this.pointX = getIntent().getFloatExtra("tag_lesson_pointx", 1f);
        this.quizOrder = getIntent().getIntExtra("tag_quiz_order", 0);
        this.quizIndex = getIntent().getIntExtra("tag_quiz_number", 0);


        // finish() only schedules the close, so the rest of onCreate still runs with the null
        // values.
        if (this.lessonCategory == null || this.lessonTitle == null) {
            finish();
        }

        // Restored before loadQuizzes, because buildSentenceLayout reads editingText when it
        // creates the blanks.
        editingText = savedInstanceState == null ? null : savedInstanceState.getStringArray("editing_text");

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            Resources res = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(lessonCategory);
        }

        stateImage = (ImageView) findViewById(R.id.img_state);
        stateText = (TextView) findViewById(R.id.txt_state);

        sentenceLayout = (LinearLayout) findViewById(R.id.lin_sentence);
        titleText = (TextView) findViewById(R.id.txt_title);
        instructionText = (TextView) findViewById(R.id.txt_instruction);
        quizText = (TextView) findViewById(R.id.txt_quiz);

        titleText.setText(lessonTitle);

        checkAnswerButton = (Button) findViewById(R.id.but_checkanswer);
        // Nothing happens until every blank has text. After one check the button is disabled and
        // hidden, so an item is marked at most once per screen.
        checkAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (areBlanksFilled()) {
                    boolean isCorrect = isAnswerCorrect();
                    float mark;
                    if (isCorrect) {
                        stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
                        stateText.setText("CORRECT");
                        stateText.setTextColor(Color.rgb(26, 159, 49));
                        stateImage.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.VISIBLE);

                        // For example, with pointX 0.5 and the answer "am,is,are", a correct reply
                        // is marked 1.5. A wrong one is marked 0.
                        mark = pointX * answerCount;
                        playCorrectSound();
                    } else {
                        stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
                        stateText.setText("INCORRECT");
                        stateText.setTextColor(Color.rgb(196, 62, 40));
                        stateImage.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.VISIBLE);
                        mark = 0;
                        playIncorrectSound();
                        showAnswerButtonVisible();

                    }

                    // The item position is stored 1-based (quizIndex + 1) under the current set
                    // and quiz id, for correct and incorrect replies alike.
                    LessonDao.updateQuizMark(DatabaseHelper.getInstance(Quiz5Activity.this).getWritableDatabase(),
                            quizOrder, quizId, quizIndex + 1, mark);
                    checkAnswerButton.setEnabled(false);
                    // isLastOfSecondPass is true only in the second pass when this is the last quiz
                    // of the pass, meaning there is no next quiz or the next quiz has
                    // secondQuizType 0.
                    if (isLastOfSecondPass()) {
                        awardPoints(lessonId);
                    }
                    // The next button is enabled in every case, but the visibility block below
                    // hides it at the end of either pass.
                    nextQuizButton.setEnabled(true);
                    // The same test as isLastOfSecondPass, for the first pass, using firstQuizType.
                    if (isLastOfFirstPass()) {
                        playCompletedSound();
                        updateScore(lessonId);
                        // The label change has no visible effect here, because the
                        // end-of-first-pass branch below hides nextQuizButton.
                        nextQuizButton.setText(getString(R.string.start_quiz2));
                    }
                    // Exactly one follow-up control becomes visible. complete-answer ends the
                    // second pass, complete-quiz ends the first, and next handles every other
                    // item.
                    checkAnswerButton.setVisibility(View.INVISIBLE);
                    if (isLastOfSecondPass()) {
                        completeQuizButton.setVisibility(View.GONE);
                        completeAnswerButton.setVisibility(View.VISIBLE);
                        nextQuizButton.setVisibility(View.INVISIBLE);
                    } else if (isLastOfFirstPass()) {
                        completeQuizButton.setVisibility(View.VISIBLE);
                        completeAnswerButton.setVisibility(View.GONE);
                        nextQuizButton.setVisibility(View.INVISIBLE);
                    } else {
                        completeQuizButton.setVisibility(View.GONE);
                        completeAnswerButton.setVisibility(View.GONE);
                        nextQuizButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        completeAnswerButton = (Button) findViewById(R.id.but_completeanswer);
        completeAnswerButton.setVisibility(View.GONE);
        completeAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Second pass: the screen closes when there is no next item or the next item has
                // secondQuizType 0. Otherwise the next item opens in the second set.
                if (quizOrder != 0) {
                    if (quizzes.size() <= quizIndex + 1) {
                        closeActivity();
                        return;
                    }

                    quizIndex++;
                    QuizItem quiz = quizzes.get(quizIndex);
                    if (quiz.secondQuizType == 0) {
                        closeActivity();
                        return;
                    }
                    openQuiz(quiz.secondQuizType, 1);
                    return;
                }
                // First pass: moves on to the next item if it has a first-set type. Otherwise the
                // first set is finished, and the second set starts again at item 0.
                if (quizzes.size() > quizIndex + 1) {
                    quizIndex++;
                    QuizItem quiz = quizzes.get(quizIndex);
                    if (quiz.firstQuizType != 0) {
                        openQuiz(quiz.firstQuizType, 0);
                        return;
                    }
                }

                quizIndex = 0;
                // If item 0 has secondQuizType 0, openQuiz starts nothing and this screen stays
                // open.
                openQuiz(quizzes.get(quizIndex).secondQuizType, 1);
            }
        });

        completeQuizButton = (Button) findViewById(R.id.but_completequiz);
        completeQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the complete-answer button, written as if/else instead of
                // early returns.
                if (quizOrder != 0) {
                    if (quizzes.size() <= quizIndex + 1) {
                        closeActivity();
                        return;
                    }

                    quizIndex++;
                    QuizItem quiz = quizzes.get(quizIndex);
                    if (quiz.secondQuizType == 0) {
                        closeActivity();
                    } else {
                        openQuiz(quiz.secondQuizType, 1);
                    }
                } else {
                    if (quizzes.size() > quizIndex + 1) {
                        quizIndex++;
                        QuizItem quiz = quizzes.get(quizIndex);
                        if (quiz.firstQuizType != 0) {
                            openQuiz(quiz.firstQuizType, 0);
                            return;
                        }
                    }
                    quizIndex = 0;
                    openQuiz(quizzes.get(quizIndex).secondQuizType, 1);
                }
            }
        });


        nextQuizButton = (Button) findViewById(R.id.but_nextquiz);
        nextQuizButton.setVisibility(View.INVISIBLE);
        nextQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the complete buttons. It is the only one of the three shown
                // after a middle item.
                if (quizOrder != 0) {
                    if (quizzes.size() <= quizIndex + 1) {
                        closeActivity();
                        return;
                    }

                    quizIndex++;
                    QuizItem quiz = quizzes.get(quizIndex);
                    if (quiz.secondQuizType == 0) {
                        closeActivity();
                        return;
                    }
                    openQuiz(quiz.secondQuizType, 1);
                    return;
                }
                if (quizzes.size() > quizIndex + 1) {
                    quizIndex++;
                    QuizItem quiz = quizzes.get(quizIndex);
                    if (quiz.firstQuizType != 0) {
                        openQuiz(quiz.firstQuizType, 0);
                        return;
                    }
                }

                quizIndex = 0;
                openQuiz(quizzes.get(quizIndex).secondQuizType, 1);
            }
        });
        // This must run after the views and buttons are looked up, because it fills
        // instructionText and sentenceLayout. It must also run before countPassQuizzes and
        // isLastOfSecondPass, which read quizzes.
        loadQuizzes();

        currentQuizText = (TextView) findViewById(R.id.txt_currentQuiz);
        // Shows the 1-based position over the count of items in the current set, for example "2/5"
        // for quizIndex 1 in a five-item set.
        currentQuizText.setText((quizIndex + 1) + "/" + countPassQuizzes());

        // Before checking, the end-of-pass button is INVISIBLE rather than GONE, so it already
        // takes up its place in the layout. The check handler makes it visible later.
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

        AnalyticsHelper.logViewItem(getApplication(), "Quiz 5 Screen :" + lessonTitle);
    }

    /**
     * Counts the quizzes in the current set that have a nonzero type for it. A quizOrder other than
     * 0 or 1 gives 0.
     */
    private int countPassQuizzes() {
        // Items with type 0 in the current set are skipped. Each nonzero type counts once,
        // whatever its value.
        int count = 0;
        if (quizOrder == 0) {
            for (int i = 0; i < quizzes.size(); ++i) {
                count = quizzes.get(i).firstQuizType == 0 ? count : count + 1;
            }
        } else if (quizOrder == 1) {
            for (int i = 0; i < quizzes.size(); ++i) {
                count = quizzes.get(i).secondQuizType == 0 ? count : count + 1;
            }
        }

        return count;
    }

    /**
     * Looks only at the next item, so a zero second-set type ends the pass even if later items
     * have nonzero types.
     */
    private boolean isLastOfSecondPass() {
        if (quizOrder == 1) {
            int index = quizIndex + 1;
            if (quizzes.size() <= index) {
                return true;
            }
            if (quizzes.get(index).secondQuizType == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first-pass check reads firstQuizType of the next item. An index past the end also counts
     * as last.
     */
    private boolean isLastOfFirstPass() {
        if (quizOrder == 0) {
            int index = quizIndex + 1;
            if (quizzes.size() <= index) {
                return true;
            }

            if (quizzes.get(index).firstQuizType == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty or null result leaves answers and the sentence unset, and the instruction text is
     * not filled.
     */
    private void loadQuizzes() {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);

        quizzes = LessonDao.getQuizzes(helper.getReadableDatabase(), quizId);
        if (quizzes == null || quizzes.size() == 0) {
            return;
        }
        String answerText;

        // The instruction always comes from item 0, so one instruction serves the whole set. The
        // question and answer come from the item at quizIndex.
        QuizItem firstQuiz = quizzes.get(0);
        QuizItem currentQuiz = quizzes.get(quizIndex);

        if (quizOrder == 0) {
            instructionHtml = firstQuiz.firstInstruction;
            sentenceHtml = currentQuiz.firstQuestion;
            answerText = currentQuiz.firstAnswer;
        } else {
            instructionHtml = firstQuiz.secondInstruction;
            sentenceHtml = currentQuiz.secondQuestion;
            answerText = currentQuiz.secondAnswer;
        }

        // parseAnswers runs first so answers is ready before any check. buildSentenceLayout only
        // posts its work, so the blanks appear later.
        parseAnswers(answerText);
        buildSentenceLayout(sentenceHtml);
        instructionText.setText(Html.fromHtml(instructionHtml));
        quizText.setVisibility(View.GONE);
    }

    /**
     * Used for both the home button and the end of the second pass. Unlike openQuiz, it starts no
     * other activity.
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's home/up arrow closes the quiz instead of navigating to a parent
            // activity.
            case android.R.id.home:
                closeActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each blank's text is saved, trimmed and lowercased, and on recreation goes back into the
     * same blank.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving is tied to the answer count, not the number of laid-out blanks, so the restored
        // array lines up with the blank ids idOffset + i.
        String[] blankTexts = new String[answers.length];
        for (int i = 0; i < answers.length; ++i) {

            EditText blankEditText = (EditText) findViewById(idOffset + i);
            // If any blank does not exist yet, for example before the posted layout has built it,
            // nothing is saved and the blanks come back empty.
            if (blankEditText == null) {
                return;
            }

            blankTexts[i] = blankEditText.getText().toString().trim().toLowerCase();
        }

        outState.putStringArray("editing_text", blankTexts);
    }
}
