/*
 * Adds an optional payment button to the monthly-plan screen. onCreate builds the parent screen
 * first, then shows the button only when the launching intent carries a payment value. Tapping it
 * opens sign-up with that payment, the forwarded back processor and a fixed pay type.
 * CreateIntent.of puts the payment into the extras that onCreate reads back.
 */
package com.dravara.hls.wish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.util.CommonUtils;

public class SubscribableMonthlyPlanAndPaymentActivity extends SubscribableMonthlyPlanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String payment = CreateIntent.getPayment(getIntent().getExtras());

        // With no payment, the screen stays as the parent built it and the button gets no
        // listener.
        if (CommonUtils.isNullOrEmpty(payment))
            return;

        findViewById(R.id.payment_layout).setVisibility(View.VISIBLE);

        Button btnPayment = (Button) findViewById(R.id.btn_payment);
        // The payment string fills the placeholder in the button's format string.
        btnPayment.setText(getString(R.string.subscribe_buy_point_button, payment));

        btnPayment.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(v.getContext(), SignUpActivity.class);
            intent.putExtra("backProcessor", CreateIntent.getBackProcessor(getIntent().getExtras()));
            intent.putExtra("payment", payment);
            // Sign-up pays points through PayPal's branch.
            intent.putExtra("payType", "paypal_monthly_plan");
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

    }

    public static class CreateIntent extends SubscribableMonthlyPlanActivity.CreateIntent {
        final static String PAYMENT_KEY = "payment";

        public static Intent of(Context context, @NonNull String payment, IBackProcessor backProcessor) {
            // The three false flags go to the inherited base-intent builder, and the payment is
            // added to the extras it creates.
            Intent intent = createBaseIntent(false, false, false, backProcessor);
            intent.putExtra(PAYMENT_KEY, payment);
            intent.setClass(context, SubscribableMonthlyPlanAndPaymentActivity.class);
            return intent;
        }

        private static String getPayment(Bundle bundle) {
            // When there are no extras this returns an empty string, which sends onCreate to its
            // early return.
            return bundle == null ? "" : bundle.getString(PAYMENT_KEY);
        }
    }
}
