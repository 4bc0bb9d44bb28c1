/*
 * Checks views whose size comes from their layout. GSATextView and GSAFitTextView take their text
 * size from their height, and the fit view also shrinks its text to the width.
 * AspectRatioVideoView measures itself to its video's ratio. The views are measured and laid out
 * by hand without an activity, and native graphics mode gives real text bounds.
 */
package com.ralvivex.grammar.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The views that size their text or themselves from their layout size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class SizedViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both specs are EXACTLY, so the view gets exactly width x height pixels, whatever it asks
     * for.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void textSizeFollowsHeightAndFitsWidth() {
        GSATextView text = new GSATextView(context, null);
        layOut(text, 200, 40);
        // At 40 px high the text is 30 px, three quarters of the height.
        assertEquals(30f, text.getTextSize(), 0.01f);

        String title = "Plural nouns";
        GSAFitTextView fit = new GSAFitTextView(context, null);
        fit.setText(title);
        layOut(fit, 600, 100);
        // 600 px is wide enough for the title, so the size comes from the height alone: 0.9 x 100
        // = 90 px.
        assertEquals(90f, fit.getTextSize(), 0.01f);

        layOut(fit, 400, 100);
        Rect bounds = new Rect();
        fit.getPaint().getTextBounds(title, 0, title.length(), bounds);
        // At 400 px the text is made smaller until the drawn title is about 360 px wide (within
        // 10), which is 0.9 of the width.
        assertEquals(360, bounds.width(), 10);

        // A larger system font scale does not enlarge the fitted size.
        RuntimeEnvironment.setFontScale(2f);
        layOut(fit, 600, 100);
        assertEquals(90f, fit.getTextSize(), 0.01f);
    }

    @Test
    public void videoViewKeepsVideoRatioWithinPreviousSize() {
        // AT_MOST 960 in both directions. The same spec goes to a plain VideoView for comparison.
        int spec = MeasureSpec.makeMeasureSpec(960, MeasureSpec.AT_MOST);
        AspectRatioVideoView video = new AspectRatioVideoView(context, null);
        VideoView plain = new VideoView(context);
        video.measure(spec, spec);
        plain.measure(spec, spec);
        // Before a video size is set, the subclass measures exactly as VideoView does.
        assertEquals(plain.getMeasuredWidth(), video.getMeasuredWidth());
        assertEquals(plain.getMeasuredHeight(), video.getMeasuredHeight());

        // The 960x960 layout gives the bounds that the ratio is fitted into.
        video.layout(0, 0, 960, 960);
        video.setVideoSize(1920, 1080);
        video.measure(spec, spec);
        // 1920x1080 is 16:9, so the width is the full 960 and the height is 960 x 1080 / 1920 =
        // 540.
        assertEquals(960, video.getMeasuredWidth());
        assertEquals(540, video.getMeasuredHeight());

        video.setVideoSize(1080, 1920);
        video.measure(spec, spec);
        // With portrait 1080x1920 the height is held to 960, so the width is 960 x 1080 / 1920 =
        // 540.
        assertEquals(540, video.getMeasuredWidth());
        assertEquals(960, video.getMeasuredHeight());
    }
}
