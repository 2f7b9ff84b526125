/*
 * Holds one static label string and has no behaviour of its own.
 */
package app.billing;

public class BillingStatus {
    public static String label;
}
