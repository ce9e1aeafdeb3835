/*
 * Lists the billing availability states: uninitialized, supported, or one of three unsupported
 * causes.
 */
package game;

public enum BillingStatus {
   UNINITIALIZED,
   SUPPORTED,
   UNSUPPORTED_NETWORK_UNAVAILABLE,
   UNSUPPORTED_INELIGIBLE_REGION,
   UNSUPPORTED_UNKNOWN_ERROR;
}
