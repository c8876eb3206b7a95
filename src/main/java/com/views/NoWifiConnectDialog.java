package com.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.dravara.hls.wish.R;

/**
 * Warns that the device is not on Wi-Fi before a download. Setting the listener shows the dialog;
 * OK runs the listener, Cancel only closes it.
 */
public class NoWifiConnectDialog {
    private Context context;

    public interface OnBtnClick {
        void onOkClick();
    }

    public NoWifiConnectDialog(Context context) {
        this.context = context;
    }

    public void setOnBtnClick(OnBtnClick onBtnClick) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setMessage(context.getString(R.string.no_wifi_download_tips))
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> onBtnClick.onOkClick())
                .setNegativeButton(context.getString(R.string.cancel), null)
                .setCancelable(true)
                .show();
    }
}
