/*
 * Drives the lesson screens and the ad-removal screen under Robolectric, with a fake billing
 * service and a shadowed interstitial. It checks the unpaid path (banner shown, interstitial
 * before a lesson, purchase-reminder countdown) and the paid path (ads gone, no reminder). Billing
 * is supplied by registering a Binder for the bind call. Every test starts from reset statics and
 * a purchase load with no service, so AdGate's flag starts false. The interstitial never closes by
 * itself: tests call the kept listener's onAdClosed to let the waiting lesson start.
 */
package com.ralvivex.grammar;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvivex.grammar.util.AdGate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/** Banner, purchase reminder, billing, ad removal and interstitial, unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsBillingTest.ShadowInterstitial.class)
public class AdsBillingTest {

    /** Counts shown interstitials and keeps their listener, so the test decides when one closes. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitial {
        /**
         * Both are static so the tests can read them, and setUp zeroes both before each test.
         */
        static int shown;
        static AdListener listener;

        @Implementation
        protected void setAdListener(AdListener l) {
            // Only the last listener set is kept, so closing an ad reaches the screen that set a
            // listener most recently.
            listener = l;
        }

        @Implementation
        protected void show() {
            // Nothing is displayed: show only counts, and the listener is never called from here.
            shown++;
        }
    }

    /** A billing service owning the given skus; answers code, or fails when fail is set. */
    static class Billing extends IInAppBillingService.Stub {
        ArrayList<String> skus;
        int code;
        boolean fail;

        /**
         * owned is copied into a mutable list, so a test can add a sku later and the next
         * getPurchases call sees it.
         */
        Billing(String... owned) {
            skus = new ArrayList<String>(Arrays.asList(owned));
        }

        @Override
        public Bundle getPurchases(int api, String pkg, String type, String token) throws RemoteException {
            // With fail set, the call throws just as a failed remote call would, which lets tests
            // reach AdGate's catch branch.
            if (fail) {
                throw new RemoteException();
            }
            ArrayList<String> data = new ArrayList<String>();
            for (String sku : skus) {
                // Each data string is "data:" plus its sku, so a test can tell which purchase an
                // entry came from, for example "data:other".
                data.add("data:" + sku);
            }
            Bundle b = new Bundle();
            // code starts at 0, the success value; a non-zero code exercises the empty-table
            // branch.
            b.putInt("RESPONSE_CODE", code);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // Always succeeds for any sku, with a pending intent for a dummy action, so the buy
            // flow can be launched and recorded by the shadow.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }

    /** Counts onBillingUnavailable. */
    static class Heard implements AdGate.BillingListener {
        int unavailable;

        public void onBillingUnavailable() {
            unavailable++;
        }

        public void onPurchasesLoaded(Hashtable<String, AdGate> purchases) {
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LessonChildActivity levelList() {
        // Opens the lesson list of level 1 through the same extra the app reads.
        return TestSupport.start(LessonChildActivity.class, new Intent(app(), LessonChildActivity.class).putExtra("tag_level_index", 1));
    }

    /** Taps the list's first lesson; the started intent, or null while an ad shows. */
    static Intent tapFirst(LessonChildActivity list) {
        ((ListView) list.findViewById(R.id.list_lesson)).performItemClick(null, 0, 0);
        // The click uses a null view and position 0. When an interstitial is shown first, no
        // activity starts until its listener is closed, so this returns null.
        return shadowOf(list).getNextStartedActivity();
    }

    static int countdown() {
        // -1 means the countdown was never written, which the paid test relies on.
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("purchase_countdown", -1);
    }

    static void setCountdown(int value) {
        // commit writes synchronously, so nothing is still pending when the test goes on.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("purchase_countdown", value).commit();
    }

    static void bind(Billing billing) {
        // Robolectric hands billing to any bindService call for this component name, so screens
        // that bind get the fake.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
    }

    @Before
    public void setUp() throws Exception {
        // After TestSupport's reset, the purchase load with no service forces isAdRemoved to
        // false, whatever an earlier test left behind.
        TestSupport.resetStatics();
        AdGate.loadPurchases(app(), null, new Heard());
        ShadowInterstitial.shown = 0;
        ShadowInterstitial.listener = null;
    }

    @Test
    public void unpaidLessonShowsBannerAndRemindsAtOne() {
        // The first tap of a fresh run shows an interstitial, so the lesson intent is taken only
        // after the ad is closed.
        Intent fromList = tapFirstAfterAd();
        // The countdown is set to 2 just before the lesson starts; opening the lesson takes one
        // off, which gives the 1 checked below.
        setCountdown(2);
        LessonActivity lesson = TestSupport.start(LessonActivity.class, fromList);
        AdView banner = (AdView) lesson.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getRequest());
        assertEquals(1, countdown());

        // Each dialog button is tried in turn from a countdown of 1. Showing the reminder sets the
        // countdown to 80. Positive then leaves 0 and starts RemoveAdsActivity, neutral keeps 80,
        // and negative leaves 0 with no screen started.
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
        int[] after = {0, 80, 0};
        for (int i = 0; i < 3; i++) {
            setCountdown(1);
            // queryPurchases is called directly with null, and the looper is idled so that the
            // dialog it raises is showing.
            lesson.queryPurchases(null);
            TestSupport.idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(80, countdown());
            dialog.getButton(buttons[i]).performClick();
            TestSupport.idle();
            assertEquals(after[i], countdown());
            Intent started = shadowOf(lesson).getNextStartedActivity();
            // Only the positive button may start RemoveAdsActivity; for the other two, the started
            // intent is null or something else.
            assertEquals(i == 0, started != null && started.getComponent().getClassName().equals(RemoveAdsActivity.class.getName()));
        }
    }

    private Intent tapFirstAfterAd() {
        LessonChildActivity list = levelList();
        tapFirst(list);
        // Closing the ad lets the list start the lesson, whose intent is then taken from the
        // shadow.
        ShadowInterstitial.listener.onAdClosed();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void paidHidesBannerSkipsReminderAndInterstitial() {
        // Binding before the list starts lets its billing connect with remove_ads already owned,
        // so the banner is hidden from the very first screen.
        bind(new Billing(AdGate.SKU_REMOVE_ADS));
        LessonChildActivity list = levelList();
        AdView banner = (AdView) list.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        // A null request shows that no ad was ever requested, not only that the view is hidden.
        assertNull(banner.getRequest());

        LessonActivity lesson = TestSupport.start(LessonActivity.class, tapFirst(list));
        // Zero shows the paid path skipped the interstitial, so tapFirst returned the lesson
        // intent directly.
        assertEquals(0, ShadowInterstitial.shown);
        banner = (AdView) lesson.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getRequest());
        // The countdown was never written, so the paid lesson did no reminder bookkeeping.
        assertEquals(-1, countdown());
    }

    @Test
    public void removeAdsBuysThroughServiceOrSaysUnavailable() {
        // Started with nothing bound, billingService is null, so the button only shows the
        // unavailable dialog and sends no intent sender.
        RemoveAdsActivity unbound = TestSupport.start(RemoveAdsActivity.class, new Intent(app(), RemoveAdsActivity.class));
        unbound.findViewById(R.id.but_removeads).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.purchase_unavailable), message.getText().toString());
        assertNull(shadowOf(unbound).getLastIntentSenderRequest());

        // An empty fake with nothing owned yet, so the banner stays visible until the purchase.
        Billing billing = new Billing();
        bind(billing);
        RemoveAdsActivity activity = TestSupport.start(RemoveAdsActivity.class, new Intent(app(), RemoveAdsActivity.class));
        AdView banner = (AdView) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.findViewById(R.id.but_removeads).performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(buy);
        // Adding the sku after the buy request stands for the store recording the purchase; the
        // reload set off by RESULT_OK then finds it.
        billing.skus.add(AdGate.SKU_REMOVE_ADS);
        shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent());
        // Idling lets any work queued by the result handling finish before the banner is checked.
        TestSupport.idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsBeforeLessonThenNotWithinAMinute() {
        LessonChildActivity list = levelList();
        // The first tap shows an interstitial instead of starting the lesson, so no intent is seen
        // yet.
        assertNull(tapFirst(list));
        assertEquals(1, ShadowInterstitial.shown);
        ShadowInterstitial.listener.onAdClosed();
        Intent lesson = shadowOf(list).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());

        // An immediate second tap starts the lesson without a new ad, so the shown count stays at
        // 1.
        assertNotNull(tapFirst(list));
        assertEquals(1, ShadowInterstitial.shown);
    }

    @Test
    public void adGateAnswersFailureErrorCodeAndPurchaseList() {
        Heard heard = new Heard();
        Billing billing = new Billing(AdGate.SKU_REMOVE_ADS, "other");
        billing.fail = true;
        // A throwing service gives an empty table and exactly one unavailable call.
        assertTrue(AdGate.loadPurchases(app(), billing, heard).isEmpty());
        assertEquals(1, heard.unavailable);

        billing.fail = false;
        // A non-zero code gives an empty table and a false flag, with no extra listener call.
        billing.code = 6;
        assertTrue(AdGate.loadPurchases(app(), billing, heard).isEmpty());
        assertFalse(AdGate.isAdRemoved());

        billing.code = 0;
        Hashtable<String, AdGate> purchases = AdGate.loadPurchases(app(), billing, heard);
        // Both owned skus appear, including the one that is not remove_ads, and either one alone
        // counts as removing the ads.
        assertEquals(2, purchases.size());
        assertEquals("data:other", purchases.get("other").purchaseData);
        assertTrue(AdGate.hasPurchase(purchases));
        assertTrue(AdGate.isAdRemoved());
        // The count is still 1: neither the error code nor the success called
        // onBillingUnavailable.
        assertEquals(1, heard.unavailable);
    }
}
