/*
 * Runs a single in-app purchase through IabHelper. onCreate starts billing setup, and
 * onIabSetupFinished hands the outcome to subclass hooks that may call purchaseItem. The purchase
 * result comes back through onActivityResult into the helper, which reports it to
 * onIabPurchaseFinished; that method always finishes the activity. The helper is disposed in
 * onDestroy.
 */
package com.sybenia.cantatu.utils.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.utils.purchase.Utils.IabHelper;
import com.sybenia.cantatu.utils.purchase.Utils.IabResult;
import com.sybenia.cantatu.utils.purchase.Utils.Purchase;

public abstract class PurchaseActivity extends Activity implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	public static final String SKU = "singlesong";
	private IabHelper mHelper;
	public static final String BASE_64_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	
	@Override
	protected void onCreate(Bundle Granchello) {
		super.onCreate(Granchello);
		setContentView(R.layout.empty_layout_while_purchase);
		// This default result means that leaving before a purchase completes reports cancellation
		// to the caller.
		setResult(Activity.RESULT_CANCELED);
		
		mHelper = new IabHelper(this, BASE_64_KEY);

		mHelper.startSetup(this);
	}
	
	
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			Log.d("Billing", "In-app Billing set up" + result);
			dealWithIabSetupSuccess();
		} else {
			// FOR SOME REASON BILLING IS THEN NOT AVAILABLE
			Log.e("Billing", "Problem setting up In-app Billing: " + result);
			dealWithIabSetupFailure();
		}
	}

	protected void purchaseItem(String SKU){
		// This activity is passed as the completion listener, and request code 123 identifies the
		// flow when its result returns through onActivityResult.
		mHelper.launchPurchaseFlow(this, SKU, 123, this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so the helper can complete the purchase flow started in
		// purchaseItem.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	

	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		
		// Failure is checked first because info is read only on success; a successful purchase of
		// another SKU is ignored but still finishes.
		if (result.isFailure()) {
			dealWithPurchaseFailed(result);
		} else if (SKU.equals(info.getSku())) {
			dealWithPurchaseSuccess(result, info);
		}
		finish();
	}

	protected void dealWithPurchaseFailed(IabResult result) {
		Log.e("Billing", "Error purchasing: " + result);
		
	}
	
	protected abstract void dealWithIabSetupFailure();

	protected abstract void dealWithIabSetupSuccess();

	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		Log.i("Billing", "Item purchased: " + result);
		// Consuming the item with no listener lets the same item be bought again later.
		mHelper.consumeAsync(info, null);
		
	}
	
	

	@Override
	protected void onDestroy() {
		// very important:
		disposeBillingHelper();
		super.onDestroy();
	}

	// We're being destroyed. It's important to dispose of the helper here!
	private void disposeBillingHelper() {
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
	
	
	
	
	
}
