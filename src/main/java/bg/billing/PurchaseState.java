/*
 * Maps the store's raw order state to an enum constant by ordinal.
 */
package bg.billing;

/**
 * State of one order as the store reports it. The ordinal is the store's raw state and is what
 * PurchaseDatabase stores, so the order must stay PURCHASED 0, CANCELED 1, REFUNDED 2.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    /**
     * Returns the state for a raw value. A value outside the known states gives CANCELED, so it
     * never counts as owned.
     */
    public static PurchaseState fromOrdinal(int ordinal) {
        final PurchaseState [] values = values();
        // Examples: 2 gives REFUNDED, while 3 or -1 give CANCELED; values() returns a fresh array
        // on each call.
        if (ordinal < 0 || ordinal >= values.length)
            return CANCELED;
        return values[ordinal];
    }
}
