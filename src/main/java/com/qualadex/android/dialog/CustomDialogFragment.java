package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;

/**
 * Also implements DialogInterface, so it can pass itself as the dialog to the button listeners.
 */
public class CustomDialogFragment extends SuperDialogFragment implements View.OnClickListener, DialogInterface {

    private static final String ARGS_HEADER_TITLE = "args_header_title";
    private static final String ARGS_ICON = "args_icon";
    private static final String ARGS_GRAPHIC_LAYOUT = "args_graphic_layout";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_SUB_TITLE = "args_sub_title";
    private static final String ARGS_POSITIVE_BUTTON_TEXT = "args_positive_button_text";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = "args_negative_button_text";
    private static final String ARGS_NEUTRAL_BUTTON_TEXT = "args_neutral_button_text";
    private static final String ARGS_CANCELABLE = "args_cancelable";

    private CharSequence mHeaderTitle;
    private int mIcon;
    private int mGraphicLayout;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    private boolean mCancelable;

    private CharSequence mPositiveButtonText;
    private OnClickListener mPositiveButtonListener;
    private CharSequence mNegativeButtonText;
    private OnClickListener mNegativeButtonListener;
    private CharSequence mNeutralButtonText;
    private OnClickListener mNeutralButtonListener;

    @Override
    public void cancel() {
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        // Listeners get 0 as the "which" argument for all three buttons, so they cannot tell the
        // buttons apart by it.
        switch (v.getId()) {
        case R.id.button_positive:
            if (mPositiveButtonListener != null) {
                mPositiveButtonListener.onClick(this, 0);
            }
            // Every click, with or without a listener, falls through to the dismiss below.
            break;

        case R.id.button_neutral:
            if (mNeutralButtonListener != null) {
                mNeutralButtonListener.onClick(this, 0);
            }
            break;

        case R.id.button_negative:
            if (mNegativeButtonListener != null) {
                mNegativeButtonListener.onClick(this, 0);
            }
            break;
        }

        // Dismiss the dialog here.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mHeaderTitle = args.getCharSequence(ARGS_HEADER_TITLE);
            // A missing value reads as 0, meaning no icon or graphic layout.
            mIcon = args.getInt(ARGS_ICON);
            mGraphicLayout = args.getInt(ARGS_GRAPHIC_LAYOUT);
            mTitle = args.getCharSequence(ARGS_TITLE);
            mSubTitle = args.getCharSequence(ARGS_SUB_TITLE);
            mPositiveButtonText = args.getCharSequence(ARGS_POSITIVE_BUTTON_TEXT);
            mNegativeButtonText = args.getCharSequence(ARGS_NEGATIVE_BUTTON_TEXT);
            mNeutralButtonText = args.getCharSequence(ARGS_NEUTRAL_BUTTON_TEXT);
            // Read from the bundle with a default of false, but the Builder always writes it, and
            // defaults it to true.
            mCancelable = args.getBoolean(ARGS_CANCELABLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();

        // Create the builder that will instantiate the dialog.
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_custom_view, null);
        // A null parent means the root layout params of the inflated view are dropped; the dialog
        // sizes it instead.
        builder.setView(view);

        // Display the header title text.
        if (mHeaderTitle != null) {
            view.findViewById(R.id.view_header).setVisibility(View.VISIBLE);
            ContentSmartView headerTitle = view.findViewById(R.id.title_header);
            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setContent(null, mHeaderTitle.toString());
        }

        // Display the icon.
        if (mIcon != 0) {
            ImageView icon = view.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ContextCompat.getDrawable(mContext, mIcon));
        }

        // Inflate the graphic layout.
        if (mGraphicLayout != 0) {
            FrameLayout graphicLayout = view.findViewById(R.id.graphic_layout);
            graphicLayout.setVisibility(View.VISIBLE);
            graphicLayout.addView(inflater.inflate(mGraphicLayout, null));
        }

        // Display the title text.
        if (mTitle != null) {
            ContentSmartView title = view.findViewById(R.id.title);
            title.setVisibility(View.VISIBLE);
            title.setTextTypeFace(Typeface.BOLD);
            title.setContent(null, mTitle.toString());
        }

        // Display the subtitle text.
        if (mSubTitle != null) {
            ContentSmartView subTitle = view.findViewById(R.id.subtitle);
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setContent(null, mSubTitle.toString());
        }

        // Display the positive button text.
        if (mPositiveButtonText != null) {
            Button button = view.findViewById(R.id.button_positive);
            button.setVisibility(View.VISIBLE);
            button.setText(mPositiveButtonText);
            button.setOnClickListener(this);
        }

        // Display the negative button text.
        if (mNegativeButtonText != null) {
            Button button = view.findViewById(R.id.button_negative);
            button.setVisibility(View.VISIBLE);
            button.setText(mNegativeButtonText);
            button.setOnClickListener(this);
        }

        // Display the neutral button text.
        if (mNeutralButtonText != null) {
            Button button = view.findViewById(R.id.button_neutral);
            button.setVisibility(View.VISIBLE);
            button.setText(mNeutralButtonText);
            button.setOnClickListener(this);
        }

        // Create the actual dialog.
        final AlertDialog dialog = builder.create();
        // Both back-press and outside-touch cancel follow the single mCancelable flag.
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCancelable);

        // Set whether the dialog can be cancelled/dismissed.
        setCancelable(mCancelable);

        // Return the dialog.
        return dialog;
    }

    /**
     * This method will allow another class to show the dialog.
     */
    public void show() {
        Debug.v();

        // Get the context.
        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Show the dialog.
        activity.getSupportFragmentManager().beginTransaction().add(this, CustomDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Builder inner class.
     */
    public static class Builder {

        private Context mContext;

        private CharSequence mHeaderTitle;
        private int mIcon;
        private int mGraphicLayout;
        private CharSequence mTitle;
        private CharSequence mSubTitle;
        /**
         * The dialog is cancelable unless setCancelable(false) is called.
         */
        private boolean mCancelable = true;

        private CharSequence mPositiveButtonText;
        private OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private OnClickListener mNegativeButtonListener;
        private CharSequence mNeutralButtonText;
        private OnClickListener mNeutralButtonListener;

        /**
         * Constructor
         *
         * @param context Context.
         */
        public Builder(Context context) {
            mContext = context;
        }

        public CustomDialogFragment create() {

            // Create the dialog instance.
            CustomDialogFragment fragment = new CustomDialogFragment();

            // Create the arguments to pass to the dialog.
            Bundle args = new Bundle();
            args.putCharSequence(ARGS_HEADER_TITLE, mHeaderTitle);
            args.putInt(ARGS_ICON, mIcon);
            args.putInt(ARGS_GRAPHIC_LAYOUT, mGraphicLayout);
            args.putCharSequence(ARGS_TITLE, mTitle);
            args.putCharSequence(ARGS_SUB_TITLE, mSubTitle);
            args.putCharSequence(ARGS_POSITIVE_BUTTON_TEXT, mPositiveButtonText);
            args.putCharSequence(ARGS_NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
            args.putCharSequence(ARGS_NEUTRAL_BUTTON_TEXT, mNeutralButtonText);
            args.putBoolean(ARGS_CANCELABLE, mCancelable);
            fragment.setArguments(args);

            // Set the actual members.
            fragment.mPositiveButtonListener = mPositiveButtonListener;
            fragment.mNegativeButtonListener = mNegativeButtonListener;
            fragment.mNeutralButtonListener = mNeutralButtonListener;

            // Set the context.
            fragment.mContext = mContext;

            // Return the dialog instance.
            return fragment;
        }

        /**
         * Set the dialog to be cancelable.
         *
         * @param cancelable Cancelable?
         * @return Instance of this object.
         */
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Set the graphic layout resource to display.
         *
         * @param graphicLayoutResource Graphic layout resource.
         * @return Instance of this object.
         */
        public Builder setGraphicLayout(@LayoutRes int graphicLayoutResource) {
            mGraphicLayout = graphicLayoutResource;
            return this;
        }

        /**
         * Set the header title.
         *
         * @param textResource Resource for the text.
         * @return Instance of this object.
         */
        public Builder setHeaderTitle(@StringRes int textResource) {
            // These resource overloads read the text immediately, so the Builder's context must be
            // valid when they are called.
            return setHeaderTitle(mContext.getText(textResource));
        }

        /**
         * Set the icon to display.
         *
         * @param icon Resource of the icon.
         * @return Instance of this object.
         */
        public Builder setIcon(@DrawableRes int icon) {
            mIcon = icon;
            return this;
        }

        /**
         * Set the negative button.
         *
         * @param resource Resource for the text.
         * @param listener Click listener.
         * @return Instance of this object.
         */
        public Builder setNegativeButton(@StringRes int resource, OnClickListener listener) {
            return setNegativeButton(mContext.getText(resource), listener);
        }

        /**
         * Set the neutral button.
         *
         * @param resource Resource for the text.
         * @param listener Click listener.
         * @return Instance of this object.
         */
        public Builder setNeutralButton(@StringRes int resource, OnClickListener listener) {
            return setNeutralButton(mContext.getText(resource), listener);
        }

        /**
         * Set the positive button.
         *
         * @param resource Resource for the text.
         * @param listener Click listener.
         * @return Instance of this object.
         */
        public Builder setPositiveButton(@StringRes int resource, OnClickListener listener) {
            return setPositiveButton(mContext.getText(resource), listener);
        }

        /**
         * Set the subtitle.
         *
         * @param resource Resource for the text.
         * @return Instance of this object.
         */
        public Builder setSubTitle(@StringRes int resource) {
            return setSubTitle(mContext.getText(resource));
        }

        /**
         * Set the title.
         *
         * @param resource Resource for the text.
         * @return Instance of this object.
         */
        public Builder setTitle(@StringRes int resource) {
            return setTitle(mContext.getText(resource));
        }

        /**
         * Set the header title.
         *
         * @param text Text.
         * @return Instance of this object.
         */
        public Builder setHeaderTitle(CharSequence text) {
            mHeaderTitle = text;
            return this;
        }

        /**
         * Set the negative button.
         *
         * @param text     Text.
         * @param listener Click listener.
         * @return Instance of this object.
         */
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set the neutral button.
         *
         * @param text     Text.
         * @param listener Click listener.
         * @return Instance of this object.
         */
        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            mNeutralButtonText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        /**
         * Set the positive button.
         *
         * @param text     Text.
         * @param listener Click listener.
         * @return Instance of this object.
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set the subtitle.
         *
         * @param text Text.
         * @return Instance of this object.
         */
        public Builder setSubTitle(CharSequence text) {
            mSubTitle = text;
            return this;
        }

        /**
         * Set the title.
         *
         * @param text Text.
         * @return Instance of this object.
         */
        public Builder setTitle(CharSequence text) {
            mTitle = text;
            return this;
        }
    }
}
