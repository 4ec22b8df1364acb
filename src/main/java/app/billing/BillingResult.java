/*
 * Pairs a billing response code with a message; only code 0 is success, so any other value,
 * negative or positive, makes isFailure true.
 */
package app.billing;

/**
 * The outcome of a billing operation: a response code, 0 for success, and a readable message.
 */
public class BillingResult {
	int response;
	String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (" + response + ")";
	}
}
