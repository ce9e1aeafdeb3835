/*
 * Carries the product id of a purchase answer; only code in this package can create one.
 */
package bg.billing;

/**
 * The purchase request that a store answer belongs to.
 */
public final class PurchaseResponse {

    public final String productId;

    PurchaseResponse(String productId) {
        this.productId = productId;
    }
}
