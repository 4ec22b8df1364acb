/*
 * Holds a product's store listing as the constructor received it, plus an owned flag that starts
 * false and changes only through setOwned.
 */
package app.billing;

/**
 * A product of the store as listed to the user, marked owned once a valid purchase is found.
 */
public class Product {
	String sku;
	String title;
	String price;
	String description;
	boolean owned = false;

	public Product(String sku, String title, String price, String description) {
		this.sku = sku;
		this.title = title;
		this.price = price;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Returns the same value as getSku, because the sku also serves as the product id.
	 */
	public String getProductId() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public void setOwned(boolean owned) {
		this.owned = owned;
	}

	public boolean isPurchased() {
		return owned;
	}
}
