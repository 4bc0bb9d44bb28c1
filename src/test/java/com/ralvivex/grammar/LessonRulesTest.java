/*
 * Checks rules the lesson screens compute from the database, by editing rows through
 * LessonScreensTest's db helper and then reading the screens' views. It covers badge colours from
 * the mark as a percentage of total_point, the point sums written when MainActivity starts and
 * shown by LessonMainActivity, and the empty layouts for a search with no hits and for no
 * bookmarks. setUp resets shared statics before each test.
 */
package com.ralvivex.grammar;

import static com.ralvivex.grammar.LessonScreensTest.db;
import static com.ralvivex.grammar.LessonScreensTest.query;
import static com.ralvivex.grammar.TestSupport.start;
import static com.ralvivex.grammar.LessonScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the lesson screens: badge thresholds, score sums and the empty branches. */
@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void pointBadgeFollowsThePercentageThresholds() {
        // all six lessons on level 1, marks by levelorder of 100 points each
        db().execSQL("UPDATE lesson SET level = 1, total_point = 100");
        // With total_point at 100, each mark is its own percentage; the pairs sit one on each side
        // of the 60, 75 and 90 thresholds.
        float[] marks = {59, 60, 74, 75, 89, 90};
        for (int i = 0; i < marks.length; i++) {
            db().execSQL("UPDATE lesson SET mark = " + marks[i] + " WHERE levelorder = " + (i + 1));
        }
        LessonChildActivity child = start(LessonChildActivity.class, new Intent().putExtra("tag_level_index", 1));
        ListView list = (ListView) child.findViewById(R.id.list_lesson);
        int bronze = Color.rgb(205, 127, 50), silver = Color.rgb(176, 176, 176), gold = Color.rgb(255, 193, 7);
        // Expected: 59 hides the badge, 60 and 74 are bronze, 75 and 89 silver, and 90 gold; the 0
        // at index 0 is never compared.
        int[] colors = {0, bronze, bronze, silver, silver, gold};
        for (int i = 0; i < marks.length; i++) {
            // Each row view is built straight from the adapter, so no layout pass is needed before
            // reading its badge.
            View badge = list.getAdapter().getView(i, null, list).findViewById(R.id.pbv_point);
            if (i == 0) {
                // Below 60 the badge is invisible rather than gone, so the row keeps its space.
                assertEquals(View.INVISIBLE, badge.getVisibility());
            } else {
                assertEquals(View.VISIBLE, badge.getVisibility());
                assertEquals(colors[i], ((ColorDrawable) badge.getBackground()).getColor());
            }
        }
    }

    @Test
    public void scoresSumByTheirRules() {
        // lesson 12, quiz 1: a type 0 first pass counts nothing; "a,b,c,d," counts four answers
        db().execSQL("UPDATE quiz SET type1 = 0, answer2 = 'a,b,c,d,' WHERE lessonid = 12 AND number = 1");
        // The marks of lessons 12 and 13 are set directly, so the level sum checked below uses
        // known values.
        db().execSQL("UPDATE lesson SET mark = 3.4 WHERE id = 12");
        db().execSQL("UPDATE lesson SET mark = 2.3 WHERE id = 13");
        // Starting MainActivity is what writes the totals that the query then reads.
        start(MainActivity.class, null);
        // total_point and quiz1_point come back joined by '/', so one query checks both values
        // after the edit above.
        assertEquals("10.5/1.5", query("SELECT total_point || '/' || quiz1_point FROM lesson WHERE id = 12"));

        // level 1: marks 3.4 + 2.3 = 5.7 shows 6; maxima 6 + 10.5 + 8 = 24.5 shows 25
        LessonMainActivity levels = start(LessonMainActivity.class, null);
        ListView list = (ListView) levels.findViewById(R.id.list_lesson);
        // Row 0 is level 1, and its status text is read by id from the freshly built row view.
        assertEquals("6/25", text(list.getAdapter().getView(0, null, list), R.id.txt_status));
    }

    @Test
    public void emptySearchAndNoBookmarksShowTheirEmptyLayouts() {
        // A search text that matches nothing hides the list and shows the description layout in
        // its place.
        SearchResultActivity results = start(SearchResultActivity.class, new Intent().putExtra("tag_search_text", "zebra"));
        assertEquals(View.GONE, results.findViewById(R.id.list_lesson).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.ll_description).getVisibility());

        // With no bookmarks saved, the list is hidden and the bundled bookmark_comment.html is
        // loaded into the comment WebView.
        BookmarksActivity bookmarks = start(BookmarksActivity.class, null);
        assertEquals(View.GONE, bookmarks.findViewById(R.id.list_lesson).getVisibility());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.ll_description).getVisibility());
        assertEquals("file:///android_asset/bookmark_comment.html",
                shadowOf((WebView) bookmarks.findViewById(R.id.wv_comment)).getLastLoadedUrl());
    }
}
