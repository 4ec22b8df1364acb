/*
 * Keeps two maps keyed by sku that the add methods fill; a later product or purchase with the same
 * sku replaces the earlier one, and a lookup of an unknown sku returns null.
 */
package app.billing;

import java.util.HashMap;

/**
 * The products and purchases the store reported, by sku.
 */
public class Inventory {
	HashMap<String, Product> products = new HashMap<String, Product>();
	HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public void addProduct(Product product) {
		products.put(product.getSku(), product);
	}

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * Looks only at products, so a sku that has a purchase but no product details gives false.
	 */
	public boolean hasDetails(String sku) {
		return products.containsKey(sku);
	}

	public Product getProductDetails(String sku) {
		return products.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
