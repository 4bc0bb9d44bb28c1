/*
 * Gives the quiz screens common behaviour on top of LessonBaseActivity. Each subclass judges its
 * own entry through isAnswerCorrect and stores the expected answer with setAnswerText before
 * showing the show-answer button. The screens play one of three sounds, and at the end of a pass
 * the lesson's mark is recomputed from its quiz rows. The stored answer is shared state that the
 * dialog's click handler reads later, so it must be set before the button is tapped. Marks are
 * looked up and written by levelorder, not by lesson id.
 */
package com.ralvivex.grammar;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvivex.grammar.core.AudioPlayer;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.model.QuizItem;

/**
 * Shared quiz screen base. It keeps the current answer for the show-answer button, plays the
 * result sounds and writes the lesson's mark at the end of each pass.
 */
public abstract class QuizBaseActivity extends LessonBaseActivity {

    /**
     * The screen's width in pixels, set in onCreate. The word screens wrap their choices to it.
     */
    protected int screenWidth;

    private String answerText;

    /**
     * Each screen's check of the current answer. True when the entry is correct.
     */
    public abstract boolean isAnswerCorrect();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The width is read once here and is not updated if the display changes while this
        // activity instance lives.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The configuration's orientation: 1 is portrait, 2 is landscape.
     */
    protected int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Keeps the correct answer, so the show-answer dialog can show it later.
     */
    protected void setAnswerText(String answer) {
        answerText = answer;
    }

    /**
     * Shows the layout's but_showanswer button. A tap shows the kept answer in a dialog.
     */
    protected void showAnswerButtonVisible() {
        // The cast assumes every subclass layout contains but_showanswer as a Button; without one,
        // findViewById gives null and the next line throws.
        Button showAnswerButton = (Button) findViewById(R.id.but_showanswer);
        showAnswerButton.setVisibility(View.VISIBLE);
        showAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // answerText is read when the button is tapped, not when the listener is set, so a
                // later setAnswerText changes what the dialog shows; if none was ever set, the
                // message is null.
                new android.support.v7.app.AlertDialog.Builder(QuizBaseActivity.this, R.style.MyDialogStyle)
                        .setMessage(answerText)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Plays the correct sound, after a right answer.
     */
    protected void playCorrectSound() {
        AudioPlayer.createCorrectSound(this, null);
    }

    /**
     * Plays the incorrect sound, after a wrong answer.
     */
    protected void playIncorrectSound() {
        AudioPlayer.createIncorrectSound(this, null);
    }

    /**
     * Plays the completed sound, at the end of the first pass.
     */
    protected void playCompletedSound() {
        AudioPlayer.createCompletedSound(this, null);
    }

    /**
     * End of the first pass: the lesson's mark becomes the sum of its quizzes' mark1. lessonId is
     * the lesson's levelorder.
     */
    protected void updateScore(int lessonId) {
        writeMark(lessonId, false);
    }

    /**
     * End of the second pass: the lesson's mark becomes the sum of its quizzes' mark1 and mark2.
     * lessonId is the lesson's levelorder.
     */
    protected void awardPoints(int lessonId) {
        writeMark(lessonId, true);
    }

    /**
     * Sums the quizzes' marks of the lesson at levelOrder, with mark2 when both passes count. An
     * unknown levelOrder writes nothing.
     */
    private void writeMark(int levelOrder, boolean bothPasses) {
        // Both the quiz reads and the mark write below go through this one writable handle from
        // the shared helper.
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
        // The lesson is found by levelorder, and its id is what links it to its quiz rows.
        LayoutConfig lesson = LessonDao.getLessonByOrder(db, levelOrder);
        if (lesson == null) {
            return;
        }
        // Example: three quizzes with mark1 of 1, 0.5 and 1 and mark2 of 1, 1 and 0 give 2.5 after
        // the first pass and 4.5 after the second.
        float mark = 0;
        for (QuizItem quiz : LessonDao.getQuizzes(db, lesson.id)) {
            mark += bothPasses ? quiz.mark1 + quiz.mark2 : quiz.mark1;
        }
        // The update is keyed by levelOrder again, matching the lookup above, and the sum replaces
        // the old mark rather than adding to it.
        LessonDao.updateMark(db, levelOrder, mark);
    }
}
