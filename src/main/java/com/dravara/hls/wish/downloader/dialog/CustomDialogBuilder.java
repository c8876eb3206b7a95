/*
 * Builds an AlertDialog whose whole body is one inflated custom layout instead of the platform's
 * own title, message and button areas. The constructor inflates the layout, hands it to setView,
 * caches its child views and applies default black-on-white colors. Each chained setter then
 * writes straight into those cached views and returns the builder. Setters that supply content
 * (title, subtitle, message, icon, button text, custom view) also switch the matching panel or
 * view to VISIBLE. create() and show() hide the title panel when the title text is empty, then
 * hand off to the platform builder.
 */
package com.dravara.hls.wish.downloader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravara.hls.wish.R;

/**
 * Setters act on the live views of the one layout passed to setView, not on stored parameters, so
 * the last call for a given view decides what the dialog shows.
 */
public class CustomDialogBuilder extends AlertDialog.Builder {
    /**
     * Root of the inflated layout; every panel lookup by id goes through it.
     */
    private View mDialogView;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mMessage;
    private ImageView mIcon;
    private View mDivider;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mNeutralButton;

    public CustomDialogBuilder(Context context) {
        super(context);
        // Inflated with a null parent, so the view has no parent until the dialog attaches it
        // through setView.
        mDialogView = View.inflate(context, R.layout.custom_dialog_layout, null);
        setView(mDialogView);
        // The custom panel starts hidden and is shown only by setCustomView.
        mDialogView.findViewById(R.id.customPanel).setVisibility(View.GONE);

        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider = (View) mDialogView.findViewById(R.id.titleDivider);
        mSubtitle = (TextView) mDialogView.findViewById(R.id.subtitle);

        mPositiveButton = (Button) mDialogView.findViewById(R.id.positive_button);
        mNegativeButton = (Button) mDialogView.findViewById(R.id.negative_button);
        mNeutralButton = (Button) mDialogView.findViewById(R.id.neutral_button);

        // Defaults applied on every new builder: black text, white panels, black button text and
        // the white button drawable; any later setter call for the same view overrides the
        // matching default.
        setTextColor(context.getResources().getColor(R.color.black));
        setBackgroundColor(context.getResources().getColor(R.color.white));
        setButtonsTextColor(context.getResources().getColor(R.color.black));
        setButtonsBackgroundResource(R.drawable.button_white);
    }

    public CustomDialogBuilder setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    @Override
    @NonNull
    public CustomDialogBuilder setTitle(@StringRes int textResId) {
        // The title panel is made visible here; create() and show() hide it again if the title
        // text is still empty.
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        mTitle.setText(textResId);
        return this;
    }

    @Override
    @NonNull
    public CustomDialogBuilder setTitle(CharSequence text) {
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        mTitle.setText(text);
        return this;
    }

    public CustomDialogBuilder setTitleSingleLine(boolean singleLine){
        mTitle.setSingleLine(singleLine);
        return this;
    }

    /**
     * Same as setTitle, but it also centers the text; a later setTitleGravity call can replace the
     * gravity.
     */
    public CustomDialogBuilder setCenterTitle(int textResId) {
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        mTitle.setText(textResId);
        mTitle.setGravity(Gravity.CENTER);
        return this;
    }

    public CustomDialogBuilder setCenterTitle(CharSequence text) {
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        mTitle.setText(text);
        mTitle.setGravity(Gravity.CENTER);
        return this;
    }

    public CustomDialogBuilder setTitleTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * Colors the whole title panel, not only the title text view.
     */
    public CustomDialogBuilder setTitleBackgroundColor(int color) {
        mDialogView.findViewById(R.id.topPanel).setBackgroundColor(color);
        return this;
    }

    public CustomDialogBuilder setTitleGravity(int gravity) {
        mTitle.setGravity(gravity);
        return this;
    }

    /**
     * Only this setter makes the subtitle view visible, and it takes only a string resource id.
     */
    public CustomDialogBuilder setSubtitle(@StringRes int textResId) {
        mSubtitle.setVisibility(View.VISIBLE);
        mSubtitle.setText(textResId);
        return this;
    }

    public CustomDialogBuilder setSubtitleTextColor(int color) {
        mSubtitle.setTextColor(color);
        return this;
    }

    @Override
    @NonNull
    public CustomDialogBuilder setMessage(@StringRes int textResId) {
        // Makes the message panel visible; setMessageBackgroundColor colors a different panel, the
        // content panel.
        mDialogView.findViewById(R.id.messagePanel).setVisibility(View.VISIBLE);
        mMessage.setText(textResId);
        return this;
    }

    @Override
    @NonNull
    public CustomDialogBuilder setMessage(CharSequence text) {
        mDialogView.findViewById(R.id.messagePanel).setVisibility(View.VISIBLE);
        mMessage.setText(text);
        return this;
    }

    public CustomDialogBuilder setMessageTextColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    public CustomDialogBuilder setMessageBackgroundColor(int color) {
        mDialogView.findViewById(R.id.contentPanel).setBackgroundColor(color);
        return this;
    }

    @Override
    @NonNull
    public CustomDialogBuilder setIcon(@DrawableRes int drawableResId) {
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setImageResource(drawableResId);
        return this;
    }

    @Override
    @NonNull
    public CustomDialogBuilder setIcon(Drawable icon) {
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * Applies one color to the title, subtitle and message text only; button labels are colored
     * separately through setButtonsTextColor.
     */
    public CustomDialogBuilder setTextColor(int color) {
        setTitleTextColor(color);
        setSubtitleTextColor(color);
        setMessageTextColor(color);
        return this;
    }

    /**
     * Colors the title, content and button panels with one value; the buttons' own backgrounds are
     * drawables set by setButtonsBackgroundResource.
     */
    public CustomDialogBuilder setBackgroundColor(int color) {
        setTitleBackgroundColor(color);
        setMessageBackgroundColor(color);
        setButtonLayoutBackgroundColor(color);
        return this;
    }

    /**
     * Affects all three buttons, including ones that stay hidden, so calling it before or after
     * the text setters gives the same result.
     */
    public CustomDialogBuilder setButtonsTextColor(int color) {
        setPositiveButtonTextColor(color);
        setNegativeButtonTextColor(color);
        setNeutralButtonTextColor(color);
        return this;
    }

    public CustomDialogBuilder setButtonsBackgroundResource(@DrawableRes int resId) {
        setPositiveButtonBackgroundResource(resId);
        setNegativeButtonBackgroundResource(resId);
        setNeutralButtonBackgroundResource(resId);
        return this;
    }

    /**
     * Colors only the panel behind the buttons; each button keeps its own background drawable.
     */
    public CustomDialogBuilder setButtonLayoutBackgroundColor(int color) {
        mDialogView.findViewById(R.id.buttonPanel).setBackgroundColor(color);
        return this;
    }

    /**
     * Positive button
     *
     * @param textResId a string resource
     * @return current CustomDialogBuilder object
     */
    public CustomDialogBuilder setPositiveButtonText(@StringRes int textResId) {
        // Giving any button text also shows the button panel; buttons that never get text are not
        // touched here.
        mDialogView.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(textResId);
        return this;
    }

    /**
     * Positive button
     *
     * @return current CustomDialogBuilder object
     */
    public CustomDialogBuilder setPositiveButtonText(String text) {
        mDialogView.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        return this;
    }

    public CustomDialogBuilder setPositiveButtonTextColor(int color) {
        mPositiveButton.setTextColor(color);
        return this;
    }

    public CustomDialogBuilder setPositiveButtonBackgroundResource(@DrawableRes int drawableResId) {
        mPositiveButton.setBackgroundResource(drawableResId);
        return this;
    }

    /**
     * The listener is attached directly to the layout's button, so a click runs only this
     * listener, and the dialog closes only if the listener closes it.
     */
    public CustomDialogBuilder setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Negative button
     *
     * @param textResId a string resource
     * @return current CustomDialogBuilder object
     */
    public CustomDialogBuilder setNegativeButtonText(int textResId) {
        mDialogView.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(textResId);
        return this;

    }

    /**
     * Negative button
     *
     * @return current CustomDialogBuilder object
     */
    public CustomDialogBuilder setNegativeButtonText(String text) {
        mDialogView.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        return this;

    }

    public CustomDialogBuilder setNegativeButtonTextColor(int color) {
        mNegativeButton.setTextColor(color);
        return this;
    }

    public CustomDialogBuilder setNegativeButtonBackgroundResource(@DrawableRes int drawableResId) {
        mNegativeButton.setBackgroundResource(drawableResId);
        return this;
    }

    public CustomDialogBuilder setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Neutral button
     *
     * @param textResId a string resource
     * @return current CustomDialogBuilder object
     */
    public CustomDialogBuilder setNeutralButtonText(int textResId) {
        // The neutral button has only a resource-id text setter; it shows the button panel just as
        // the other text setters do.
        mDialogView.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setText(textResId);
        return this;

    }

    public CustomDialogBuilder setNeutralButtonTextColor(int color) {
        mNeutralButton.setTextColor(color);
        return this;
    }

    public CustomDialogBuilder setNeutralButtonBackgroundResource(@DrawableRes int drawableResId) {
        mNeutralButton.setBackgroundResource(drawableResId);
        return this;
    }

    public CustomDialogBuilder setNeutralButtonListener(View.OnClickListener listener) {
        mNeutralButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Each call inflates the layout again and appends it to the custom panel, so two calls stack
     * two views there; the panel is then made visible.
     */
    public CustomDialogBuilder setCustomView(@LayoutRes int layoutResId, Context context) {
        View customView = View.inflate(context, layoutResId, null);
        ((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(customView);
        mDialogView.findViewById(R.id.customPanel).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The passed view is added as a new child of the custom panel; a view that already has a
     * parent makes addView throw IllegalStateException.
     */
    public CustomDialogBuilder setCustomView(View customView, Context context) {
        ((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(customView);
        mDialogView.findViewById(R.id.customPanel).setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    @NonNull
    public AlertDialog show() {
        // A title set to "" also counts as empty here, so the panel is hidden even after
        // setTitle("") made it visible; the platform builder then creates and displays the dialog.
        if (mTitle.getText().equals("")) {
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        return super.show();
    }

    @Override
    @NonNull
    public AlertDialog create() {
        // Same title check as show(), so a dialog built through create() and shown later also
        // drops an empty title panel.
        if (mTitle.getText().equals("")) {
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        return super.create();
    }
}
