/*
 * Holds a context shared by subclasses; onAttach sets it only when nothing has set it first.
 */
package com.qualadex.android.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments. It keeps the context the dialog works in: the one its builder
 * gives it, or else the one it is attached to.
 */
public class SuperDialogFragment extends DialogFragment {

    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that is already set is kept, so one assigned before attachment takes
        // precedence.
        if (mContext == null) {
            mContext = context;
        }
    }
}
