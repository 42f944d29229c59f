/*
 * A non-cancelable indeterminate ProgressDialog whose message comes from the arguments. show
 * accepts any context but only shows the dialog on a FragmentActivity.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;

/**
 * A dialog that shows a spinner with a message while something runs, and that the user cannot
 * close; the caller closes it with {@link #cancel()}.
 */
public class LoadingDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    @NonNull
    public static LoadingDialogFragment newInstance(@Nullable String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // Back presses and outside taps do not close it.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        // newInstance always sets the arguments, so requireArguments finds them.
        dialog.setMessage(requireArguments().getString(ARG_MESSAGE));
        return dialog;
    }

    /**
     * Shows the dialog over the activity of the context.
     */
    public void show(@NonNull Context context) {
        Debug.v();
        // Any other context is ignored without an error, and nothing is shown.
        if (context instanceof FragmentActivity) {
            show(((FragmentActivity) context).getSupportFragmentManager(), LoadingDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Closes the dialog, if it is shown.
     */
    public void cancel() {
        Debug.v();
        // getFragmentManager is null while the fragment is not added, so cancel before show or
        // after dismissal does nothing. Allowing state loss lets it close after the activity has
        // saved its state.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
