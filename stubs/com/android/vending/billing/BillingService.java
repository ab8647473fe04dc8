// Stand-in for the app store's billing service, which is not rebuilt here: every purchase
// answers unpaid, and nothing in the app can change that.
package com.android.vending.billing;

import android.util.Log;

public class BillingService {

	/** Returns true only when the item was paid for; this stand-in never takes payment. */
	public boolean purchase(String itemId) {
		Log.i("BillingService", "purchase " + itemId + ": unpaid");
		return false;
	}
}
