/*
 * Home screen that wires seven buttons to other screens, to an email chooser and to a web page,
 * and recomputes stored lesson scores when it is created. refreshProgress walks each level, each
 * lesson of that level and each quiz of that lesson. It counts answer slots into receivedScore and
 * tempScore, then writes both, multiplied by the lesson's pointX, through LessonDao.updateScores
 * keyed by levelOrder. It runs once from onCreate, after the listeners are set. It is not run on
 * later returns to this screen. The level score and maxScore it computes land in Hint objects from
 * a local list that is dropped when the method returns.
 */
package com.ralvivex.grammar;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.grammar.model.Hint;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.model.QuizItem;
import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    private LinearLayout lessonsByLevelButton;
    private LinearLayout viewAllLessonsButton;
    private LinearLayout bookmarkButton;
    private LinearLayout removeAdsButton;
    private LinearLayout supportButton;
    private LinearLayout recommendAppButton;
    private LinearLayout visitWebsiteButton;

    /**
     * Recalculate the scores of each lesson and level
     */
    private void refreshProgress() {
        // The database comes from the shared helper instance. It is read for levels, lessons and
        // quizzes, and written through updateScores.
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
        List<Hint> levels = LessonDao.getLevels(db);
        // A null level list returns before any score is written.
        if (levels == null) {
            return;
        }

        for (int i = 0; i < levels.size(); ++i) {
            Hint level = levels.get(i);
            List<LayoutConfig> lessons = LessonDao.getLessonsByLevel(db, level.level);
            // score is an int, so each compound addition of the float lesson.mark truncates
            // toward zero: 0 + 2.7 gives 2.
            int score = 0;
            // Accumulates the scaled maximum of each lesson of the level. It is rounded into
            // maxScore after the lesson loop.
            double mScore = 0.0;
            for (int j = 0; j < lessons.size(); ++j) {
                LayoutConfig lesson = lessons.get(j);
                score += lesson.mark;
                
                // Per quiz, first-pass answers count into both receivedScore and tempScore, but
                // second-pass answers only into receivedScore, so receivedScore is never below
                // tempScore.
                List<QuizItem> quizzes = LessonDao.getQuizzes(db, lesson.id);
                // Both counters restart at 0 for each lesson, so every lesson's stored values
                // depend only on its own quizzes.
                int receivedScore = 0;
                int tempScore = 0;
                for (int k = 0; k < quizzes.size(); ++k) {
                    QuizItem quiz = quizzes.get(k);
                    // Type 0 adds nothing and type 3 counts as one. Other types count the
                    // comma-separated entries of firstAnswer, so "a,b,c" gives 3. split drops
                    // trailing empty entries, so "a,b," gives 2, while "" gives 1.
                    if (quiz.firstQuizType != 0) {
                        if (quiz.firstQuizType != 3) {
                            String[] answers = quiz.firstAnswer.split(",");
                            if (answers != null) {
                                receivedScore += answers.length;
                                tempScore += answers.length;
                            }
                        } else {
                            receivedScore += 1;
                            tempScore += 1;
                        }
                    }
                    // The second pass follows the same rule, using secondQuizType and secondAnswer.
                    if (quiz.secondQuizType != 0) {
                        if (quiz.secondQuizType != 3) {
                            String[] answers = quiz.secondAnswer.split(",");
                            if (answers != null) {
                                receivedScore += answers.length;
                            }
                        } else {
                            receivedScore += 1;
                        }
                    }
                }
                // Example: one quiz with firstAnswer "a,b" and secondQuizType 3 gives receivedScore
                // 3 and tempScore 2. With pointX 1.5 the lesson is stored as 4.5 and 3.0, and
                // mScore grows by 4.5.
                mScore += lesson.pointX * receivedScore;
                // Each lesson is written as soon as its quizzes are counted, inside the level
                // loop. The database update therefore happens even though the level totals are
                // kept only locally.
                LessonDao.updateScores(db, lesson.levelOrder, receivedScore * lesson.pointX, tempScore * lesson.pointX);
            }
            // Holds the int sum built above, which was truncated at each step rather than rounded
            // once.
            level.score = score;
            // Math.round on the double gives a long, cast to int: a sum of 4.5 becomes 5.
            level.maxScore = (int)Math.round(mScore);
        }
    }
    
    /**
     * Open lessons by level
     */
    private void openLessonsByLevel() {
        // Opens the level list. Its own onResume recomputes level totals from the stored marks.
        Intent intent = new Intent(this, LessonMainActivity.class);
        startActivity(intent);
    }
    
    /**
     * Open view all lessons
     */
    private void openViewAllLessons() {
        Intent intent = new Intent(this, ViewAllLessonActivity.class);
        startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Resources res = getResources();
            Bitmap bm = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, bm));
            actionBar.setDisplayShowCustomEnabled(true);
            // setDisplayOptions replaces all display flags with only DISPLAY_SHOW_CUSTOM. The
            // plain title and home icon are therefore hidden, and only the custom view below is
            // shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            View mainTitleView = getLayoutInflater().inflate(R.layout.title_layout,null);
            TextView titleText = (TextView) mainTitleView.findViewById(R.id.txt_title);
            titleText.setText(R.string.app_name);

            // A wrap-content view with CENTER gravity centers the app name inside the action bar.
            ActionBar.LayoutParams layoutParams = 
                    new ActionBar.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);

            actionBar.setCustomView(mainTitleView, layoutParams);
        }

        lessonsByLevelButton = (LinearLayout)findViewById(R.id.lin_lessonsbylevel);
        viewAllLessonsButton = (LinearLayout)findViewById(R.id.lin_viewalllessons);
        bookmarkButton = (LinearLayout)findViewById(R.id.lin_bookmark);
        removeAdsButton = (LinearLayout)findViewById(R.id.lin_removeads);
        supportButton = (LinearLayout)findViewById(R.id.lin_support);
        recommendAppButton = (LinearLayout)findViewById(R.id.lin_recommendapp);
        visitWebsiteButton = (LinearLayout)findViewById(R.id.lin_visitwebsite);
        
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BookmarksActivity.class);
                startActivity(intent);
            }
        });
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RemoveAdsActivity.class);
                startActivity(intent);
            }
        });
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI is answered only by apps that handle that
                // scheme, and the chooser lets the user pick one.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@lessons.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android");
                // The body is left empty, with only the subject prefilled with the app name.
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
        recommendAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RecommendedAppsActivity.class);
                startActivity(intent);
            }
        });
        visitWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is opened by whichever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.lessons.example"));
                startActivity(i);
            }
        });
        lessonsByLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLessonsByLevel();
            }
        });
        
        viewAllLessonsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openViewAllLessons();
            }
        });

        // Runs after all listeners are attached and before the analytics event. Recreating the
        // activity repeats the whole recount.
        refreshProgress();
        
        AnalyticsHelper.logViewItem(getApplication(), "Main Screen");
    }
}
