/*
 * Shows a generic dialog with a title, a message and two buttons from a DialogFragment, built with
 * CustomDialogBuilder from values stored in the fragment's arguments. The factories write the
 * title, message, optional button texts and a cancelable flag into the arguments bundle.
 * onCreateDialog reads them back, fills missing button texts from string resources, and styles
 * error and warning titles red and uppercase. Both buttons send their clicks to this fragment's
 * onClick, which dismisses the dialog and then forwards the click to an optional
 * CustomDialogOnClickListener.
 */
package com.dravara.hls.wish.downloader.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dravara.hls.wish.R;

public class DefaultCustomDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    public static final String TAG = DefaultCustomDialogFragment.class.getCanonicalName();

    /**
     * Argument keys; the factories and onCreateDialog must use the same key for each value.
     */
    private static String TITLE = "title";
    private static String MESSAGE = "message";
    private static String POS_BUTTON_TEXT = "pos_button_text";
    private static String NEG_BUTTON_TEXT = "nev_button_text";
    private static String IS_CANCELABLE = "isCancelable";


    /**
     * Set only through setCustomDialogOnClickListener and not kept in the arguments, so after the
     * fragment is recreated it is null until set again; clicks still dismiss in that case.
     */
    private CustomDialogOnClickListener mCustomDialogOnClickListener;

    private String mTitle, mMessage;

    private String mPosBtnText, mNevBtnText;

    public static DefaultCustomDialogFragment newInstance(String title, String message) {

        DefaultCustomDialogFragment dialogFragment = new DefaultCustomDialogFragment();
        Bundle sArgs = new Bundle();

        sArgs.putString(TITLE, title);
        sArgs.putString(MESSAGE, message);
        // Button texts are left out here and filled with the default send/cancel texts once an activity is attached
        sArgs.putBoolean(IS_CANCELABLE, true);

        dialogFragment.setArguments(sArgs);

        return dialogFragment;
    }

    /**
     * Every key is written, even for a null text, so onCreateDialog uses the given values rather
     * than the defaults; a null or empty button text leaves that button out.
     */
    public static DefaultCustomDialogFragment newInstance(String title, String message, String positiveBtnText, String negativeBtnText, boolean isCanAble) {

        DefaultCustomDialogFragment dialogFragment = new DefaultCustomDialogFragment();
        Bundle sArgs = new Bundle();

        sArgs.putString(TITLE, title);
        sArgs.putString(MESSAGE, message);
        sArgs.putString(POS_BUTTON_TEXT, positiveBtnText);
        sArgs.putString(NEG_BUTTON_TEXT, negativeBtnText);
        sArgs.putBoolean(IS_CANCELABLE, isCanAble);

        dialogFragment.setArguments(sArgs);

        return dialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
            mMessage = getArguments().getString(MESSAGE);
            // containsKey, not the value, decides between the argument and the default. The
            // two-argument factory never writes the key, so the positive text becomes
            // R.string.send. The five-argument factory called with null does write the key, so the
            // text stays null and no positive button is added.
            mPosBtnText = getArguments().containsKey(POS_BUTTON_TEXT) ? getArguments().getString(POS_BUTTON_TEXT)
                    : getActivity().getResources().getString(R.string.send);
            mNevBtnText = getArguments().containsKey(NEG_BUTTON_TEXT) ? getArguments().getString(NEG_BUTTON_TEXT)
                    : getActivity().getResources().getString(R.string.cancel);
            // Both factories write this flag; without arguments the dialog keeps the fragment's
            // current cancelable setting.
            setCancelable(getArguments().getBoolean(IS_CANCELABLE));
        }

        // The divider is made transparent and the button area grey for every dialog this fragment
        // builds.
        final CustomDialogBuilder builder = new CustomDialogBuilder(getActivity())
                .setDividerColor(this.getResources().getColor(android.R.color.transparent))
                .setButtonLayoutBackgroundColor(this.getResources().getColor(R.color.grey));

        if (mTitle != null && !mTitle.isEmpty()) {
            // The equalsIgnoreCase checks ignore case but the contains checks do not. A title
            // equal to the error string in any case matches, and so does any title that includes
            // it with the same case. The caution string must match the whole title, ignoring case.
            if (mTitle.equalsIgnoreCase(getActivity().getResources().getString(R.string.result_error))
                    || mTitle.equalsIgnoreCase(getActivity().getResources().getString(R.string.result_warning))
                    || mTitle.contains(getActivity().getResources().getString(R.string.result_error))
                    || mTitle.contains(getActivity().getResources().getString(R.string.result_warning))
                    || mTitle.equalsIgnoreCase(getActivity().getResources().getString(R.string.restricted_caution_warning))) {

                // Matching titles are shown in red and uppercase, others in black as given; both
                // get a grey title panel.
                builder.setTitleTextColor(this.getResources().getColor(R.color.red)).setTitle(mTitle.toUpperCase())
                        .setTitleBackgroundColor(this.getResources().getColor(R.color.grey));
            } else {
                builder.setTitleTextColor(this.getResources().getColor(R.color.black)).setTitle(mTitle)
                        .setTitleBackgroundColor(this.getResources().getColor(R.color.grey));
            }
        }

        // A null or empty message leaves the message panel untouched, so the dialog shows only the
        // title and buttons.
        if (mMessage != null && !mMessage.isEmpty()) {
            builder.setMessage(mMessage).setMessageBackgroundColor(this.getResources().getColor(R.color.grey));
        }
        if (mNevBtnText != null && !mNevBtnText.isEmpty()) {
            // This fragment is the click listener for both buttons; onClick tells them apart by
            // view id.
            builder.setNegativeButtonListener(this).setNegativeButtonText(mNevBtnText)
                    .setNegativeButtonTextColor(getActivity().getResources().getColor(R.color.white))
                    .setNegativeButtonBackgroundResource(R.drawable.button_grey);
        }
        if (mPosBtnText != null && !mPosBtnText.isEmpty()) {
            // The positive button's background is a color resource rather than a drawable, passed
            // to setBackgroundResource.
            builder.setPositiveButtonListener(this).setPositiveButtonText(mPosBtnText)
                    .setPositiveButtonTextColor(getActivity().getResources().getColor(R.color.white))
                    .setPositiveButtonBackgroundResource(R.color.default_color);
        }

        // If we can reuse the dialog, let's not create a new one
        if (getDialog() != null)
            return getDialog();
        else {
            // The builder creates the dialog here; the listener is set on the returned dialog so
            // dismissals reach this fragment.
            final AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(DefaultCustomDialogFragment.this);
            return dialog;
        }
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
        // For a retained fragment with a live dialog, the dismiss message is cleared before the
        // view goes, so a later dismiss of that dialog sends no dismiss message.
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
    }

    @Override
    public void onClick(View view) {
        // A null view is treated as a plain close with no callback.
        if (view == null) {
            dismiss();
            return;
        }

        if (view.getId() == R.id.positive_button) {
            // The dialog is dismissed before the callback runs; clicks from any other view id are
            // ignored.
            dismiss();
            if (mCustomDialogOnClickListener != null)
                mCustomDialogOnClickListener.OnCustomDialogPositiveButtonClick();
        } else if (view.getId() == R.id.negative_button) {
            dismiss();
            if (mCustomDialogOnClickListener != null)
                mCustomDialogOnClickListener.OnCustomDialogNegativeButtonClick();
        }
    }

    public CustomDialogOnClickListener getCustomDialogOnClickListener() {
        return mCustomDialogOnClickListener;
    }

    public void setCustomDialogOnClickListener(CustomDialogOnClickListener customDialogOnClickListener) {
        mCustomDialogOnClickListener = customDialogOnClickListener;
    }

    /**
     * At most one of these methods runs for each handled button click.
     */
    public interface CustomDialogOnClickListener {
        void OnCustomDialogPositiveButtonClick();

        void OnCustomDialogNegativeButtonClick();
    }
}
