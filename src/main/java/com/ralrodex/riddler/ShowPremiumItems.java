/*
 * onCreate builds a BillingHelper with an empty string and the premium product ids, and registers
 * this screen as its listener before calling initialize. onInitialized then refreshes the
 * inventory whatever the outcome. onItemsRefreshed shows the products through an InventoryAdapter
 * that also receives the helper, which is how a buy tap reaches it.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.billing.BillingHelper;
import app.billing.BillingListener;
import app.billing.BillingResult;
import app.billing.Product;
import app.billing.Purchase;

import java.util.ArrayList;

/**
 * Lists the store's premium products; tapping a product's buy icon starts its purchase.
 */
public class ShowPremiumItems extends Activity implements BillingListener {
	BillingHelper billingHelper = null;
	ListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.premium_items);
		AppUtils.applyTypeface(this, findViewById(android.R.id.content), AppUtils.loadTypeface(this, AppUtils.fontAssetPath));

		listView = (ListView) findViewById(R.id.listView);
		TextView backLink = (TextView) findViewById(R.id.backLink);
		backLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		backLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		billingHelper = new BillingHelper(this, "", AppUtils.premiumProductIds);
		billingHelper.addListener(this);
		billingHelper.initialize();
	}

	@Override
	public void onInitialized(boolean success, String message) {
		billingHelper.refreshInventory();
	}

	@Override
	public void onItemsRefreshed(int code, ArrayList<Product> products) {
		// A null list leaves the screen without an adapter, so the list stays empty.
		if (products == null) return;
		listView.setAdapter(new InventoryAdapter(this, R.layout.inventory_item, products, billingHelper));
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase info) {
		// Only failures are reported; a success shows nothing here.
		if (result.isFailure()) {
			AppUtils.showInfoDialog(this, result.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		// The helper exists only if onCreate got that far, hence the null check.
		if (billingHelper != null) billingHelper.dispose();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		AppUtils.trackScreen(this, ShowPremiumItems.class.getSimpleName());
	}
}
