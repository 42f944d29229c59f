/*
 * Forwards a tap on one answer choice of a blank to the adapter's onBlankAnswerSelected, passing
 * the tapped view along with the parent, the three indices and the holder captured when the
 * listener was built.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

public final class FlashcardAnswerClickListener implements View.OnClickListener {
	private final FlashcardAdapter adapter;
	private final ViewGroup parent;
	private final int index;
	private final int blankIndex;
	private final int answerIndex;
	private final FlashcardAdapter.BlankTextCompletionAnswerHolder holder;

	/**
	 * All values are final, so a listener for a different answer choice needs a new instance.
	 */
	public FlashcardAnswerClickListener(final FlashcardAdapter adapter, final ViewGroup parent, final int index, final int blankIndex, final int answerIndex, final FlashcardAdapter.BlankTextCompletionAnswerHolder holder) {
		this.adapter = adapter;
		this.parent = parent;
		this.index = index;
		this.blankIndex = blankIndex;
		this.answerIndex = answerIndex;
		this.holder = holder;
	}

	@Override
	public final void onClick(final View view) {
		adapter.onBlankAnswerSelected(parent, index, blankIndex, answerIndex, holder, view);
	}
}
