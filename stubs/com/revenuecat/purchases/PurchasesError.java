// Stand-in for RevenueCat Purchases (see Purchases): the error a failed call reports.
package com.revenuecat.purchases;

public class PurchasesError {
    private final String message;
    private final String underlyingErrorMessage;

    /**
     * This error has no error code, unlike the SDK's, whose getCode returns one.
     */
    public PurchasesError(String message, String underlyingErrorMessage) {
        this.message = message;
        this.underlyingErrorMessage = underlyingErrorMessage;
    }

    static PurchasesError storeUnavailable() {
        return new PurchasesError("There was a problem with the store.", "Billing is not available on this device.");
    }

    public String getMessage() {
        return message;
    }

    public String getUnderlyingErrorMessage() {
        return underlyingErrorMessage;
    }
}
