/*
 * Buys the singlesong item as soon as billing is ready and reports back to its caller. On success
 * it returns RESULT_OK with the purchase token under "tokengoogle"; when setup or the purchase
 * fails it returns RESULT_CANCELED.
 */
package com.sybenia.cantatu.utils.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybenia.cantatu.utils.purchase.Utils.IabResult;
import com.sybenia.cantatu.utils.purchase.Utils.Purchase;

public class PurchaseSongActivity extends PurchaseActivity {
	
	
	@Override
	protected void onCreate(Bundle granchello) {
		super.onCreate(granchello);
		setResult(Activity.RESULT_CANCELED);
	}
	
	@Override
	protected void dealWithIabSetupFailure() {
		finish();
	}

	@Override
	protected void dealWithIabSetupSuccess() {
		//Consegna il singlesong
		purchaseItem(SKU);
	}

	@Override 
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		// The base call starts consuming the purchase, and the token is then read from the same
		// Purchase object.
		super.dealWithPurchaseSuccess(result, info);
		
		Intent dataIntent = new Intent();
		dataIntent.putExtra("tokengoogle", info.getToken());
				
		setResult(Activity.RESULT_OK,dataIntent);
		finish();
	}
	
	@Override
	protected void dealWithPurchaseFailed(IabResult result) {
		super.dealWithPurchaseFailed(result);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
}
