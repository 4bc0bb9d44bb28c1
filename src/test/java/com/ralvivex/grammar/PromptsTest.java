/*
 * Robolectric tests for the rate and purchase prompts and the share, support, website,
 * recommended-apps and analytics actions. Prompt state lives in the default shared preferences as
 * two countdowns: tests seed them with `commit` before starting the recommended-apps screen or
 * calling the prompt methods, then read them back to see what the prompt did. Started intents are
 * taken from the activity shadow, and analytics events are read back from the Robolectric log
 * under one tag.
 */
package com.ralvivex.grammar;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.ralvivex.grammar.core.PurchasePrompt;
import com.ralvivex.grammar.core.RateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Rate and purchase prompts, share, support, website, recommended apps and analytics. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * Shared by every test; the preferences are the app's default ones, the same store the prompts
     * read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Starting this screen runs the rate prompt check, so every caller may change `rate_countdown`
     * or show a dialog.
     */
    private RecommendedAppsActivity apps() {
        return TestSupport.start(RecommendedAppsActivity.class, new Intent(app, RecommendedAppsActivity.class));
    }

    /**
     * Returns null when nothing was started, which the rate and countdown tests rely on.
     */
    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String analytics() {
        StringBuilder text = new StringBuilder();
        // Each event becomes one line ending in '\n', so a check can anchor on the end of a value,
        // e.g. "item_category=Main Screen\n" does not match a longer category.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void ratePromptAtOneOpensStoreOrWaitsOrStops() {
        // `buttons` and `after` are paired by index: positive and negative leave the countdown at
        // 0, neutral leaves the reset value 80.
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
        int[] after = {0, 80, 0};
        for (int i = 0; i < 3; i++) {
            // `commit` writes synchronously, so the screen started next reads 1.
            prefs.edit().putInt("rate_countdown", 1).commit();
            RecommendedAppsActivity activity = apps();
            // At 1 the start shows the dialog and resets the countdown to 80 before any button is
            // pressed.
            assertEquals(80, prefs.getInt("rate_countdown", -1));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(buttons[i]).performClick();
            TestSupport.idle();
            assertEquals(after[i], prefs.getInt("rate_countdown", -1));
            Intent store = next(activity);
            // Only the positive button opens the store page; the other two start nothing.
            assertEquals(i == 0 ? "market://details?id=com.ralvivex.grammar" : null,
                    store == null ? null : store.getDataString());
        }
    }

    @Test
    public void shareItemOffersStoreLinkAsPlainText() {
        RecommendedAppsActivity activity = apps();
        // The share item starts a chooser around a plain-text send whose text is the store link
        // and whose subject is the `share_content` string.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.ralvivex.grammar", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void homeOpensSupportMailAndWebsite() {
        MainActivity home = TestSupport.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.lin_support).performClick();
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped intent is `ACTION_SENDTO` with a mailto URI, and its subject includes the
        // app name.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.app_name)));

        home.findViewById(R.id.lin_visitwebsite).performClick();
        Intent web = next(home);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.lessons.example", web.getDataString());
    }

    @Test
    public void recommendedAppsListEntriesAndOpenStorePage() {
        RecommendedAppsActivity activity = apps();
        ListView list = (ListView) activity.findViewById(R.id.list_apps);
        assertEquals(3, list.getAdapter().getCount());
        // The index is found by text, so the check does not depend on the row order alone; the
        // second entry must be at position 1.
        int row = shadowOf(list).findIndexOfItemContainingText("Sample App Two");
        assertEquals(1, row);
        shadowOf(list).performItemClick(row);
        // Tapping the row opens the store page for that entry's package.
        assertEquals("market://details?id=com.example.app2", next(activity).getDataString());
    }

    @Test
    public void screenViewsAndOrientationChangeAreLogged() {
        TestSupport.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        LessonChildActivity list = TestSupport.start(LessonChildActivity.class,
                new Intent(app, LessonChildActivity.class).putExtra("tag_level_index", 1));
        ((ListView) list.findViewById(R.id.list_lesson)).performItemClick(null, 0, 0);
        ActivityController<LessonActivity> lesson = Robolectric.buildActivity(LessonActivity.class, next(list)).setup();
        String logged = analytics();
        assertTrue(logged.contains("view_item item_category=Main Screen\n"));
        assertTrue(logged.contains("view_item item_category=Lesson Child Screen\n"));
        assertTrue(logged.contains("view_item item_category=Lesson Start Screen\n"));

        // Switching qualifiers to landscape changes the resources' configuration, which is copied
        // into the change sent to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        lesson.configurationChange(new Configuration(app.getResources().getConfiguration()));
        logged = analytics();
        assertTrue(logged.contains("item_category=Orientation changed"));
        // The orientation is logged as the integer constant, not its name.
        assertTrue(logged.contains("item_name=" + Configuration.ORIENTATION_LANDSCAPE));
    }

    @Test
    public void countdownsStartDecrementShowAtOneAndStayAtZero() {
        RecommendedAppsActivity activity = apps();
        // A fresh start with no stored values leaves the rate countdown at 60 and the purchase
        // countdown at 80.
        assertEquals(60, prefs.getInt("rate_countdown", -1));
        assertEquals(80, prefs.getInt("purchase_countdown", -1));

        // Each case is {stored value, value after one call, dialogs added}: 5 counts down to 4
        // with no dialog, 1 shows both prompts and resets both to 80, and 0 stays at 0 with none.
        int[][] cases = {{5, 4, 0}, {1, 80, 2}, {0, 0, 0}};
        for (int[] c : cases) {
            // Counting from the dialogs already shown keeps each case separate from the ones
            // before it.
            int dialogs = ShadowDialog.getShownDialogs().size();
            prefs.edit().putInt("rate_countdown", c[0]).putInt("purchase_countdown", c[0]).commit();
            RateDialog.showRateDialog(app, activity);
            PurchasePrompt.showPurchaseReminder(app, activity, new Intent(activity, RemoveAdsActivity.class));
            assertEquals(c[1], prefs.getInt("rate_countdown", -1));
            assertEquals(c[1], prefs.getInt("purchase_countdown", -1));
            assertEquals(dialogs + c[2], ShadowDialog.getShownDialogs().size());
        }
        // Neither prompt starts an activity by itself, even when shown.
        assertNull(next(activity));
    }
}
