/*
 * Asks the user to confirm deleting a stored movie, identified by an item index given at creation.
 * The host activity must implement DeleteContentCallback; onAttach keeps it, and the activity
 * serves as the builder's context. The confirm button hands the index and the activity back
 * through deleteContent. The index is stored in the arguments and is also written to the saved
 * state.
 */
package com.dravara.hls.wish.downloader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.dravara.hls.wish.R;

public class EstMovieChoiceFragment extends DialogFragment {

    public static final String TAG = EstMovieChoiceFragment.class.getCanonicalName();
    private final static String SELECT_ITEM = "select_item";
    private Context mContent;
    private DeleteContentCallback mMovieStorageGridFragmentCallback;
    private int mSelectedItem;

    public static EstMovieChoiceFragment newInstance(int selectedItem) {
        EstMovieChoiceFragment estMovieChoiceFrag = new EstMovieChoiceFragment();
        Bundle args = new Bundle();
        args.putInt(SELECT_ITEM, selectedItem);
        estMovieChoiceFrag.setArguments(args);
        return estMovieChoiceFrag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // DeleteContentCallback.
        this.mMovieStorageGridFragmentCallback = (DeleteContentCallback) activity;
        this.mContent = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the index saved by onSaveInstanceState; onCreateDialog then reads it again from
        // the arguments, which hold the same value.
        if (savedInstanceState != null) {
            mSelectedItem = savedInstanceState.getInt(SELECT_ITEM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mSelectedItem = getArguments().getInt(SELECT_ITEM);
        View.inflate(mContent, R.layout.fragment_est_choice_movie, null);
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(mContent);
        dialogBuilder.setDividerColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
        dialogBuilder.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
        dialogBuilder.setMessage(mContent.getResources().getString(R.string.txt_del_movie_confirm_content));
        dialogBuilder.setTitleBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null))
                .setTitle(mContent.getResources().getString(R.string.title_del_movie));
        // Cancel only dismisses; nothing is reported to the callback.
        dialogBuilder.setNegativeButtonBackgroundResource(R.drawable.button_grey).setNegativeButtonText(R.string.btn_cancel);
        dialogBuilder.setNegativeButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogBuilder.setPositiveButtonBackgroundResource(R.drawable.button_default).setPositiveButtonText(R.string.btn_confirm);
        dialogBuilder.setPositiveButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This listener calls deleteContent but does not dismiss the dialog itself.
                mMovieStorageGridFragmentCallback.deleteContent(mSelectedItem, getActivity());
            }
        });
        // Overrides the builder's black default for all buttons, making both labels white.
        dialogBuilder.setButtonsTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        // show() builds and displays the dialog, hiding the title panel if its text is empty; the
        // displayed dialog is returned to DialogFragment.
        if (getDialog() != null)
            return getDialog();
        else
            return dialogBuilder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index so onCreate can restore it after the fragment is recreated.
        outState.putInt(SELECT_ITEM, mSelectedItem);
    }

    public interface DeleteContentCallback {
        void deleteContent(int selectedItem, FragmentActivity activity);
    }
}
