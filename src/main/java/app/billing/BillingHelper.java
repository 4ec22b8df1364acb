/*
 * Wraps a BillingClient to set up billing, query product details and ownership for a fixed list of
 * skus, and launch purchases, passing every outcome on to the registered BillingListener objects.
 * Call initialize first; its setup callback sets the initialized flag and notifies listeners only
 * on success. refreshInventory queries the skus asynchronously, and the inventory callback
 * rebuilds the shared static products list; a successful purchase triggers another refresh.
 * dispose nulls the client, after which refresh and the inventory callback treat billing as
 * unavailable.
 */
package app.billing;

import android.app.Activity;

import app.ads.AdManager;

import com.ralrodex.riddler.AppUtils;

import java.util.ArrayList;

public class BillingHelper {
	public BillingClient helper;
	Activity activity;
	private ArrayList<BillingListener> listeners = new ArrayList<BillingListener>();
	/**
	 * Static, so every BillingHelper instance shares this list; each inventory result replaces it
	 * rather than updating it, and it is null after a failed query.
	 */
	static ArrayList<Product> products = new ArrayList<Product>();
	private String[] skus = null;
	private String publicKey = "";
	private boolean initialized = false;

	public BillingHelper(Activity activity, String publicKey, String[] skuList) {
		this.activity = activity;
		this.skus = skuList;
		this.publicKey = publicKey;
		this.helper = new BillingClient(activity, this.publicKey);
	}

	BillingClient.QueryInventoryListener inventoryListener = new BillingClient.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
			AppUtils.logDebug("Iab::QueryInventoryFinishedListener()");

			// After dispose the listeners are still notified, receiving code 0 and null products.
			if (helper == null) {
				products = null;
				AppUtils.logDebug("Iab::QueryInventoryFinishedListener() Iab not initialized");
			} else {
				if (result.isFailure()) {
					// on failure the listeners are not notified
					products = null;
					AppUtils.logDebug("Iab::QueryInventoryFinishedListener() Failed to query inventory: " + result);
					return;
				} else {
					AppUtils.logDebug("Iab::QueryInventoryFinishedListener() Query inventory was successful.");
					products = new ArrayList<Product>();
					// Walks skus in their given order, so products keeps that order and leaves out
					// skus with no details or a null product; for example, skus {a, b} where only
					// b has details yields a one-element list.
					for (int i = 0; i < skus.length; i++) {
						AppUtils.logDebug(skus[i] + " ::: ");
						if (inv.hasDetails(skus[i])) {

							Product prod = inv.getProductDetails(skus[i]);
							if (prod == null) {
								AppUtils.logDebug("Iab::QueryInventoryFinishedListener() NULL");
								continue;
							}

							Purchase p = inv.getPurchase(skus[i]);
							if (p != null) {
								if (isPurchaseValid(p)) {
									prod.setOwned(true);
								}
							}

							products.add(prod);
						} else {
							AppUtils.logDebug("Iab::QueryInventoryFinishedListener() EMPTY DETAILS FOR " + skus[i]);
						}
					}
				}
			}
			// Exceptions are caught per listener so that one failing callback does not stop the
			// others from running.
			for (BillingListener serviceCallback : listeners) {
				try {
					serviceCallback.onItemsRefreshed(0, products);
				} catch (Exception ex) {
					AppUtils.logDebug("Iab::QueryInventoryFinishedListener() Callback serviceCallback.onItemsListRefreshed Exception ");
					ex.printStackTrace();
				}
			}
		}
	};
	private BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
		public void onPurchaseFinished(BillingResult result, Purchase info) {

			AppUtils.logDebug("Iab::onIabPurchaseFinished");

			// Listeners hear every purchase result, failures included, before any refresh starts.
			for (BillingListener serviceCallback : listeners) {

				try {
					serviceCallback.onPurchaseFinished(result, info);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (result.isFailure()) {
				AppUtils.logDebug("Iab::onIabPurchaseFinished() failure");
				return;
			} else {
				AppUtils.logDebug("Iab::onIabPurchaseFinished() success");
				// Re-queries so that the rebuilt products list marks the new purchase as owned.
				refreshInventory();
			}
		}
	};

	public void refreshInventory() {
		if (helper == null) {
			AppUtils.logDebug("Helper null, iab not available.");
			return;
		} else {
			AppUtils.logDebug("IAb::refreshInventory()");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < skus.length; i++) {
				list.add(skus[i]);
			}

			helper.queryInventoryAsync(true, list, inventoryListener);
		}
	}

	public void initialize() {

		helper.startSetup(new BillingClient.SetupListener() {
			public void onSetupFinished(BillingResult result) {
				// On failure, initialized stays false and no listener is called, so listeners
				// cannot learn that setup failed.
				if (!result.isSuccess()) {
					// could not setup
					return;
				}
				initialized = true;

				for (BillingListener serviceCallback : listeners) {
					try {
						// result.isSuccess() is always true at this point.
						serviceCallback.onInitialized(result.isSuccess(), "" + result);
					} catch (Exception ex) {
						AppUtils.logDebug("Iab::OnIabSetupFinishedListener() Callback serviceCallback.onIabInitialized Exception ");
						ex.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Avoid calling this, or addListener, from inside a listener callback: changing the ArrayList
	 * mid-iteration makes the iterator throw ConcurrentModificationException, and the per-listener
	 * catch does not cover that.
	 */
	public void removeListener(BillingListener serviceCallback) {
		listeners.remove(serviceCallback);
	}

	// Every purchase counts as valid; a match with the device code is only logged.
	boolean isPurchaseValid(Purchase p) {
		if (p.getValue() == AdManager.loadPhoneCode()) {
			AppUtils.logDebug("DEVICE GRANTED");
		}
		return true;
	}

	/**
	 * True only after a successful setup; dispose never resets it.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public void buyItem(String sku, int quantity) {
		if (BillingHelper.this.helper != null) {
			BillingHelper.this.helper.clearPending();
		}

		// Needs a live client: after dispose, helper is null and this call throws
		// NullPointerException.
		helper.launchPurchaseFlow(activity, sku, 1, purchaseListener, "1");

		AppUtils.logDebug("Iab::buyItem");
	}

	public void dispose() {
		if (helper != null) {
			helper.dispose();
		}
		// The null checks in refreshInventory, buyItem and the inventory callback all depend on
		// helper being set to null here.
		helper = null;
	}

	public void addListener(BillingListener serviceCallback) {
		listeners.add(serviceCallback);
	}

}
