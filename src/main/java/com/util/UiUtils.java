/*
 * Shows long-duration custom toasts anchored at the bottom of the screen, one for an ongoing
 * download and one for a finished download. Both methods inflate their own layout, find the
 * message text view in it, stretch that view to the full default display width and set the given
 * text before showing.
 */
package com.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravara.hls.wish.R;

public class UiUtils {

    public static void showDownloadingToast(Context context,String content){
        Toast toast = new Toast(context);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The width comes from the default display, so the message spans the whole screen width
        // while its height wraps the text.
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);

        toast.setGravity(Gravity.BOTTOM, 0, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_downloading, null);
        // The inflated layout must contain a TextView with id tv_message_toast, or the cast or the
        // calls that follow fail.
        TextView tvContent = (TextView) view.findViewById(R.id.tv_message_toast);
        tvContent.setLayoutParams(params);
        tvContent.setText(content);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showDownloadCompleteToast(Context context,String content){
        Toast toast = new Toast(context);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);

        toast.setGravity(Gravity.BOTTOM, 0, 0);
        // Same steps as above, only with the download-complete layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_download_complete, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_message_toast);
        tvContent.setLayoutParams(params);
        tvContent.setText(content);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
