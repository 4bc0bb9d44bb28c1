/*
 * Robolectric tests for the five quiz screens, started as the lesson screen or a previous quiz
 * would start them, and for the two passes over a lesson's quiz rows. `lessonIntent` builds the
 * extras every quiz reads, `fromQuiz` adds the pass and row a quiz sends to its successor, and
 * `fromLesson` goes through the real lesson screen to find which quiz it opens. Marks are read
 * back through `LessonDao` after each check, since checking an answer writes the first-pass mark
 * per row and the lesson mark at the end of a pass. The drag helpers turn a choice word and a
 * blank into drag events on `ll_dragger`, so these tests depend on the fixed screen size set on
 * the class.
 */
package com.ralvivex.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.model.LayoutConfig;
import com.ralvivex.grammar.widget.UnderlineTextView;
import com.ralvivex.grammar.widget.WordOptionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The five quiz screens, each started as the lesson screen or the previous quiz starts it, and the two passes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuizScreensTest {

    /**
     * Set anew before each test, after the statics are reset, so it is the database the screens
     * under test use.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The extras every quiz gets, for the lesson with this levelorder. */
    private Intent lessonIntent(Class<?> screen, int levelOrder) {
        // The quiz id extra carries the row id and the lesson id extra the levelorder, the same
        // mapping the lesson lists use.
        LayoutConfig l = LessonDao.getLessonByOrder(db, levelOrder);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("tag_lesson_category", l.category)
                .putExtra("tag_lesson_title", l.title).putExtra("tag_lesson_quizid", l.id)
                .putExtra("tag_lesson_id", l.levelOrder).putExtra("tag_lesson_pointx", l.pointX);
    }

    /** Opens the lesson as the lesson list does, taps its quiz button and starts the quiz screen it asks for. */
    private Activity fromLesson(int levelOrder, Class<?> expected) {
        LayoutConfig l = LessonDao.getLessonByOrder(db, levelOrder);
        Intent intent = lessonIntent(LessonActivity.class, levelOrder).putExtra("tag_lesson_content", l.lessonText)
                .putExtra("tag_lesson_bookmark", l.bookmark);
        // The lesson's page never reports it has loaded here, so its quiz button is still hidden;
        // `performClick` runs the listener anyway.
        Activity lesson = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        lesson.findViewById(R.id.but_gotoquiz).performClick();
        // The lesson finishes as it starts the quiz, so back does not return to it.
        assertTrue(lesson.isFinishing());
        return start(shadowOf(lesson).getNextStartedActivity(), expected);
    }

    /** The intent a quiz's openQuiz sends for row number of pass order. */
    private Intent fromQuiz(Class<?> screen, int levelOrder, int order, int number) {
        // Order is the pass (0 first, 1 second) and number the 0-based row, shown one higher in
        // the counter: row 2 shows "3/3".
        return lessonIntent(screen, levelOrder).putExtra("tag_quiz_order", order).putExtra("tag_quiz_number", number);
    }

    private Activity start(Intent intent, Class<?> expected) {
        // The class check comes first, so a lesson that opens another quiz type fails here rather
        // than inside that screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
        TestSupport.idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first-pass mark stored for the lesson's first quiz row. */
    private float mark1(int lessonId) {
        // Only the first quiz row that `getQuizzes` returns is read.
        return LessonDao.getQuizzes(db, lessonId).get(0).mark1;
    }

    /** Taps the next (or complete) button and checks the screen, pass and row it starts. */
    private Intent next(Activity quiz, int button, Class<?> screen, int order, int number) {
        quiz.findViewById(button).performClick();
        Intent intent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(order, intent.getIntExtra("tag_quiz_order", -1));
        assertEquals(number, intent.getIntExtra("tag_quiz_number", -1));
        // Every quiz finishes as it starts the next one.
        assertTrue(quiz.isFinishing());
        return intent;
    }

    /**
     * Depth-first and in preorder, including the root itself, so the list follows layout order:
     * word 0 is the first word shown.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    private static List<UnderlineTextView> blanks(Activity quiz) {
        List<UnderlineTextView> blanks = new ArrayList<>();
        for (UnderlineTextView v : find(quiz.findViewById(R.id.scl_container), UnderlineTextView.class, new ArrayList<UnderlineTextView>())) {
            // Only clickable underlined views are blanks; the non-clickable ones hold the rest of
            // the question text.
            if (v.isClickable()) blanks.add(v);
        }
        return blanks;
    }

    private static int[] onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at;
    }

    /** Touches choice word as a finger does, which starts its drag from ll_dragger; returns the word's height. */
    private static int touch(Activity quiz, int word) {
        View option = find(quiz.findViewById(R.id.wcl_container), WordOptionView.class, new ArrayList<WordOptionView>()).get(word);
        // A down event at (1, 1) inside the word is enough to start its drag; no move or up event
        // is sent.
        option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return option.getHeight();
    }

    /** Delivers drag events at (x, y), in ll_dragger's coordinates, to ll_dragger. */
    private static void send(Activity quiz, float x, float y, int... actions) {
        for (int action : actions) {
            // Every action is sent as its own event at the same point, so a drop lands where the
            // last location was reported.
            quiz.findViewById(R.id.ll_dragger).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
        }
        TestSupport.idle();
    }

    /** Drags choice word onto blank: the shadow, which hangs 1.5 word heights above the finger, is centred on the blank. */
    private static void drag(Activity quiz, int word, int blank) {
        int h = touch(quiz, word);
        View target = blanks(quiz).get(blank);
        int[] d = onScreen(quiz.findViewById(R.id.ll_dragger)), b = onScreen(target);
        // The drop point is the blank's centre converted to `ll_dragger` coordinates by
        // subtracting its screen origin, plus h for the finger: with the shadow's top 1.5 h above
        // the finger and h tall, its centre is h above the finger.
        send(quiz, b[0] + target.getWidth() / 2f - d[0], b[1] + target.getHeight() / 2f - d[1] + h,
                DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
    }

    @Test
    public void quiz1ChecksTheChosenLetter() {
        // Lesson levelorder 1 is row id 11 in the marks checked below.
        Activity quiz = fromLesson(1, Quiz1Activity.class);
        RadioGroup group = quiz.findViewById(R.id.rg_answers);
        assertEquals(3, group.getChildCount());
        assertEquals("b. boxes", ((TextView) group.getChildAt(1)).getText().toString());
        assertEquals("1/3", text(quiz, R.id.txt_currentQuiz));
        group.getChildAt(1).performClick();
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("CORRECT", text(quiz, R.id.txt_state));
        // A correct answer stores 1 as the row's first-pass mark for this lesson.
        assertEquals(1f, mark1(11), 0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.but_nextquiz).getVisibility());
        // After row 0 of pass 0 the next button starts the same screen on row 1 of the same pass.
        next(quiz, R.id.but_nextquiz, Quiz1Activity.class, 0, 1);

        // Starting from the lesson again begins at row 0, and the wrong answer overwrites the
        // earlier mark with 0 instead of adding to it.
        quiz = fromLesson(1, Quiz1Activity.class);
        group = quiz.findViewById(R.id.rg_answers);
        group.getChildAt(0).performClick();
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("INCORRECT", text(quiz, R.id.txt_state));
        assertEquals(0f, mark1(11), 0);
        View show = quiz.findViewById(R.id.but_showanswer);
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The answer dialog shows only the correct choice's letter, not its text.
        assertEquals("b", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void quiz2FillsBlanksByDraggingWords() {
        Activity quiz = fromLesson(4, Quiz2Activity.class);
        assertEquals(2, blanks(quiz).size());
        List<WordOptionView> words = find(quiz.findViewById(R.id.wcl_container), WordOptionView.class, new ArrayList<WordOptionView>());
        assertEquals(4, words.size());
        assertEquals("water", words.get(0).getText().toString().trim());
        quiz.findViewById(R.id.but_checkanswer).performClick();
        // Checking with no blank filled gives no verdict: the state text stays invisible.
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.txt_state).getVisibility());

        // While a word is dragged, the strips at the top and bottom of the page scroll it by 10 px.
        View strips = quiz.findViewById(R.id.ll_scroll_displayer);
        ScrollView page = quiz.findViewById(R.id.sv_main);
        int h = touch(quiz, 2);
        send(quiz, 0, 0, DragEvent.ACTION_DRAG_STARTED);
        assertEquals(View.VISIBLE, strips.getVisibility());
        int[] d = onScreen(quiz.findViewById(R.id.ll_dragger)), s = onScreen(strips);
        // At `bottom` the shadow's lower edge (finger minus h/2) sits 1 px above the strips'
        // bottom edge; at `top` the shadow's upper edge (finger minus 1.5 h) is level with the
        // strips' top.
        float bottom = s[1] + strips.getHeight() - d[1] + h / 2f - 1, top = s[1] - d[1] + 1.5f * h;
        send(quiz, 100, bottom, DragEvent.ACTION_DRAG_LOCATION);
        // One location event at the bottom edge scrolls the page down by 10 px.
        assertEquals(10, page.getScrollY());
        send(quiz, 100, top, DragEvent.ACTION_DRAG_LOCATION);
        // One at the top edge scrolls it back up, from 10 to 0.
        assertEquals(0, page.getScrollY());
        send(quiz, 100, bottom, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        // The strips are hidden again once the drag ends.
        assertEquals(View.GONE, strips.getVisibility());

        drag(quiz, 0, 0);
        drag(quiz, 1, 1);
        assertEquals("water", blanks(quiz).get(0).getText().toString().trim());
        assertEquals("apples", blanks(quiz).get(1).getText().toString().trim());
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("CORRECT", text(quiz, R.id.txt_state));
        // Two filled blanks store a first-pass mark of 2 for row id 14.
        assertEquals(2f, mark1(14), 0);
        next(quiz, R.id.but_nextquiz, Quiz2Activity.class, 0, 1);
    }

    @Test
    public void quiz3PlacesPunctuationInCharacterMode() {
        Activity quiz = fromLesson(3, Quiz3Activity.class);
        // Five blanks, as the punctuation question is split one character per blank.
        assertEquals(5, blanks(quiz).size());
        // Word 1 is the question mark and blank 4 the last character place.
        drag(quiz, 1, 4);
        assertEquals("?", blanks(quiz).get(4).getText().toString().trim());
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("CORRECT", text(quiz, R.id.txt_state));
        assertEquals(2f, mark1(13), 0);
        next(quiz, R.id.but_nextquiz, Quiz3Activity.class, 0, 1);
    }

    @Test
    public void quiz4ShowsChoicesWithoutQuestion() {
        Activity quiz = fromLesson(2, Quiz4Activity.class);
        // This screen hides the question text and shows only the choices.
        assertEquals(View.GONE, quiz.findViewById(R.id.txt_quiz).getVisibility());
        RadioGroup group = quiz.findViewById(R.id.rg_answers);
        assertEquals("b. She walks to school.", ((TextView) group.getChildAt(1)).getText().toString());
        group.getChildAt(1).performClick();
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("CORRECT", text(quiz, R.id.txt_state));
        // A correct choice stores 1.5, the pointX that lesson 12 also carries in the lesson screen
        // test.
        assertEquals(1.5f, mark1(12), 0);
        next(quiz, R.id.but_nextquiz, Quiz4Activity.class, 0, 1);
    }

    @Test
    public void quiz5ChecksTypedBlanks() {
        Activity quiz = fromLesson(5, Quiz5Activity.class);
        // The typed blanks are created in code with ids from 1000 up, one per blank in the
        // question.
        EditText blank = quiz.findViewById(1000);
        assertEquals("w___", blank.getHint().toString());
        // The question has one blank, so there is no second field.
        assertNull(quiz.findViewById(1001));
        quiz.findViewById(R.id.but_checkanswer).performClick();
        // Checking an empty field gives no verdict.
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.txt_state).getVisibility());
        // The answer is accepted with spaces around it and a capital letter.
        blank.setText(" Went ");
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("CORRECT", text(quiz, R.id.txt_state));
        assertEquals(1.5f, mark1(15), 0);
        next(quiz, R.id.but_nextquiz, Quiz5Activity.class, 0, 1);

        quiz = fromLesson(5, Quiz5Activity.class);
        ((EditText) quiz.findViewById(1000)).setText("goed");
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("INCORRECT", text(quiz, R.id.txt_state));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.but_showanswer).getVisibility());
        // The wrong answer writes 0 over the 1.5 stored just before.
        assertEquals(0f, mark1(15), 0);

        // Two blanks: each keeps its own text when the screen is recreated, and both must match.
        db.execSQL("UPDATE quiz SET question1 = 'We w___ home and a__ bread.', answer1 = 'went,ate' WHERE id = 10");
        ActivityController<Quiz5Activity> two = Robolectric.buildActivity(Quiz5Activity.class, lessonIntent(Quiz5Activity.class, 5)).setup();
        TestSupport.idle();
        ((EditText) two.get().findViewById(1000)).setText("went");
        ((EditText) two.get().findViewById(1001)).setText("eat");
        // After recreation each field must come back with its own text, not swapped or cleared.
        two.recreate();
        TestSupport.idle();
        assertEquals("went", text(two.get(), 1000));
        assertEquals("eat", text(two.get(), 1001));
        two.get().findViewById(R.id.but_checkanswer).performClick();
        // One wrong blank makes the whole answer wrong, so the mark falls back to 0.
        assertEquals("INCORRECT", text(two.get(), R.id.txt_state));
        assertEquals(0f, mark1(15), 0);
    }

    @Test
    public void twoPassesWriteTheLessonMark() {
        // Lesson 11: the first pass is three type 1 questions, the second three type 5.
        Activity quiz = start(fromQuiz(Quiz1Activity.class, 1, 0, 2), Quiz1Activity.class);
        // Row 2 is the last row of the first pass.
        assertEquals("3/3", text(quiz, R.id.txt_currentQuiz));
        ((RadioGroup) quiz.findViewById(R.id.rg_answers)).getChildAt(2).performClick();
        quiz.findViewById(R.id.but_checkanswer).performClick();
        assertEquals("CORRECT", text(quiz, R.id.txt_state));
        // Finishing the first pass writes the lesson's mark, here 1.
        assertEquals(1f, LessonDao.getLessonByOrder(db, 1).mark, 0);
        // At a pass end both the next button and the complete button read `start_quiz2`.
        assertEquals(getString(R.string.start_quiz2), text(quiz, R.id.but_nextquiz));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.but_completequiz).getVisibility());
        assertEquals(getString(R.string.start_quiz2), text(quiz, R.id.but_completequiz));
        // The complete button starts the second pass at its row 0 on the screen its type asks for,
        // here the typed-blank screen.
        quiz = start(next(quiz, R.id.but_completequiz, Quiz5Activity.class, 1, 0), Quiz5Activity.class);
        assertEquals("1/3", text(quiz, R.id.txt_currentQuiz));
        assertEquals("Type the missing word.", text(quiz, R.id.txt_instruction));

        quiz = start(fromQuiz(Quiz5Activity.class, 1, 1, 2), Quiz5Activity.class);
        ((EditText) quiz.findViewById(1000)).setText("sheep");
        quiz.findViewById(R.id.but_checkanswer).performClick();
        // Finishing the second pass writes the lesson's mark again, now 2.
        assertEquals(2f, LessonDao.getLessonByOrder(db, 1).mark, 0);
        View complete = quiz.findViewById(R.id.but_completeanswer);
        assertEquals(View.VISIBLE, complete.getVisibility());
        complete.performClick();
        assertTrue(quiz.isFinishing());
        // The last row of the second pass finishes the quiz without starting another screen.
        assertNull(shadowOf(quiz).getNextStartedActivity());

        // The level list shows the new mark, and so does the lesson's badge in the level's lessons.
        Activity levels = start(new Intent(RuntimeEnvironment.getApplication(), LessonMainActivity.class), LessonMainActivity.class);
        ListView list = levels.findViewById(R.id.list_lesson);
        // The level row shows the new mark before the slash.
        assertEquals("2/0", ((TextView) list.getChildAt(0).findViewById(R.id.txt_status)).getText().toString());
        // The list rows are laid out at this point, so the click goes through the shadow to row 0.
        shadowOf(list).performItemClick(0);
        Activity lessons = start(shadowOf(levels).getNextStartedActivity(), LessonChildActivity.class);
        list = lessons.findViewById(R.id.list_lesson);
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.pbv_point)).getText().toString());
    }

    @Test
    public void passEndChecksOfEachScreen() {
        // A row whose type for a pass is 0 ends that pass, as running out of rows does.
        db.execSQL("UPDATE quiz SET type1 = 0, type2 = 0 WHERE lessonid = 11 AND number = 3");
        Object[][] cases = {
                // screen, levelorder, pass, row, counter, end (0 none, 1 first pass, 2 second pass)
                {Quiz1Activity.class, 1, 0, 1, "2/2", 1}, {Quiz1Activity.class, 3, 1, 0, "1/2", 0},
                {Quiz2Activity.class, 4, 0, 0, "1/2", 0}, {Quiz2Activity.class, 2, 1, 1, "2/2", 2},
                {Quiz3Activity.class, 3, 0, 1, "2/2", 1}, {Quiz3Activity.class, 6, 1, 1, "2/2", 2},
                {Quiz4Activity.class, 2, 0, 0, "1/2", 0}, {Quiz4Activity.class, 4, 1, 1, "2/2", 2},
                {Quiz5Activity.class, 1, 1, 1, "2/2", 2}, {Quiz5Activity.class, 5, 0, 1, "2/2", 1}};
        Activity quiz = null;
        for (Object[] c : cases) {
            Class<?> screen = (Class<?>) c[0];
            quiz = start(fromQuiz(screen, (Integer) c[1], (Integer) c[2], (Integer) c[3]), screen);
            String at = screen.getSimpleName() + " " + c[1] + "/" + c[2] + "/" + c[3];
            assertEquals(at, c[4], text(quiz, R.id.txt_currentQuiz));
            int end = (Integer) c[5];
            // An end-of-pass row shows its matching complete button as invisible until checked,
            // and hides the other with `GONE`; other rows hide both.
            assertEquals(at, end == 1 ? View.INVISIBLE : View.GONE, quiz.findViewById(R.id.but_completequiz).getVisibility());
            assertEquals(at, end == 2 ? View.INVISIBLE : View.GONE, quiz.findViewById(R.id.but_completeanswer).getVisibility());
        }
        // The last one, lesson 15's typed blank, ends the first pass: its check writes the lesson's mark.
        ((EditText) quiz.findViewById(1000)).setText("bought");
        quiz.findViewById(R.id.but_checkanswer).performClick();
        // The mark written is 1.5, as the one correct row of lesson 15 shows.
        assertEquals(1.5f, LessonDao.getLessonByOrder(db, 5).mark, 0);
        assertEquals(getString(R.string.start_quiz2), text(quiz, R.id.but_nextquiz));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.but_completequiz).getVisibility());
    }

    /**
     * The app's own resources are used, so the tests compare against the same strings the screens
     * show.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
