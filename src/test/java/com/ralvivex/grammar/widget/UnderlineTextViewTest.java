/*
 * Draws an UnderlineTextView into a 100x20 bitmap and counts the red rows in one pixel column. No
 * red is drawn before setUnderline. Afterwards the line is exactly R.dimen._1dp thick at both ends
 * of the width. Native graphics mode is needed for real pixels.
 */
package com.ralvivex.grammar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import com.ralvivex.grammar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** UnderlineTextView draws its bottom line only once set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class UnderlineTextViewTest {

    /**
     * Only pixels exactly equal to Color.RED count, so any anti-aliased edge would not be counted.
     */
    private static int underlineRows(UnderlineTextView view, int x) {
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int rows = 0;
        for (int y = 0; y < 20; y++) {
            if (bitmap.getPixel(x, y) == Color.RED) {
                // Every red row must lie within three _1dp heights of the bottom edge, though not
                // necessarily on the last row.
                assertTrue(y >= 20 - 3 * view.getResources().getDimensionPixelSize(R.dimen._1dp));
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void setUnderlineDrawsOneDpLineAlongBottom() {
        UnderlineTextView view = new UnderlineTextView(RuntimeEnvironment.getApplication());
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 20);
        // Before setUnderline there is nothing red, not even in the middle column.
        assertEquals(0, underlineRows(view, 50));

        view.setUnderline(Color.RED);
        int dp = view.getResources().getDimensionPixelSize(R.dimen._1dp);
        // Columns 0 and 99 both hit the line, so it spans the full 100 px. Its thickness is
        // exactly one _1dp.
        assertEquals(dp, underlineRows(view, 0));
        assertEquals(dp, underlineRows(view, 99));
    }
}
