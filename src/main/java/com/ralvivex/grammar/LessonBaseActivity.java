/*
 * Base for lesson screens that adds in-app billing, banner ads, a bookmark toggle and a styled
 * action bar. onCreate binds the Play billing service. Once it connects, purchases are read
 * through AdGate and the result is applied on the main thread: the banner is hidden when a
 * purchase exists, and otherwise it is shown along with a purchase reminder. Subclasses call
 * initLesson with the lesson id and bookmark state; the toolbar bookmark item then flips that
 * state and writes it to the database. setContentView is overridden so that every layout set also
 * gets the action bar setup and the app id and type.
 */
package com.ralvivex.grammar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvivex.grammar.ads.InterstitialAdManager;
import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.core.DatabaseHelper;
import com.ralvivex.grammar.core.LessonDao;
import com.ralvivex.grammar.core.PurchasePrompt;
import com.ralvivex.grammar.core.RateDialog;
import com.ralvivex.grammar.util.AdGate;

import java.util.Hashtable;

public abstract class LessonBaseActivity extends AppCompatActivity implements AdGate.BillingListener {

    protected int lessonId;
    protected int appId;
    protected int appType;

    /**
     * The handler is created with the activity on the main thread, so runnables posted to it run
     * there.
     */
    Handler handler = new Handler();

    private InterstitialAdManager interstitialAds;

    // ########################In-App Billing value - START #########################
    IInAppBillingService billingService;
    /**
     * Bound in onCreate and unbound in onDestroy. billingService is set on connect and cleared on
     * disconnect.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
            queryPurchases(billingService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };
    // ########################In-App Billing value - END #########################

    protected int bookmarkState;

    private void showAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        // Layouts without an adView skip the banner entirely.
        if(adView == null) {
            return;
        }
        adView.setVisibility(View.VISIBLE);

        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());
    }

    private void hideAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        if(adView == null) {
            return;
        }
        adView.setVisibility(View.GONE);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            Resources res = getResources();
            Bitmap bitmap= BitmapFactory.decodeResource(res, R.mipmap.back_title);
            Drawable bg = new BitmapDrawable(res, bitmap);
            actionBar.setBackgroundDrawable(bg);

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Rebuilding the menu reruns onPrepareOptionsMenu, so the bookmark icon matches
        // bookmarkState.
        invalidateOptionsMenu();
    }

    @Override
    public void onBillingUnavailable() {
    }

    public void initLesson(int lessonId, int bookmarked) {
        this.lessonId = lessonId;

        bookmarkState = bookmarked;
        // Refreshes the toolbar icon for the new state.
        invalidateOptionsMenu();

        //show rate dialog
        RateDialog.showRateDialog(this.getApplication(), this);
    }

    protected void queryPurchases(IInAppBillingService iInAppBillingService) {
        // Runs when the service connects. The purchase table goes straight to onPurchasesLoaded,
        // and this activity is also handed to AdGate as the listener.
        onPurchasesLoaded(AdGate.loadPurchases(this, billingService, this));
    }

    @Override
    public void onPurchasesLoaded(final Hashtable<String, AdGate> purchases) {
        // Posting moves the view changes onto the handler's thread, whichever thread delivers the
        // purchases.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean hasPurchase = AdGate.hasPurchase(purchases);

                if(hasPurchase) {
                    hideAds();
                } else {
                    showAds();

                    PurchasePrompt.showPurchaseReminder(LessonBaseActivity.this.getApplication(), LessonBaseActivity.this,
                            new Intent(LessonBaseActivity.this, RemoveAdsActivity.class));
                }
            }
        });
    }

    public void setBookmark(int lessonId, int bookmarkState) {
        // Writes at once; each bookmark tap in onOptionsItemSelected calls this.
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
        LessonDao.updateBookmark(db, lessonId, bookmarkState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Logs the new orientation as an analytics item.
        AnalyticsHelper.logViewItem(this.getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Since Android 5.0, bindService needs an explicit intent, so the package is set on the
        // billing action.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        interstitialAds = new InterstitialAdManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item starts with the bookmarked icon; onPrepareOptionsMenu swaps in the right one
        // before the menu is shown.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.bookmark, Menu.NONE, R.string.bookmark_button).setIcon(R.drawable.ic_toolbar_bookmark_on),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(billingConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.bookmark:
                // toggle between bookmarked (1) and not bookmarked (0)
                bookmarkState ^= 1;
                // For example, state 0 becomes 1 and is saved under lessonId, then the menu is
                // rebuilt so the icon turns to the on image.
                setBookmark(lessonId, bookmarkState);
                invalidateOptionsMenu();
                return true;

            case android.R.id.home:
                // Home goes through onBackPressed, which here only calls the default behaviour of
                // closing the activity.
                onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is present because onCreateOptionsMenu adds it before the menu is prepared.
        MenuItem item = menu.findItem(R.id.bookmark);
        item.setIcon(bookmarkState == 1 ? R.drawable.ic_toolbar_bookmark_on : R.drawable.ic_toolbar_bookmark_off);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Styling runs after the layout is in place, and each later setContentView call repeats it
        // along with reading the app id and type.
        setupActionBar();

        appId = EngGrammarApp.getAppId(this);
        appType = EngGrammarApp.getAppType(this);
    }
}
