/* Stand-in for the app store's billing service (not rebuilt): it answers unpaid. Only a test's own call
 * to setPaidForTest makes it answer paid. */
package billing;

public final class Store {
    private static boolean paid;

    private Store() {
    }

    public static boolean isPurchased(String productId) {
        return paid;
    }

    /** A purchase flow that never completes a payment unless a test set it paid. */
    public static boolean purchase(String productId) {
        return paid;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
