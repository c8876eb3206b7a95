// Stand-in for Google Play Billing Library 1.x BillingClient. No Play Store is reached: the purchase
// flow answers USER_CANCELED (nothing is paid), unless test code sets sTestPurchasesPaid, in which case
// it answers OK with a purchase of the requested sku. An in-app purchase made that way can be consumed once.
// Callbacks come on the main Looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BillingClient {

    /**
     * Set only by test code: when true, purchase flows complete as paid.
     */
    public static volatile boolean sTestPurchasesPaid = false;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    /**
     * In-app purchases made (as paid) and not yet consumed, for all clients of this process.
     */
    private static final List<Purchase> sOwned = Collections.synchronizedList(new ArrayList<>());

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    @BillingResponse
    public int isFeatureSupported(@FeatureType String feature) {
        return ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
    }

    @BillingResponse
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        handler.post(() -> {
            if (!sTestPurchasesPaid) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                return;
            }
            Purchase purchase = Purchase.create(context.getPackageName(), params.getSku(), params.getSkuType(),
                    UUID.randomUUID().toString(), System.currentTimeMillis());
            if (SkuType.INAPP.equals(params.getSkuType())) {
                sOwned.add(purchase);
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(BillingResponse.OK, purchases);
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int result = ready ? BillingResponse.ITEM_NOT_OWNED : BillingResponse.SERVICE_DISCONNECTED;
        synchronized (sOwned) {
            for (Purchase purchase : sOwned) {
                if (ready && purchase.getPurchaseToken().equals(purchaseToken)) {
                    sOwned.remove(purchase);
                    result = BillingResponse.OK;
                    break;
                }
            }
        }
        final int response = result;
        handler.post(() -> consumeListener.onConsumeResponse(response, purchaseToken));
    }
}
