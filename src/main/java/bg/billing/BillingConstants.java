package bg.billing;

/**
 * Constants for InApp Purchases.
 */
public final class BillingConstants {
    
    /**
     * Marks that no time is set.
     */
    public static long NO_TIME = -1;
}
