package com.android.billingclient.api;

import java.util.List;

/**
 * Test-only control of the billing stand-in's store. It lies among the tests alone, so no start,
 * setting or app code can set the store to paid or unreachable.
 */
public final class StoreControl {

    public static void reset() {
        BillingClient.paid = false;
        BillingClient.reachable = true;
        BillingClient.bought.clear();
        BillingClient.connected.clear();
    }

    public static void setPaid() {
        BillingClient.paid = true;
    }

    public static void setReachable(boolean reachable) {
        BillingClient.setReachable(reachable);
    }

    /** A purchase made earlier, on this account, that the history then reports. */
    public static void boughtBefore(String sku) {
        BillingClient.bought.add(new Purchase(sku, "token-before"));
    }

    public static List<Purchase> purchases() {
        return BillingClient.bought;
    }

    public static int connectedClients() {
        return BillingClient.connected.size();
    }
}
