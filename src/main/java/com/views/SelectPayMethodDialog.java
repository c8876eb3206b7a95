package com.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dravara.hls.wish.R;

/**
 * Lets the user choose Google Play or PayPal. Setting the listener shows the dialog; a tap on
 * either choice closes it and passes the id of the tapped view (R.id.iv_google_pay or
 * R.id.iv_paypal_pay).
 */
public class SelectPayMethodDialog extends Dialog {

    public interface OnBtnClick {
        void onClick(int viewId);
    }

    public SelectPayMethodDialog(Context context) {
        super(context);
        setTitle(R.string.select_pay_method);
        setContentView(R.layout.dialog_select_pay_method);
    }

    public void setOnBtnClick(OnBtnClick onBtnClick) {
        View.OnClickListener listener = v -> {
            dismiss();
            onBtnClick.onClick(v.getId());
        };
        findViewById(R.id.iv_google_pay).setOnClickListener(listener);
        findViewById(R.id.iv_paypal_pay).setOnClickListener(listener);
        show();
    }
}
