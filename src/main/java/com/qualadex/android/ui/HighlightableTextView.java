/*
 * Wraps the text in a spannable, puts a translucent background span over every case-insensitive
 * match of the tag, and shows the result; with no tag the text is shown unmarked.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;
import com.qualadex.android.model.Syncable;

import java.util.Locale;

/**
 * A text view for content text that marks where a given text (the highlight tag, e.g. what the
 * user searched for) occurs in it.
 */
public class HighlightableTextView extends AppCompatTextView {

    public HighlightableTextView(@NonNull Context context) {
        super(context);
    }

    /**
     * Shows the text with each occurrence of the highlight tag (ignoring case) marked.
     */
    public void setText(@NonNull CharSequence text, @Nullable Syncable syncable, @Nullable String highlightTag) {
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(highlightTag)) {
            // Both sides are lowercased with the same locale so that indexOf matches regardless of
            // case, and the offsets found are applied to the spannable built from the unchanged
            // text.
            String lower = text.toString().toLowerCase(Locale.getDefault());
            String tag = highlightTag.toLowerCase(Locale.getDefault());
            int color = ContextCompat.getColor(getContext(), R.color.accent_one_10_transparent);
            // Each search restarts after the end of the last match, so matches never overlap: with
            // tag "aa" in "aaaa" the spans cover 0-2 and 2-4, never 1-3.
            for (int start = lower.indexOf(tag); start != -1; start = lower.indexOf(tag, start + tag.length())) {
                spannable.setSpan(new BackgroundColorSpan(color), start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }
}
