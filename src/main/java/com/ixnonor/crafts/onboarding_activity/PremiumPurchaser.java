/*
 * Wraps one BillingClient per instance. loadPrice and purchase both go through querySku, which
 * fetches the product details and connects first if needed, queueing requests that arrive while
 * setup is running. purchase records the product id and plan type, then launches the billing flow.
 * Billing reports the result to onPurchasesUpdated, which matches it against the recorded id and
 * type, writes the matching flag to the app's shared prefs and acknowledges the purchase. Results
 * come back only through callbacks, and a failed query or connection calls none of them.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Billing for the premium plans: loads a plan's price and launches its purchase.
 * Plan types: "lifetime" (in-app), "monthly", "6month", "sixmonthIntro" (subscriptions).
 * The purchase prefs (purchased / monthlySubscribed / sixMonthSubscribed) are written only
 * from purchases that billing reports as PURCHASED.
 */
public class PremiumPurchaser implements PurchasesUpdatedListener {

    /**
     * Receives the formatted price string described above loadPrice.
     */
    public interface PriceCallback {
        void onPrice(String price);
    }

    private final Context context;
    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Set by the last purchase call and read by onPurchasesUpdated, so a second call before the
     * result arrives replaces the first plan's id and type.
     */
    private String purchaseSkuId = "";
    private String purchaseType = "";
    /**
     * Queries waiting for setup to finish; the first one queued starts the connection, and the
     * setup callback either runs them all or drops them all.
     */
    private final List<Runnable> pendingQueries = new ArrayList<>();

    public PremiumPurchaser(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // enablePendingPurchases lets purchases arrive in the PENDING state, and
        // onPurchasesUpdated writes no flag for a purchase in that state.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
    }

    // Price formats, by plan type:
    //   lifetime:      "<price>"
    //   monthly:       "<price>b;b<amount>c;c<period>"
    //   6month:        "<price>b;b<amount>c;c<period>c;c<free trial period>"
    //   sixmonthIntro: "<amount>:<introductory amount>"
    public void loadPrice(Context context, String type, String skuId, PriceCallback callback) {
        querySku(type, skuId, details -> {
            // Micros are converted to units, so 4990000 micros gives 4.99 as a double.
            double amount = details.getPriceAmountMicros() / 1000000.0;
            String price;
            if ("lifetime".equals(type)) {
                price = details.getPrice();
            } else if ("monthly".equals(type)) {
                price = details.getPrice() + "b;b" + amount + "c;c" + details.getSubscriptionPeriod();
            } else if ("6month".equals(type)) {
                price = details.getPrice() + "b;b" + amount + "c;c" + details.getSubscriptionPeriod() + "c;c" + details.getFreeTrialPeriod();
            } else {
                price = amount + ":" + (details.getIntroductoryPriceAmountMicros() / 1000000.0);
            }
            callback.onPrice(price);
        });
    }

    public void purchase(Context context, String skuId, String type) {
        purchaseSkuId = skuId;
        purchaseType = type;
        // The flow starts only once details for this exact id arrive; if the query or connection
        // fails, nothing is shown.
        querySku(type, skuId, details -> {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            Log.d("PremiumPurchaser", "billing flow: " + result.getResponseCode());
        });
    }

    interface SkuListener {
        void onSku(SkuDetails details);
    }

    private void querySku(String type, String skuId, SkuListener listener) {
        Runnable query = () -> {
            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType("lifetime".equals(type) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Only the details whose id equals the requested one reach the listener.
                    for (SkuDetails details : skuDetailsList) {
                        if (details.getSku().equals(skuId)) {
                            listener.onSku(details);
                        }
                    }
                }
            });
        };
        // A client that is already connected runs the query at once.
        if (billingClient.isReady()) {
            query.run();
            return;
        }
        pendingQueries.add(query);
        // The first queued query is already starting the connection, so later ones just wait for
        // its setup result.
        if (pendingQueries.size() > 1) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Runnable pending : pendingQueries) {
                        pending.run();
                    }
                } else {
                    Log.d("PremiumPurchaser", "billing unavailable: " + billingResult.getResponseCode());
                }
                // The queue is emptied after a failed setup too, so those queries' callbacks never
                // run; the next query queues again and starts a new connection.
                pendingQueries.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("PremiumPurchaser", "billing service disconnected");
                // A disconnect also drops any waiting queries and nothing reconnects here; the
                // next querySku call finds the client not ready and connects again.
                pendingQueries.clear();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, an error or a null list writes nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        for (Purchase purchase : purchases) {
            // Pending purchases and other products are skipped; only the id saved by purchase
            // counts.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.getSkus().contains(purchaseSkuId)) {
                continue;
            }
            if ("lifetime".equals(purchaseType)) {
                prefs.edit().putBoolean("purchased", true).apply();
            } else if ("monthly".equals(purchaseType)) {
                prefs.edit().putBoolean("monthlySubscribed", true).apply();
            } else {
                prefs.edit().putBoolean("sixMonthSubscribed", true).apply();
            }
            // Purchases that are already acknowledged are left alone. New ones are acknowledged
            // once, as Play Billing expects for each purchase, and the result is only logged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(ackParams, result ->
                        Log.d("PremiumPurchaser", "acknowledged: " + result.getResponseCode()));
            }
        }
    }
}
