/*
 * Checked exception that wraps a BillingResult and takes its message from that result, with or
 * without a cause.
 */
package app.billing;

public class BillingResultException extends Exception {
	BillingResult result;

    /**
     *
     * @param result The result of the failed operation.
     */
    public BillingResultException(BillingResult result) {
        // Delegates with a null cause.
        this(result, null);
    }

    public BillingResult getResult() {
        return result;
    }

    /**
     *
     * @param response The response code.
     * @param message A readable error message.
     */
    public BillingResultException(int response, String message) {
        // Builds the BillingResult from the code and message, so getMessage returns the result's
        // message.
        this(new BillingResult(response, message));
    }

    /**
     *
     * @param result The result of the BillingClient operation.
     * @param cause The exception cause.
     */
    public BillingResultException(BillingResult result, Exception cause) {
        // result must not be null, because its message is read in the super call before the field
        // is assigned.
        super(result.getMessage(), cause);
        this.result = result;
    }

    /**
     *
     * @param response The response code.
     * @param message A readable error message.
     * @param cause The exception cause.
     */
    public BillingResultException(int response, String message, Exception cause) {
        // Same as the two-argument form, but keeps the cause.
        this(new BillingResult(response, message), cause);
    }
}
