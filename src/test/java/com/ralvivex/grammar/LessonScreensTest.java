/*
 * Robolectric tests that drive the lesson screens through their views and check the intents each
 * one starts, reading the expected values from the app database. The static helpers share one
 * database through the helper's singleton and read started intents from the activity shadow's
 * queue, so each click is followed by exactly one `next` call that takes its intent off that
 * queue. `assertOpensLesson` is the common check for every screen that opens a lesson: whatever
 * list a lesson is tapped in, the extras must match its database row. `groups` flattens an
 * expandable list into one string so a single assertion covers headers, icons and children.
 */
package com.ralvivex.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.grammar.core.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lesson screens of issue 3: home, levels, lesson lists, search, bookmarks and the lesson. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, before any activity or database access in it.
        TestSupport.resetStatics();
    }

    /**
     * Every caller gets the same writable database from the helper singleton, so rows changed by
     * one statement are seen by the screens started afterwards in the same test.
     */
    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Returns the first column of the first row only; the query must yield at least one row, as
     * `getString` on an empty cursor throws instead of returning null.
     */
    static String query(String sql) {
        Cursor c = db().rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * The id must name a `TextView` inside `row`; any other view type fails with a cast exception.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * `getNextStartedActivity` takes the oldest started intent off the queue, so repeated calls
     * walk the starts in order; if nothing was started the intent is null and the test fails on
     * `getComponent`.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The lesson's row in the database, as every sender must put it into the extras. */
    private static void assertOpensLesson(Intent intent, int id) {
        // The id is concatenated into the SQL, so it must be a plain int from the test.
        Cursor c = db().rawQuery("SELECT cat, title, lessontext, levelorder, bookmark, progress FROM lesson WHERE id = " + id, null);
        c.moveToFirst();
        // The extras do not mirror the column names: the row id goes into `tag_lesson_quizid` and
        // `levelorder` into `tag_lesson_id`.
        assertEquals(c.getString(0), intent.getStringExtra("tag_lesson_category"));
        assertEquals(c.getString(1), intent.getStringExtra("tag_lesson_title"));
        assertEquals(c.getString(2), intent.getStringExtra("tag_lesson_content"));
        assertEquals(id, intent.getIntExtra("tag_lesson_quizid", 0));
        assertEquals(c.getInt(3), intent.getIntExtra("tag_lesson_id", 0));
        // The default of -1 makes a missing bookmark extra fail even for an unbookmarked lesson,
        // whose stored value is 0.
        assertEquals(c.getInt(4), intent.getIntExtra("tag_lesson_bookmark", -1));
        // The delta is 0, so the float extra must equal the stored progress exactly.
        assertEquals(c.getFloat(5), intent.getFloatExtra("tag_lesson_pointx", 0f), 0f);
        c.close();
    }

    /** Clicks child (group, child) of an expandable list and returns the lesson intent it starts. */
    private static Intent tapChild(Activity activity, int group, int child) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_lesson);
        // A collapsed group has no flat positions for its children, so it is expanded before the
        // packed position is converted.
        list.expandGroup(group);
        // The flat position counts group headers as well, e.g. child 1 of group 1 after expanding
        // group 1 only is position 3 (header 0, header 1, child 0, child 1).
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        TestSupport.idle();
        return next(activity, LessonActivity.class);
    }

    /** Group headers (each with its icon) and their children, as "category:title;title;...". */
    private static String groups(Activity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_lesson);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A null convert view makes the adapter inflate a fresh header, so the icon check
            // covers every group and not a recycled view.
            View header = adapter.getGroupView(g, false, null, list);
            assertNotNull(((ImageView) header.findViewById(R.id.img_mark)).getDrawable());
            // Each child title ends with ';' and each header with ':', so group boundaries show as
            // the next "category:" in the result.
            sb.append(text(header, R.id.txt_cat)).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                sb.append(text(adapter.getChildView(g, c, false, null, list), R.id.txt_title)).append(';');
            }
        }
        return sb.toString();
    }

    @Test
    public void homeEntriesOpenTheirScreensAndScoresAreRewritten() {
        MainActivity home = TestSupport.start(MainActivity.class, null);
        // `ids` and `screens` are paired by index, so an entry added to one must go at the same
        // place in the other.
        int[] ids = {R.id.lin_lessonsbylevel, R.id.lin_viewalllessons, R.id.lin_bookmark, R.id.lin_removeads, R.id.lin_recommendapp};
        Class<?>[] screens = {LessonMainActivity.class, ViewAllLessonActivity.class, BookmarksActivity.class,
                RemoveAdsActivity.class, RecommendedAppsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            next(home, screens[i]);
        }
        home.findViewById(R.id.lin_support).performClick();
        // Support does not start a mail app directly; it starts a chooser whose wrapped intent has
        // a mailto URI.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        home.findViewById(R.id.lin_visitwebsite).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        // answers counted per quiz times pointX: all passes into total_point, the first into quiz1_point
        assertEquals("6.0/3.0,9.0/3.0,8.0/4.0,6.0/4.0,9.0/3.0,8.0/4.0",
                query("SELECT group_concat(total_point || '/' || quiz1_point) FROM (SELECT * FROM lesson ORDER BY id)"));
    }

    @Test
    public void levelsShowSummedScoresAndOpenLessonsOrSearch() {
        MainActivity home = TestSupport.start(MainActivity.class, null);
        home.findViewById(R.id.lin_lessonsbylevel).performClick();
        LessonMainActivity levels = TestSupport.start(LessonMainActivity.class, next(home, LessonMainActivity.class));
        ListView list = (ListView) levels.findViewById(R.id.list_lesson);
        // Two rows, one per level; row 1 is level 2.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("LEVEL 2 intermediate 0/23",
                text(row, R.id.txt_level) + " " + text(row, R.id.txt_description) + " " + text(row, R.id.txt_status));

        // Position 1 starts the child screen with level index 2, i.e. position plus one.
        list.performItemClick(null, 1, 1);
        assertEquals(2, next(levels, LessonChildActivity.class).getIntExtra("tag_level_index", 0));

        EditText search = (EditText) levels.findViewById(R.id.edit_search);
        search.setText("ate");
        // The search runs from the keyboard's search action, and the raw field text is passed on.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("ate", next(levels, SearchResultActivity.class).getStringExtra("tag_search_text"));
    }

    @Test
    public void levelLessonsListNumberedRowsAndOpenTheLessonAfterTheInterstitial() {
        LessonChildActivity child = TestSupport.start(LessonChildActivity.class,
                new Intent().putExtra("tag_level_index", 2));
        ListView list = (ListView) child.findViewById(R.id.list_lesson);
        // Level 2 holds three lessons; the row at position 1 shows "2" as its number, one more
        // than its position.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2 Verbs Irregular past simple 0", text(row, R.id.txt_id) + " " + text(row, R.id.txt_cat)
                + " " + text(row, R.id.txt_title) + " " + text(row, R.id.pbv_point));
        // The badge is visible even when the stored mark is 0.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pbv_point).getVisibility());

        list.performItemClick(null, 1, 1);
        // The started intent is read only after the test support has idled, as the lesson may be
        // started after the click returns.
        TestSupport.idle();
        // The second row of level 2 is lesson 15, the same lesson the other lists open for
        // "Irregular past simple".
        assertOpensLesson(next(child, LessonActivity.class), 15);
    }

    @Test
    public void allLessonsShowCategoriesWithCountsAndOpenALesson() {
        ViewAllLessonActivity all = TestSupport.start(ViewAllLessonActivity.class, null);
        assertEquals("Nouns:Plural nouns;Countable and uncountable nouns;Verbs:Present simple with he, she and it;"
                + "Irregular past simple;Punctuation:Question marks and commas;Exclamation marks;", groups(all));
        ExpandableListView list = (ExpandableListView) all.findViewById(R.id.list_lesson);
        // Group 2 is Punctuation, with two lessons, and its header shows "02" as two digits.
        assertEquals("02", text(list.getExpandableListAdapter().getGroupView(2, false, null, list), R.id.txt_lessonnum));

        // Group 1, child 1 is "Irregular past simple", lesson 15.
        assertOpensLesson(tapChild(all, 1, 1), 15);

        EditText search = (EditText) all.findViewById(R.id.edit_search);
        search.setText("ate");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("ate", next(all, SearchResultActivity.class).getStringExtra("tag_search_text"));
    }

    @Test
    public void searchResultsGroupMatchesUnderTheirCategories() {
        SearchResultActivity results = TestSupport.start(SearchResultActivity.class,
                new Intent().putExtra("tag_search_text", "ate"));
        // Neither matching title contains "ate", so the search matches on more than the title.
        assertEquals("Nouns:Countable and uncountable nouns;Verbs:Irregular past simple;", groups(results));
        assertEquals(View.VISIBLE, results.findViewById(R.id.list_lesson).getVisibility());
        assertOpensLesson(tapChild(results, 1, 0), 15);
    }

    @Test
    public void bookmarksListTheBookmarkedLessonsByCategory() {
        // Lessons 12 and 16 belong to different categories, so the bookmark list must build two
        // groups.
        db().execSQL("UPDATE lesson SET bookmark = 1 WHERE id IN (12, 16)");
        BookmarksActivity bookmarks = TestSupport.start(BookmarksActivity.class, null);
        assertEquals("Verbs:Present simple with he, she and it;Punctuation:Exclamation marks;", groups(bookmarks));
        // The bookmark screen hides the description block that the other expandable lists show.
        assertEquals(View.GONE, bookmarks.findViewById(R.id.ll_description).getVisibility());
        // Group 1 is Punctuation and its only child is lesson 16.
        assertOpensLesson(tapChild(bookmarks, 1, 0), 16);
    }

    @Test
    public void lessonShowsItsTextTogglesTheBookmarkAndOpensTheFirstQuiz() {
        // The extras are built by hand, with quiz id 12 and lesson id 2 chosen different so the
        // checks below show which one each action uses.
        Intent intent = new Intent().putExtra("tag_lesson_category", "Verbs")
                .putExtra("tag_lesson_title", "Present simple with he, she and it")
                .putExtra("tag_lesson_content", "<p>Add -s</p>").putExtra("tag_lesson_quizid", 12)
                .putExtra("tag_lesson_id", 2).putExtra("tag_lesson_bookmark", 0).putExtra("tag_lesson_pointx", 1.5f);
        LessonActivity lesson = TestSupport.start(LessonActivity.class, intent);
        assertEquals("Present simple with he, she and it", text(lesson.getWindow().getDecorView(), R.id.txt_title));
        WebView page = (WebView) lesson.findViewById(R.id.txt_content);
        // The lesson HTML from the extra is placed inside a body element before it is loaded.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body><p>Add -s</p></body>"));

        shadowOf(lesson).clickMenuItem(R.id.bookmark);
        // The bookmark toggle writes to the row whose id is `tag_lesson_quizid` (12), not
        // `tag_lesson_id` (2).
        assertEquals("1", query("SELECT bookmark FROM lesson WHERE id = 12"));
        // The bookmark screen reads the database when started, so a toggle made in the lesson
        // shows there at once.
        assertEquals("Verbs:Present simple with he, she and it;", groups(TestSupport.start(BookmarksActivity.class, null)));
        shadowOf(lesson).clickMenuItem(R.id.bookmark);
        // The second click sets the flag back to 0, so a toggle flips rather than sets.
        assertEquals("0", query("SELECT bookmark FROM lesson WHERE id = 12"));

        View button = lesson.findViewById(R.id.but_gotoquiz);
        // The quiz button stays hidden until the page has finished loading.
        assertEquals(View.GONE, button.getVisibility());
        // The shadow does not finish loading by itself, so the client's `onPageFinished` is called
        // directly.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The quiz extras carry the lesson's id, levelorder, pointX and category through
        // unchanged.
        Intent quiz = next(lesson, Quiz4Activity.class);
        assertEquals(12, quiz.getIntExtra("tag_lesson_quizid", 0));
        assertEquals(2, quiz.getIntExtra("tag_lesson_id", 0));
        assertEquals(1.5f, quiz.getFloatExtra("tag_lesson_pointx", 0f), 0f);
        assertEquals("Verbs", quiz.getStringExtra("tag_lesson_category"));
    }
}
