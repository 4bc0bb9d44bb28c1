/*
 * Checks how SentenceContainerLayout.handleDrop picks a blank for a dragged rectangle given in
 * screen coordinates. With no overlap it takes nothing. A hover, where the word is null, only
 * highlights a blank. A real drop writes the word into the exercise cell and then into the blank
 * view. The blank rectangles come from laid-out views, so the layout sits in a real activity and
 * the looper is idled first.
 */
package com.ralvivex.grammar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ralvivex.grammar.TestSupport;
import com.ralvivex.grammar.model.Exercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SentenceContainerLayout.handleDrop: which blank a dragged word's shadow lands on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SentenceContainerLayoutTest {

    /**
     * The view's rectangle on screen, in the same coordinates as the area handed to handleDrop.
     */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static int background(View v) {
        // Throws ClassCastException if a blank's background is not a plain color.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void handleDropFillsTheBlankWithTheLargestOverlap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SentenceContainerLayout layout = new SentenceContainerLayout(activity, null);
        activity.setContentView(layout);
        Exercise exercise = new Exercise("Two __________ __________ here.", null, "big,dogs", false);
        // Builds one view per blank. They are laid out only once the looper has been idled.
        layout.setSentence(exercise, false);
        TestSupport.idle();
        assertEquals(2, layout.blankViews.size());
        Rect first = onScreen(layout.blankViews.get(0)), second = onScreen(layout.blankViews.get(1));

        // Missing every blank: nothing taken.
        assertFalse(layout.handleDrop(new Rect(first.left - 20, first.top - 60, first.left - 10, first.top - 50), null, false));
        // A hover over both blanks equally highlights only the earlier one.
        assertTrue(layout.handleDrop(new Rect(first.left, first.top, second.right, second.bottom), null, false));
        // A highlighted blank is LTGRAY, and one not highlighted is TRANSPARENT.
        assertEquals(Color.LTGRAY, background(layout.blankViews.get(0)));
        assertEquals(Color.TRANSPARENT, background(layout.blankViews.get(1)));

        // Dropped across both, mostly on the second: the second takes the word.
        WordOptionView word = new WordOptionView(activity);
        word.setText(" dogs ");
        // The area covers the first blank's last 5 px and the second blank's first 20 px, so the
        // second wins by 20 to 5.
        Rect area = new Rect(first.right - 5, first.top, second.left + 20, first.bottom);
        assertTrue(layout.handleDrop(area, word, false));
        // Cells count the words too ("Two" is cell 0), so blankViews 1 is exercise cell 2.
        assertEquals("dogs", exercise.getCells().get(2).toString().trim());
        // The first blank stays empty: a drop fills only one blank.
        assertEquals("", exercise.getCells().get(1).toString().trim());
        // The exercise cell has changed within handleDrop. The view is read only after the looper
        // runs.
        TestSupport.idle();
        assertEquals("dogs", layout.blankViews.get(1).getText().toString().trim());
    }
}
