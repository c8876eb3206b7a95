/*
 * Shows a message dialog with one button, built with CustomDialogBuilder. The message text comes
 * from the fragment arguments, and clicking the confirm button dismisses the dialog. Only the
 * message is written to the arguments.
 */
package com.dravara.hls.wish.downloader.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.dravara.hls.wish.R;

public class NoConnectionDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    public static final String TAG = NoConnectionDialogFragment.class.getCanonicalName();


    private static final String KEY_MESSAGE = "message";

    public static NoConnectionDialogFragment newInstance(String title, String message) {
        NoConnectionDialogFragment fragment = new NoConnectionDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CustomDialogBuilder builder = new CustomDialogBuilder(getActivity())
                .setDividerColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null))
                .setMessage("\n" + getArguments().getString(KEY_MESSAGE))
                .setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                .setPositiveButtonListener(this).setPositiveButtonText(R.string.btn_confirm)
                .setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null))
                .setPositiveButtonBackgroundResource(R.drawable.button_default)
                .setMessageBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                .setTitleBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grey, null));
        // Replaces the builder's default black button text with white.
        builder.setButtonsTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

        // If we can reuse the dialog, let's not create a new one
        if (getDialog() != null)
            return getDialog();
        else
            return builder.show();

    }

    @Override
    public void onDestroyView() {
        // For a retained fragment with a live dialog, the dismiss message is cleared, so a later
        // dismiss sends no dismiss message.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Dismisses only for the positive button id, the single button given text here.
        if (view.getId() == R.id.positive_button) {
            dismiss();
        }
    }
}
