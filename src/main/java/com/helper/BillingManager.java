/*
 * Wraps one Play BillingClient for a single activity. The constructor builds the client with this
 * object as its purchase listener and starts connecting; only an OK setup marks the service
 * connected and calls onBillingClientSetupFinished. initiatePurchaseFlow and consumeAsync both go
 * through executeServiceRequest, which runs the request at once when connected and otherwise
 * reconnects and runs it only on an OK setup. Purchase outcomes reach the screen through
 * onPurchasesUpdated, consume outcomes through onConsumeFinished. destroy ends the connection,
 * after which the manager must not be used.
 */
package com.helper;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Google Play billing: connects the BillingClient, starts purchase flows and consumes in-app
 * purchases, and reports to the screen's BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Log tag: the class's fully qualified name.
     */
    private static final String TAG = BillingManager.class.getCanonicalName();

    /**
     * Response code until the client has connected.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Implemented by the screen; every call comes from a BillingClient listener, never straight
     * from the public methods.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        /**
         * token is the consumed purchase token; result is the BillingResponse code of the consume.
         */
        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);

        /**
         * Forwarded unfiltered, so it receives every code, USER_CANCELED and errors included, with
         * whatever list the client passed.
         */
        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Written only by the connection listener: true after an OK setup, false on disconnect.
     * executeServiceRequest reads it to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    /**
     * Stays -1 until the first setup result arrives, then holds that result even if it is an
     * error.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Passing this as the listener sends every launched flow's result to onPurchasesUpdated
        // below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // The screen hears of setup only when it succeeds; on a failed setup nothing is called and
        // the error is only visible through getBillingClientResponseCode.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        Log.e(TAG, "----->onPurchasesUpdated resultCode = " + resultCode);
        mBillingUpdatesListener.onPurchasesUpdated(resultCode, purchases);
    }

    /**
     * billingType goes to BillingFlowParams.setType, so it must be a BillingClient.SkuType value
     * such as INAPP or SUBS.
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).build();
                // The purchase result is not returned here; it arrives later through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The consume listener gives (responseCode, token), and the arguments are swapped
                // to fit onConsumeFinished(token, result).
                mBillingClient.consumeAsync(purchaseToken, (responseCode, token) ->
                        mBillingUpdatesListener.onConsumeFinished(token, responseCode));
            }
        });
    }

    /**
     * Asks the client directly rather than through executeServiceRequest, so it neither waits for
     * nor triggers a connection.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Log.e(TAG, "----->areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponse.OK;
    }

    /**
     * BILLING_MANAGER_NOT_INITIALIZED (-1) until the client has connected, then the setup result.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Only a ready client is ended and dropped; once mBillingClient is null, no other method may
     * be called.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Each call starts a new connection attempt. The runnable runs only on an OK setup, and a
     * failed setup drops it without retrying.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.e(TAG, "----->Setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Recorded for every result, OK or not, after the success runnable has already
                // run.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is reset; the next executeServiceRequest reconnects, so nothing
                // reconnects until a request is made.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Example: if the service has dropped, initiatePurchaseFlow passes its runnable to
     * startServiceConnection, and the billing screen opens once the new setup reports OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
