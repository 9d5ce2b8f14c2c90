/*
 * Wraps a Play Billing client for a single in-app item, "block_ads", and reports ownership to
 * MemoListActivity through haveBoughtProcess. The constructor builds the client with a purchase
 * listener, starts the connection and scans purchase history for the item. connState follows the
 * connection, and a purchase asked for before it is ready is parked in nextTask behind a progress
 * dialog until onBillingSetupFinished either launches the flow or shows a failure message. A
 * successful setup also fetches the item's details into skuDetailsBlockAds, which the billing flow
 * needs, and then calls setBillingPrepared on the activity.
 */
package jp.co.pelleno.blanksheets;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.pelleno.blanksheets.dialogfragment.BillingConnectingProgressDialogFragment;
import jp.co.pelleno.blanksheets.dialogfragment.MsgDialogFragment;

public class BillingManager {

    /**
     * Product id matched against the first product of each purchase and history record, and sent
     * as the only id in the details query.
     */
    private static final String ITEM_ID_BLOCK_ADS = "block_ads";

    /**
     * PURCHASE marks a purchase asked for while not connected; the setup listener runs it and
     * resets to NONE, and stopPurchase also resets it.
     */
    private enum NEXT_TASK {
        NONE, PURCHASE
    }

    /**
     * CONNECTING is set at the end of the constructor, CONNECTED after an OK setup and
     * DISCONNECTED when the service drops; startPurchase branches on these three.
     */
    private enum CONN_ST {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    private MemoListActivity memoListActivity;

    private BillingClient billingClient;
    private NEXT_TASK nextTask = NEXT_TASK.NONE;
    private CONN_ST connState = CONN_ST.DISCONNECTED;
    /**
     * Stays null until a details query succeeds; the setup callback queries only while it is null,
     * so a reconnect does not fetch it again.
     */
    private SkuDetails skuDetailsBlockAds = null;
    /**
     * Kept in a field so startPurchase can reconnect with the same callbacks, giving a later
     * connection the same deferred-purchase handling as the first.
     */
    private BillingClientStateListener billingClientStateListener;
    /**
     * Progress dialog shown while a deferred purchase waits; set by dispProgressDialog and cleared
     * when the setup callback dismisses it.
     */
    private BillingConnectingProgressDialogFragment pdf = null;

    public BillingManager(final MemoListActivity _memoListActivity) {

        memoListActivity = _memoListActivity;

        billingClient = BillingClient.newBuilder(_memoListActivity).enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        Log.d("PurchasesUpdated_rc", String.valueOf(billingResult.getResponseCode()));
                        // Purchases count only if their first product is block_ads and their state
                        // is PURCHASED, so a pending purchase does not remove ads here.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getProducts().get(0).compareTo(ITEM_ID_BLOCK_ADS) == 0
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Log.d("Products().get(0)", purchase.getProducts().get(0));

                                    // Ads are removed before acknowledging; the acknowledgement
                                    // result is only logged by
                                    // acknowledgePurchaseResponseListener.
                                    memoListActivity.haveBoughtProcess();

                                    // Acknowledge the purchase
                                    if (!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                                acknowledgePurchaseResponseListener);
                                    }
                                }
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // The user cancelled the purchase flow; nothing to do.
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                                && purchases == null) {
                            // ITEM_ALREADY_OWNED with no purchase list is still treated as owning
                            // the item.
                            Log.d("ITEM_ALREADY_OWNED", "give no ad");
                            memoListActivity.haveBoughtProcess();
                        }
                    }
                }).build();

        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("SetupFinished_rc", String.valueOf(billingResult.getResponseCode()));
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    connState = CONN_ST.CONNECTED;

                    // Item details are needed by purchaseMainProcess, so they are fetched on the
                    // first successful setup before any deferred purchase runs.
                    if (skuDetailsBlockAds == null) requireInAppItemDetail();

                    // The dialog is dismissed before the billing flow is launched, so it does not
                    // cover the purchase screen.
                    if (nextTask == NEXT_TASK.PURCHASE) {
                        nextTask = NEXT_TASK.NONE;
                        if (pdf != null) {
                            pdf.dismiss();
                            pdf = null;
                        }
						purchaseMainProcess();
                    }

                } else {
					// A failed setup gives feedback only when a purchase was waiting; the text is
					// stored on the activity's msg field before the message dialog is shown.
					if (nextTask == NEXT_TASK.PURCHASE) {
						nextTask = NEXT_TASK.NONE;
                        if (pdf != null) {
                            pdf.dismiss();
                            pdf = null;
                        }
						memoListActivity.msg = "Sorry, failed.\nPlease check network connection.";
						new MsgDialogFragment().show(memoListActivity.getFragmentManager(), "msg_purchase_failure");
					}
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // The connection is restarted on the next purchase request (see startPurchase).
                connState = CONN_ST.DISCONNECTED;
            }
        };

        // The connection is asynchronous; its result arrives in billingClientStateListener.
        billingClient.startConnection(billingClientStateListener);

        // すでに購入済みなら広告を消す
        billingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult
                                                                  billingResult, List<PurchaseHistoryRecord> list) {
                        // The response code is not checked; any non-null list is scanned, and ads
                        // are removed for each record whose first product is block_ads.
                        if (list == null) return;
                        for (PurchaseHistoryRecord purchase : list) {
                            if (purchase.getProducts().get(0).compareTo(ITEM_ID_BLOCK_ADS) == 0) {
                                memoListActivity.haveBoughtProcess();
                            }
                        }
                    }
                });

        // Set after startConnection, so startPurchase in the meantime takes the CONNECTING branch
        // and waits for the callback.
        connState = CONN_ST.CONNECTING;
    }

    /**
     * Asks for details of the single in-app id; an OK reply with a non-empty list stores the first
     * entry and tells the activity billing is ready.
     */
    private void requireInAppItemDetail(){
        List<String> ids = new ArrayList<String>();
        ids.add(ITEM_ID_BLOCK_ADS);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(ids).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        Log.d("billingResult_rc", String.valueOf(billingResult.getResponseCode()));
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && skuDetailsList.size() >0) {
                            skuDetailsBlockAds = skuDetailsList.get(0);
                            memoListActivity.setBillingPrepared();
                        }
                    }
                });
    }

    /**
     * CONNECTING only parks the request because an attempt is already running; DISCONNECTED also
     * parks it and restarts the connection with the same listener.
     */
    public void startPurchase(){
        if (connState == CONN_ST.CONNECTED) {
			purchaseMainProcess();
        } else if (connState == CONN_ST.CONNECTING) {
            nextTask =NEXT_TASK.PURCHASE;
            dispProgressDialog();
        } else { // CONN_ST.DISCONNECTED
            nextTask = NEXT_TASK.PURCHASE;
            dispProgressDialog();
            billingClient.startConnection(billingClientStateListener);
        }
    }


    /**
     * The result of launchBillingFlow only says whether the flow started; the purchase outcome
     * arrives later in the PurchasesUpdatedListener.
     */
    private void purchaseMainProcess(){
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsBlockAds)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(memoListActivity, billingFlowParams);
        Log.d("purchaseMainProcess_rc", String.valueOf(billingResult.getResponseCode()));

        // An already owned item can be reported at launch time, in which case ads are removed
        // directly.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            memoListActivity.haveBoughtProcess();
        }
    }

    /**
     * Each call replaces pdf with a new dialog.
     */
    private void dispProgressDialog() {
        pdf = new BillingConnectingProgressDialogFragment();
        pdf.show(memoListActivity.getFragmentManager(), "progress");
    }

    /**
     * With nextTask back to NONE, a later successful setup will not launch the billing flow.
     */
    public void stopPurchase(){
        nextTask = NEXT_TASK.NONE;
    }

    public void endConnection(){
        if (billingClient != null) billingClient.endConnection();
    }

    /**
     * Used for every acknowledgement from the purchase listener; it only logs the response code.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
            new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d("onAcknowledgePr_rc", String.valueOf(billingResult.getResponseCode()));
        }
    };
}
