/*
 * Shows one lesson passed in through intent extras: the title goes to a TextView, and the lesson
 * HTML is wrapped in a styled page and shown in a WebView. The quiz button is made visible once
 * the page finishes loading. Tapping it opens the quiz activity matching the first quiz's type and
 * closes this screen. onCreate fills the fields from the extras before calling initLesson. That
 * override loads the quiz list for quizId after the base class has recorded the lesson id and
 * bookmark state.
 */
package com.ralvivex.grammar;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.model.QuizItem;

import java.util.List;

public class LessonActivity extends LessonBaseActivity {

  private String category;
  private String title;
  private String content;
  private int quizId;
  private int levelOrder;
  private int bookmarked;
  private float pointX;
  private List<QuizItem> quizzes;

  private WebView contentView;
  private Button quizButton;
  private TextView titleView;

  /**
   * Maps quiz types 1 to 5 onto Quiz1Activity to Quiz5Activity, passing the category, title, quiz
   * id, level order and pointX. Any other type starts nothing and leaves the lesson open. Each
   * case finishes this activity after starting the quiz, so pressing back in the quiz does not
   * return here.
   */
  private void startQuiz(int quizType) {
    switch (quizType) {
      case 1: {
        Intent intent = new Intent(this, Quiz1Activity.class);
        intent.putExtra("tag_lesson_category", category);
        intent.putExtra("tag_lesson_title", title);
        intent.putExtra("tag_lesson_quizid", quizId);
        intent.putExtra("tag_lesson_id", levelOrder);
        intent.putExtra("tag_lesson_pointx", pointX);
        // Only type 1 also gets order and number extras, both starting at 0.
        intent.putExtra("tag_quiz_order", 0);
        intent.putExtra("tag_quiz_number", 0);
        this.startActivity(intent);
        finish();
      }
      break;

      case 2: {
        Intent intent = new Intent(this, Quiz2Activity.class);
        intent.putExtra("tag_lesson_category", category);
        intent.putExtra("tag_lesson_title", title);
        intent.putExtra("tag_lesson_quizid", quizId);
        intent.putExtra("tag_lesson_id", levelOrder);
        intent.putExtra("tag_lesson_pointx", pointX);
        this.startActivity(intent);
        finish();
      }
      break;

      case 3: {
        Intent intent = new Intent(this, Quiz3Activity.class);
        intent.putExtra("tag_lesson_category", category);
        intent.putExtra("tag_lesson_title", title);
        intent.putExtra("tag_lesson_quizid", quizId);
        intent.putExtra("tag_lesson_id", levelOrder);
        intent.putExtra("tag_lesson_pointx", pointX);
        this.startActivity(intent);
        finish();
      }
      break;

      case 4: {
        Intent intent = new Intent(this, Quiz4Activity.class);
        intent.putExtra("tag_lesson_category", category);
        intent.putExtra("tag_lesson_title", title);
        intent.putExtra("tag_lesson_quizid", quizId);
        intent.putExtra("tag_lesson_id", levelOrder);
        intent.putExtra("tag_lesson_pointx", pointX);
        this.startActivity(intent);
        finish();
      }
      break;

      case 5: {
        Intent intent = new Intent(this, Quiz5Activity.class);
        intent.putExtra("tag_lesson_category", category);
        intent.putExtra("tag_lesson_title", title);
        intent.putExtra("tag_lesson_quizid", quizId);
        intent.putExtra("tag_lesson_id", levelOrder);
        intent.putExtra("tag_lesson_pointx", pointX);
        this.startActivity(intent);
        finish();
      }
      break;

    }
  }

  private void openFirstQuiz() {
    // With no quiz list, or an empty one, the button tap does nothing.
    if (quizzes == null) {
      return;
    }
    int nOfQuizzes = quizzes.size();
    if (nOfQuizzes == 0) {
      return;
    }

    // Only the first item's firstQuizType is used; for example, a first item with type 3 opens
    // Quiz3Activity.
    QuizItem quiz = quizzes.get(0);
    int quizType = quiz.firstQuizType;
    startQuiz(quizType);
  }

  @Override
  public void initLesson(int lessonId, int bookmarked) {
    // The base call runs first and stores lessonId, which bookmark writes use, along with the
    // bookmark state. quizId must already be set from the intent, since the query below reads it.
    super.initLesson(lessonId, bookmarked);

    SQLiteDatabase database = DatabaseHelper.getInstance(this).getReadableDatabase();

    quizzes = LessonDao.getQuizzes(database, quizId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lesson_layout);

    Intent intent = getIntent();
    category = intent.getStringExtra("tag_lesson_category");
    title = intent.getStringExtra("tag_lesson_title");
    content = intent.getStringExtra("tag_lesson_content");
    // Missing numeric extras fall back to 0, and pointX falls back to 1.0.
    quizId = intent.getIntExtra("tag_lesson_quizid", 0);
    levelOrder = intent.getIntExtra("tag_lesson_id", 0);
    bookmarked = intent.getIntExtra("tag_lesson_bookmark", 0);
    pointX = intent.getFloatExtra("tag_lesson_pointx", 1.0f);
    // finish() only schedules closing, so the rest of onCreate still runs with the null values.
    if (category == null || title == null || content == null) {
      finish();
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(category);
    }

    titleView = (TextView) findViewById(R.id.txt_title);
    contentView = (WebView) findViewById(R.id.txt_content);
    quizButton = (Button) findViewById(R.id.but_gotoquiz);

    // Lesson content is inserted unchanged into the body. The style block replaces the default
    // list bullets with a glyph drawn before each li.
    String str = "<html>\n" +
        "<head>\n" +
        "  <style type=\"text/css\">\n" +
        "   ul {\n" +
        "   padding-left: 10px;\n" +
        "   margin:0px;\n" +
        "   list-style-type: none;\n" +
        "   }\n" +
        "    li {\n" +
        "      list-style: none;\n" +
        "      padding-left: 1em;\n" +
        "      text-indent: -.7em;\n" +
        "    }\n" +
        "\n" +
        "    li:before {\n" +
        "      /* For a round bullet */\n" +
        "      content:'\\25cf';\n" +
        "      /* For a square bullet */\n" +
        "      /* content:'\\25A0';*/\n" +
        "      position: relative;\n" +
        "      left: -5px;\n" +
        "      top: -0px;\n" +
        "      color: #e86510;\n" +
        "      font-size: 20px;\n" +
        "    }\n" +
        "  </style>\n" +
        "</head><body>" +content+"</body>\n" +
        "</html>";

    titleView.setText(title);
    contentView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
    contentView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The button appears only after the lesson page has rendered.
        quizButton.setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      }
    });
    quizButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFirstQuiz();
      }
    });

    // levelOrder, not quizId, becomes the base class's lessonId, so bookmark toggles are saved
    // under the lesson's level order.
    initLesson(levelOrder, bookmarked);

    AnalyticsHelper.logViewItem(this.getApplication(), "Lesson Start Screen");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Home is handled here with finish() before the base class sees it. Other items, such as the
    // bookmark toggle, fall through to the base.
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
