/*
 * Presents an alert dialog for editing a note. newInstance puts the navigation item, the existing
 * note and the target asset straight into fields, and onCreateDialog fills the title and text from
 * them. The save button runs saveNote, which reuses the existing NoteState or creates one, marks
 * it unsynced and stores it through AssetHelper. It then reloads the stored state for the asset,
 * hands that to the listener and dismisses the dialog.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

/**
 * Writes or changes the user's note about an asset (the navigation item's name is the title). A
 * note with no text is not saved; a saved note is a {@link NoteState} of the active user, which sync
 * uploads.
 */
public class NoteDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    /**
     * Told of a note once it is saved.
     */
    public interface OnUpdateListener {
        /**
         * Receives the state as reloaded through AssetHelper.loadNoteState after the save, not
         * necessarily the object that was edited.
         */
        void onUpdate(@NonNull NoteState noteState);
    }

    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Null for a new note; when set, saveNote changes this same object in place.
     */
    private NoteState mNoteState;
    /**
     * The asset the note is attached to; saveNote will not save while this is null.
     */
    private Syncable mSyncable;
    /**
     * Optional, and read only when save is tapped, so it must be set before then.
     */
    private OnUpdateListener mOnUpdateListener;
    private EditText mNoteInput;

    /**
     * @param noteState   the note so far, or null for a new one.
     * @param syncable    the asset the note is about.
     * @param noteContext the asset the note is made in, or null (notes are kept per asset).
     */
    public static NoteDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable NoteState noteState,
                                                 @NonNull Syncable syncable, @Nullable Syncable noteContext) {
        Debug.v("noteState: %s, syncable: %s, context: %s", noteState, syncable, noteContext);
        NoteDialogFragment fragment = new NoteDialogFragment();
        fragment.mNavigationItemAsset = navigationItemAsset;
        fragment.mNoteState = noteState;
        fragment.mSyncable = syncable;
        return fragment;
    }

    public void setOnUpdateListener(@Nullable OnUpdateListener listener) {
        mOnUpdateListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_save) {
            saveNote();
        } else {
            // Any click other than save, including the cancel button, closes the dialog without
            // saving.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because AlertDialog supplies the parent when the view is set. mContext
        // is set in SuperDialogFragment.onAttach, which runs before onCreateDialog.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_note, null);
        // If the item is missing or its name is empty, the generic note title is used instead.
        String title = mNavigationItemAsset != null ? mNavigationItemAsset.getName() : null;
        ((TextView) view.findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? getString(R.string.note) : title);
        mNoteInput = view.findViewById(R.id.note);
        if (mNoteState != null) {
            mNoteInput.setText(mNoteState.getNote());
        }
        view.findViewById(R.id.button_save).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        return new AlertDialog.Builder(mContext).setView(view).create();
    }

    /**
     * Saves the text as the note, unless it is empty (then the field says so and nothing is saved).
     */
    void saveNote() {
        // The text is trimmed, so a note of only spaces counts as empty.
        String text = mNoteInput.getText().toString().trim();
        Debug.v("note: %s", text);
        // A null asset gets the same empty-note error, since there is nothing to attach the note
        // to.
        if (text.isEmpty() || mSyncable == null) {
            mNoteInput.setError(getString(R.string.note_empty));
            return;
        }
        NoteState noteState = mNoteState != null ? mNoteState : new NoteState();
        noteState.setNoteable(mSyncable);
        noteState.setNote(text);
        // Marked unsynced so the edit is picked up even if this note was synced before.
        noteState.setSynced(false);
        AssetHelper.saveState(mContext, noteState);
        // The stored copy is reloaded for the listener. If that returns null, the listener is
        // skipped but the dialog still closes.
        NoteState saved = AssetHelper.loadNoteState(mContext, mSyncable, null);
        if (mOnUpdateListener != null && saved != null) {
            mOnUpdateListener.onUpdate(saved);
        }
        dismissAllowingStateLoss();
    }
}
