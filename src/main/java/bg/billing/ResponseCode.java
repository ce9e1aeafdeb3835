/*
 * Maps the store's raw answer codes to enum constants by position.
 */
package bg.billing;

/**
 * Answer codes of the store's billing service. They are declared in the order of the raw codes
 * on the wire, so ordinal() is the raw code: RESULT_OK is 0, RESULT_ERROR is 6.
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * Returns the code for a raw value. A value outside the known codes gives RESULT_ERROR.
     */
    public static ResponseCode fromCode(int code) {
        final ResponseCode [] values = values();
        // Examples: 4 gives RESULT_ITEM_UNAVAILABLE, while 7 or -1 give RESULT_ERROR, the same
        // constant as a real code 6.
        if (code < 0 || code >= values.length)
            return RESULT_ERROR;
        return values[code];
    }
}
