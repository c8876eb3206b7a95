/*
 * Shows a notice with one button saying a movie has expired, built with CustomDialogBuilder and
 * given no title. Clicks on the confirm button come back to this fragment's onClick, which
 * dismisses the dialog.
 */
package com.dravara.hls.wish.downloader.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.dravara.hls.wish.R;

public class MovieExpiredFragment extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    public static final String TAG = MovieExpiredFragment.class.getCanonicalName();

    public static MovieExpiredFragment newInstance() {
        MovieExpiredFragment fragment = new MovieExpiredFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CustomDialogBuilder builder = new CustomDialogBuilder(getActivity())
                .setDividerColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null))
                .setMessage("\n" + getActivity().getResources().getString(R.string.est_movie_expired))
                .setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null))
                .setPositiveButtonText(R.string.btn_confirm)
                .setPositiveButtonListener(this)
                .setPositiveButtonBackgroundResource(R.drawable.button_default);
        // Overrides the builder's default black button text, so the confirm label is white.
        builder.setButtonsTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        // If we can reuse the dialog, let's not create a new one
        if (getDialog() != null) {
            return getDialog();
        } else {
            return builder.show();
        }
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
    public void onClick(View v) {
        // Only the positive button is given text, and only its id leads to dismiss.
        if (v.getId() == R.id.positive_button) {
            dismiss();
        }
    }
}
