/*
 * Starts the app the way a launcher does, checks the seven home entries, then draws the whole
 * window into a bitmap. The launch intent comes from the package manager, so the test follows
 * whatever activity the manifest marks as launcher. It only asserts afterwards that this activity
 * is MainActivity. The qualifiers fix the screen at 360x640dp, 720x1280 pixels at xhdpi, so the
 * picture has the same size on every run.
 */
package com.ralvivex.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the manifest's launcher intent opens the home screen, whose picture is saved to
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherOpensHomeWithSevenEntries() throws Exception {
        // The cast fails with ClassCastException unless the manifest's application class is
        // EngGrammarApp.
        EngGrammarApp app = (EngGrammarApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded from the intent's component, so a changed launcher entry still
        // starts and then fails the instanceof check below. asSubclass throws if the class named
        // there is not an Activity.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();
        // Runs work that the activity posted during setup, so every view looked up below is in
        // place.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity instanceof MainActivity);
        int[] ids = {R.id.lin_lessonsbylevel, R.id.lin_viewalllessons, R.id.lin_bookmark, R.id.lin_removeads,
                R.id.lin_support, R.id.lin_recommendapp, R.id.lin_visitwebsite};
        for (int id : ids) {
            // An id missing from the layout gives null and a NullPointerException on the next
            // line. Each entry's first child must be a TextView that shows its label.
            LinearLayout entry = (LinearLayout) activity.findViewById(id);
            assertEquals(View.VISIBLE, entry.getVisibility());
            assertTrue(((TextView) entry.getChildAt(0)).getText().length() > 0);
        }

        View screen = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size is the window's. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // The path is relative to the working directory the tests run in, and mkdirs creates
        // target/screens when it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
