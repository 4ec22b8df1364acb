/*
 * Callbacks that a BillingHelper passes on for setup, inventory refresh and purchase results.
 */
package app.billing;

import java.util.ArrayList;

public interface BillingListener {
	public void onItemsRefreshed(int code, ArrayList<Product> products);

	public void onPurchaseFinished(BillingResult result, Purchase info);

	public void onInitialized(boolean success, String message);
}
