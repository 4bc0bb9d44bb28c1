/*
 * Base for the app's screens: it styles the action bar whenever a layout is set, adds a share menu
 * item, and shows or hides a banner ad based on in-app purchases. onCreate binds to the Play
 * billing service; when it connects, onBillingConnected loads purchases through AdGate and
 * onPurchasesLoaded posts the ad decision through handler. The binding made in onCreate is
 * released in onDestroy. Subclasses set their layout through setContentView, and that layout may
 * hold an R.id.adView.
 */
package com.ralvivex.grammar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.ralvivex.grammar.core.PurchasePrompt;
import com.ralvivex.grammar.core.RateDialog;
import com.ralvivex.grammar.util.AdGate;

import java.util.Hashtable;

public abstract class ShareBaseActivity extends AppCompatActivity implements AdGate.BillingListener
{
	/**
	 * Created along with the activity on the main thread, so runnables posted here run on the UI
	 * thread even when purchases are reported from elsewhere.
	 */
	Handler handler = new Handler();

	@Override
	public void onBillingUnavailable() {}

	@Override
	public void setContentView(int id) {
		super.setContentView(id);

		this.setupActionBar();
	}

	private void showAds()
	{
		AdView adView = (AdView) this.findViewById(R.id.adView);
		// Skips ads silently for layouts that have no adView.
		if(adView == null)
			return;

		adView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	private void hideAds()
	{
		AdView adView = (AdView) this.findViewById(R.id.adView);
		if(adView == null)
			return;

		adView.setVisibility(View.GONE);
	}

	private void setupActionBar()
	{
		ActionBar actionbar = getSupportActionBar();
		if(actionbar != null) {
			Resources res = getResources();
			// Sets the back_title bitmap as the bar background and shows the Up arrow, whose click
			// arrives in onOptionsItemSelected as android.R.id.home.
			Bitmap icon = BitmapFactory.decodeResource(res, R.mipmap.back_title);
			BitmapDrawable bg = new BitmapDrawable(res, icon);

			actionbar.setBackgroundDrawable(bg);

			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		// Asks for the options menu to be rebuilt, so onCreateOptionsMenu and onPrepareOptionsMenu
		// run again.
		this.invalidateOptionsMenu();
	}

	protected void onBillingConnected(IInAppBillingService billing) {
		// Passes the billingService field, which onServiceConnected set just before this call, so
		// it holds the same object as the parameter on this path.
		Hashtable<String, AdGate> avails = AdGate.loadPurchases(this, billingService, this);

		this.onPurchasesLoaded(avails);
	}

	@Override
	public void onPurchasesLoaded(final Hashtable<String, AdGate> avails)
	{
		// Posts the work because the view changes below must run on the UI thread.
		this.handler.post(new Runnable() {

			@Override
			public void run()
			{
				// Hides the banner and skips the reminder when any purchase is found; otherwise
				// the banner loads and PurchasePrompt gets an intent for RemoveAdsActivity.
				if(AdGate.hasPurchase(avails)) {
					ShareBaseActivity.this.hideAds();
					return;
				}

				ShareBaseActivity.this.showAds();
				PurchasePrompt.showPurchaseReminder(ShareBaseActivity.this.getApplication(),
					ShareBaseActivity.this,
					new Intent(ShareBaseActivity.this, RemoveAdsActivity.class));
			}
		});
	}

	IInAppBillingService billingService;
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);

			ShareBaseActivity.this.onBillingConnected(billingService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the reference to the disconnected binder.
			billingService = null;
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		i.setPackage("com.android.vending");
		// Binds with BIND_AUTO_CREATE, which starts the service if needed; the connection callback
		// arrives later, so the ad state stays unknown until onServiceConnected.
		this.bindService(i, this.billingConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.unbindService(this.billingConnection);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		// Forces the share item, added in onCreateOptionsMenu, to be visible each time the menu is
		// prepared.
		item = menu.findItem(R.id.share);
		item.setVisible(true);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem item;

        item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share_button);
        item.setIcon(R.drawable.ic_share);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		switch(id) {
		case R.id.share:
			// Shares the app's store link as plain text through the system chooser, taking the
			// subject from share_content.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.ralvivex.grammar");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.share_content));
			startActivity(Intent.createChooser(i, this.getString(R.string.share_title)));

			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Calls RateDialog on every start, including returns from other screens, and leaves the
		// decision to show a dialog to it.
		RateDialog.showRateDialog(this.getApplication(), this);
	}
}
