// Stand-in for the billing service's client, which is not served here. It is a store that answers
// unpaid: nothing is bought unless test code sets it to paid. Every listener is answered later, on
// the main thread, never inside the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The store, the same for every client. Only test code, in this package, changes paid and
    // reachable.
    static boolean paid = false;
    static boolean reachable = true;
    static final List<Purchase> bought = new ArrayList<>();
    static final List<BillingClient> connected = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * This stub ignores the context, while the library's client uses it to reach the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This stub does nothing here; in the library it enables support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** An unreachable store drops every connection, and each client is told. */
    static void setReachable(boolean isReachable) {
        reachable = isReachable;
        if (isReachable) return;
        for (BillingClient client : connected) {
            client.main.post(client.stateListener::onBillingServiceDisconnected);
        }
        connected.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        main.post(() -> {
            if (reachable) {
                if (!connected.contains(this)) connected.add(this);
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            } else {
                listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_UNAVAILABLE));
            }
        });
    }

    public void endConnection() {
        connected.remove(this);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
                                          PurchaseHistoryResponseListener listener) {
        main.post(() -> {
            if (!connected.contains(this)) {
                listener.onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            for (Purchase purchase : bought) records.add(new PurchaseHistoryRecord(purchase.getProducts()));
            listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        main.post(() -> {
            if (!connected.contains(this)) {
                listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            // This stub returns details for every id it is asked about, while the library's store
            // returns them only for items it sells.
            for (String sku : params.skus) details.add(new SkuDetails(sku));
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
        });
    }

    /** Opens the flow; its outcome comes later through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected.contains(this)) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        String sku = params.skuDetails.sku;
        main.post(() -> {
            for (Purchase purchase : bought) {
                if (purchase.getProducts().contains(sku)) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                    return;
                }
            }
            if (paid) {
                Purchase purchase = new Purchase(sku, "token-" + sku + "-" + (bought.size() + 1));
                bought.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> {
            for (Purchase purchase : bought) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
            }
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        });
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }
}
