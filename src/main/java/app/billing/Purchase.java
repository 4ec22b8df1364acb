/*
 * Pairs the purchased sku with the store's payload, both set once in the constructor and exposed
 * through getters only.
 */
package app.billing;

/**
 * A purchase of one product; the value is the payload the store returns with it.
 */
public class Purchase {
	String sku;
	String value;

	public Purchase(String sku, String value) {
		this.sku = sku;
		this.value = value;
	}

	public String getSku() {
		return sku;
	}

	public String getValue() {
		return value;
	}
}
