/*
 * A full-screen store whose back button closes it and whose seven item buttons each get a listener
 * from sell. A tap asks billing.purchase for that button's item id. On false it shows a toast and
 * stops; on true it switches on the button id to call the matching App method. Every id passed to
 * sell needs a case in that switch, or a paid tap changes nothing in App.
 */
package com.garvonex.boxslider2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.BillingService;

/**
 * Sells hint packs, ad removal and unlocks. Each button asks the billing service for its item and
 * applies the App effect only when it answers paid.
 */
public class Store extends Activity {
	BillingService billing = new BillingService();
	App app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call and the fullscreen
		// flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.store);
		app = (App) getApplicationContext();

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sell(R.id.hint1, "hints_5");
		sell(R.id.hint2, "hints_15");
		sell(R.id.hint3, "hints_40");
		sell(R.id.hintAll, "all_hints");
		sell(R.id.adsButton, "remove_ads");
		sell(R.id.unlockLevels, "unlock_levels");
		sell(R.id.unlockGroups, "unlock_groups");
	}

	private void sell(final int buttonId, final String itemId) {
		findViewById(buttonId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!billing.purchase(itemId)) {
					Toast.makeText(getApplicationContext(), "Purchase not completed",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Hint amounts 5, 15 and 40 match the hints_5, hints_15 and hints_40 item ids.
				switch (buttonId) {
				case R.id.hint1:
					app.addHints(5);
					break;
				case R.id.hint2:
					app.addHints(15);
					break;
				case R.id.hint3:
					app.addHints(40);
					break;
				case R.id.hintAll:
					app.enableAllHints();
					break;
				case R.id.adsButton:
					app.removeAds();
					break;
				case R.id.unlockLevels:
					app.unlockLevels();
					break;
				case R.id.unlockGroups:
					app.unlockGroups();
					break;
				}
			}
		});
	}

}
