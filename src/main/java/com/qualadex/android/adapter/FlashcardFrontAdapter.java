/*
 * Drives the front (question side) of a flashcard in a RecyclerView, filling in the answer-entry
 * hooks of FlashcardAdapter: multiple-choice selection and hiding, drag-to-reorder for ordered
 * responses, tap or drag placement of a hotspot marker, numeric-entry accessibility text and an
 * optional question timer. Every user action stores the current answer as a string in the card's
 * FlashcardState raw answer data, when that state exists, and then asks the owning fragment to
 * refresh its submit button. The timer view is only known after renderQuestion binds the question
 * row, so the timer is configured whenever both that view and the timed data from updateTimedData
 * are present.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.fragment.FlashcardFrontFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;
import com.qualadex.android.ui.QuestionTimer;

import java.util.Collections;

public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {

	/**
	 * Both callbacks are the same FlashcardFrontFragment passed to the constructor; it is told to
	 * refresh its submit button and receives timer notifications.
	 */
	private SubmitButtonStateCallback mSubmitButtonStateCallback;
	private QuestionTimer.QuestionTimerNotifications mQuestionTimerNotifications;

	private boolean mTimedQuestion;
	private long mQuestionTotalTimeMillis;
	private long mQuestionRemainingTimeMillis;

	/**
	 * Captured from the question row in renderQuestion; it stays null until that row is bound, so
	 * the timer methods check it first.
	 */
	private QuestionTimer mQuestionTimerView;

	/**
	 * Keyed by the answerIndex passed to renderMultipleChoiceAnswers; holds a cell's measured
	 * height from its last tap so that the rebound cell keeps at least that height.
	 */
	private SparseIntArray mMinAnswerCellHeights;

	public FlashcardFrontAdapter(@NonNull Context context, @NonNull FlashcardFrontFragment flashcardFrontFragment) {
		super(context);
		mSubmitButtonStateCallback = flashcardFrontFragment;
		mQuestionTimerNotifications = flashcardFrontFragment;
		mMinAnswerCellHeights = new SparseIntArray();
	}

	/**
	 * Ends the drag lift that onItemSelected applied by resetting the cell's elevation to zero.
	 */
	@Override
	public void onClearView(RecyclerView.ViewHolder viewHolder) {
		((OrderedResponseAnswerHolder) viewHolder).answerHolder.setElevation(0);
	}

	@Override
	public void onItemDismiss(int pos, RecyclerView recyclerView, final CoordinatorLayout coordinatorLayout) {
		// Swipe to dismiss isn't handled here.
	}

	/**
	 * Adapter positions sit one above answer indexes, so position p holds answer p - 1; the moved
	 * answer is walked along by adjacent swaps.
	 */
	@Override
	public void onItemMove(int fromPosition, int toPosition) {

		// Example, moving from position 2 to 4: the loop swaps answers (1,2) then (2,3), so the
		// answer at index 1 ends at index 3, which is position 4. Moving 4 to 2 swaps (3,2) then
		// (2,1).
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i);
			}
		}
		else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i - 2);
			}
		}

		// The whole new order is serialized as the answer after every move, so the stored answer
		// always matches what is on screen.
		OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(mFlashcardAsset.getAnswers());
		if (mFlashcardAsset.getFlashcardState() != null) {
			mFlashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
		}

		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
		((OrderedResponseAnswerHolder) viewHolder).answerHolder.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.default_elevation));
	}

	@Override
	void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {

		Debug.v();

		// Hide the "user answer" label and status.
		fractionNumericEntryAnswerHolder.userAnswerLabel.setVisibility(View.GONE);
		fractionNumericEntryAnswerHolder.userAnswerStatus.setVisibility(View.GONE);

		// Reads only the first answer, so a fraction card must have at least one answer or get(0)
		// throws.
		AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();

		// Set content descriptions.
		fractionNumericEntryAnswerHolder.userAnswerNumerator.setContentDescription(answerNumericEntry.getNumerator());
		fractionNumericEntryAnswerHolder.userAnswerDenominator.setContentDescription(answerNumericEntry.getDenominator());
	}

	@Override
	void renderMultipleChoiceAnswers(@NonNull final MultipleChoiceAnswerHolder multipleChoiceAnswerHolder,
	                                 @NonNull final AnswerAsset answerAsset, final int answerIndex, final int questionCount) {

		Debug.v();

		// Read once at bind time; the hide-button listener below flips this captured value, so the
		// cell must be rebound (notifyItemChanged) before another tap toggles correctly.
		final boolean isAnswerHidden = answerAsset.isHidden();
		if (isAnswerHidden) {
			multipleChoiceAnswerHolder.itemView.setActivated(false);
			multipleChoiceAnswerHolder.answerView.setTextAlpha(0.6f);
			multipleChoiceAnswerHolder.answerHideView.setRotation(45f);
			multipleChoiceAnswerHolder.answerHideView.setContentDescription(mContext.getString(R.string.answer_hidden));
		}
		else {
			multipleChoiceAnswerHolder.itemView.setActivated(true);
			multipleChoiceAnswerHolder.answerView.setTextAlpha(1.0f);
			multipleChoiceAnswerHolder.answerHideView.setRotation(0f);
			multipleChoiceAnswerHolder.answerHideView.setContentDescription(null);
		}

		// A cell that was never tapped gets 0, meaning no minimum height.
		multipleChoiceAnswerHolder.itemView.setMinimumHeight(mMinAnswerCellHeights.get(answerIndex, 0));

		// Hiding or unhiding always clears the selection, so a hidden answer can never stay
		// selected.
		multipleChoiceAnswerHolder.answerHideView.setOnClickListener(v -> {
			answerAsset.setSelected(false);
			answerAsset.setHidden(!isAnswerHidden);
			notifyItemChanged(answerIndex);
			updateSubmitButtonState();
		});

		// Without mIsSata the tap acts like a radio button: every answer is cleared and only the
		// tapped one is selected. With mIsSata only the tapped answer is toggled and the others
		// are left alone.
		multipleChoiceAnswerHolder.itemView.setOnClickListener(v -> {

			for (AnswerAsset answerAssetI : mFlashcardAsset.getAnswers()) {

				// indexOf finds the first equal element, so this relies on answers not being equal
				// to one another.
				int answerIndexI = mFlashcardAsset.getAnswers().indexOf(answerAssetI);
				boolean isAnswerSelected = answerAssetI.isSelected();

				// Unselect every answer not in a SATA question.
				if (!mIsSata) {
					answerAssetI.setSelected(false);
					if (isAnswerSelected) {
						// Visually unselect the answer.
						notifyItemChanged(answerIndexI + questionCount);
					}
				}

				// Toggle the currently tapped answer.
				int currentAnswerIndex = mFlashcardAsset.getAnswers().indexOf(answerAsset);
				if (answerIndexI == currentAnswerIndex) {
					if (!mIsSata) {
						// Reselect the tapped answer.
						answerAsset.setSelected(true);
					}
					else {
						// Toggle the SATA answer.
						answerAsset.setSelected(!isAnswerSelected);
					}
				}
			}

			// Tapping a hidden answer unhides it, and its current height is saved so the redrawn
			// cell does not shrink.
			answerAsset.setHidden(false);
			mMinAnswerCellHeights.put(answerIndex, multipleChoiceAnswerHolder.itemView.getHeight());
			//Visually update container.
			notifyItemChanged(answerIndex);
			updateSubmitButtonState();
		});
	}

	@Override
	void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry answerNumericEntry) {

		Debug.v();

		// Hide the "user answer" label and status.
		numericEntryAnswerHolder.userAnswerLabel.setVisibility(View.GONE);
		numericEntryAnswerHolder.userAnswerStatus.setVisibility(View.GONE);

		// Set content description.
		if (answerNumericEntry != null) {
			numericEntryAnswerHolder.userAnswer.setContentDescription(answerNumericEntry.getNumeric());
		}
	}

	@Override
	void renderOrderedResponseAnswers(@NonNull ImageView reorderImageView, int questionCount, int answerIndex) {
		reorderImageView.setImageResource(R.drawable.icon_reorder);
	}

	@Override
	void renderQuestion(@NonNull QuestionHolder questionHolder) {
		Debug.v();

		// Keeps the timer view so that setupTimer, startTimer and stopTimer can reach it later.
		mQuestionTimerView = questionHolder.questionTimer;

		// Content description such as "sata4::<type>" for a four-answer mIsSata question, or
		// "3::<type>" for a three-answer one.
		String sataCount = (mIsSata ? "sata" : "");
		sataCount += String.valueOf(mFlashcardAsset.getAnswers().size());
		sataCount += ("::" + mFlashcardAsset.getQuestionType());
		questionHolder.questionContainer.setContentDescription(sataCount);

		questionHolder.question.setContentDescription(mFlashcardAsset.getId() + "::" + mFlashcardAsset.getQuestion());

		// Covers the case where updateTimedData ran before this row was bound.
		setupTimer();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	void setupHotspotImageView(@NonNull HotSpotHolder hotSpotHolder,
	                           @NonNull HotspotAsset hotspotAsset, int imageViewWidth) {

		Debug.v();

		// Only single taps are reported as handled, so the image touch listener places the hotspot
		// on a tap but not on scrolls or flings.
		final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Report single taps as handled.
				Debug.v();
				return true;
			}
		});

		// Set the drag listener for your dragging UI.
		hotSpotHolder.hotspotImage.setOnDragListener((view, dragEvent) -> {

			Debug.v();

			View draggedView;

			// Every drag event on the image is consumed (true below), so the image receives the
			// drop even when ACTION_DRAG_STARTED is a no-op for it.
			switch (dragEvent.getAction()) {

				case DragEvent.ACTION_DRAG_STARTED:
					Debug.v("drag started");

					// Hide the dragged view while dragging.
					draggedView = (View) dragEvent.getLocalState();
					// The local state is the hotspot target itself, passed as the local state to
					// startDrag below; it is hidden so only the drag shadow shows.
					draggedView.setVisibility(View.INVISIBLE);

					break;

				case DragEvent.ACTION_DRAG_ENTERED:
					// Highlighting could go here...
					break;

				case DragEvent.ACTION_DRAG_EXITED:
					// Un-highlighting could go here...
					break;

				case DragEvent.ACTION_DROP:
					Debug.v("drag drop");

					draggedView = (View) dragEvent.getLocalState();
					draggedView.setVisibility(View.VISIBLE);
					// Drop coordinates are relative to the image view, the same space
					// setImageHotspot expects.
					setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, imageViewWidth, (int) dragEvent.getX(), (int) dragEvent.getY());

					break;

				case DragEvent.ACTION_DRAG_ENDED:

					Debug.v("drag ended");
					draggedView = (View) dragEvent.getLocalState();
					// Shown again here as well as on drop, so a drag released outside the image
					// does not leave the target invisible.
					draggedView.setVisibility(View.VISIBLE);

					break;
			}

			return true;
		});

		hotSpotHolder.hotspotTarget.setOnTouchListener((view, motionEvent) -> {

			Debug.v();

			switch (motionEvent.getAction()) {

				case MotionEvent.ACTION_DOWN:

					// The view tag is used as both clip label and clip text, so the target must
					// have a String tag or the cast fails.
					ClipData.Item clipDataItem = new ClipData.Item((String) view.getTag());
					ClipData imageClipData = new ClipData((String) view.getTag(), new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}, clipDataItem);

					// Begin dragging hotspot.
					view.startDrag(imageClipData, new View.DragShadowBuilder(view), view, 0);

					// Only ACTION_DOWN is consumed; move and up events fall through to false
					// because the system drag takes over after startDrag.
					return true;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					break;
			}

			return false;
		});

		hotSpotHolder.hotspotImage.setOnTouchListener((view, event) -> {

			// Every event is fed to the detector and consumed, so it sees the full down/up
			// sequence it needs to recognise a tap.
			if (gestureDetector.onTouchEvent(event)) {
				Debug.v();
				setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, imageViewWidth, (int) event.getX(), (int) event.getY());
			}

			return true;
		});

		// Redraws a previously saved hotspot when the card is shown again.
		FlashcardState state = mFlashcardAsset.getFlashcardState();
		if (state != null && state.getRawAnswerData() != null) {
			// Resume existing hotspot
			HotspotEntry hotspotEntry = state.getRawAnswerDataAsHotspotEntry();

			// Find out how much the image has been scaled and translate the hotspot entry.
			float ratio = ((float) imageViewWidth / (float) hotspotAsset.getWidth());
			// Stored coordinates are in the asset's pixel space and are scaled to the view.
			// Example: asset width 1000, view width 500, stored (400, 200) is drawn at (200, 100).
			// The width ratio is applied to both axes.
			int x = (int) (hotspotEntry.getX() * ratio);
			int y = (int) (hotspotEntry.getY() * ratio);
			setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, imageViewWidth, x, y);
		}
	}

	private void setImageHotspot(@NonNull View hotspotTarget, @NonNull HotspotAsset hotspotAsset,
	                             int imageViewWidth, int x, int y) {

		Debug.v("x: %d, y: %d", x, y);

		// The marker is centred on the point by shifting it left and up by half its size.
		int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

		hotspotTarget.setVisibility(View.VISIBLE);
		hotspotTarget.setX(x - (targetSize / 2));
		hotspotTarget.setY(y - (targetSize / 2));
		hotspotTarget.setContentDescription(x + "," + y);

		// Find out how much the image has been scaled and translate the hotspot entry.
		float ratio = ((float) hotspotAsset.getWidth() / (float) imageViewWidth);
		// Reverses the display scaling so the saved answer is in asset pixels. Example: a tap at
		// (200, 100) on a 500-wide view of a 1000-wide asset is stored as (400, 200). Casting to
		// int truncates fractions.
		HotspotEntry hotspotEntry = new HotspotEntry((int) (x * ratio), (int) (y * ratio));

		Debug.v("hotspotEntry: %s", hotspotEntry);

		if (mFlashcardAsset.getFlashcardState() != null) {
			mFlashcardAsset.getFlashcardState().setRawAnswerData(hotspotEntry.toString());
		}

		// Runs even when no FlashcardState exists, so the submit button is refreshed on every
		// placement.
		updateSubmitButtonState();
	}

	private void setupTimer() {

		Debug.v();

		// Needs both the timed flag and a bound timer view; called from renderQuestion and
		// updateTimedData, so whichever runs last sets the timer up.
		if (mTimedQuestion && mQuestionTimerView != null) {
			mQuestionTimerView.setVisibility(View.VISIBLE);
			mQuestionTimerView.setupTimer(mQuestionRemainingTimeMillis, mQuestionTotalTimeMillis, mQuestionTimerNotifications);
		}
	}

	public void startTimer() {
		Debug.v();
		// Does nothing before renderQuestion has bound the timer view.
		if (mQuestionTimerView != null) {
			mQuestionTimerView.startTimer();
		}
	}

	public void stopTimer() {
		Debug.v();
		if (mQuestionTimerView != null) {
			mQuestionTimerView.stopTimer();
		}
	}

	@Override
	public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {

		super.updateFlashcard(flashcardAsset);

		// Stores the initial order as the answer right away, so an ordered-response card can be
		// submitted without moving anything.
		if ("Ordered Response".equals(flashcardAsset.getQuestionType())) {
			OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(flashcardAsset.getAnswers());
			if (flashcardAsset.getFlashcardState() != null) {
				flashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
			}
		}
	}

	@Override
	void updateSubmitButtonState() {
		// The callback is set in the constructor from a non-null fragment; the null check only
		// guards a cleared reference.
		if (mSubmitButtonStateCallback != null) {
			mSubmitButtonStateCallback.updateSubmitButtonState();
		}
	}

	public void updateTimedData(boolean timedQuestion, long questionRemainingTimeMillis, long questionTotalTimeMillis) {

		Debug.v("timedQuestion: %b, questionRemainingTimeMillis: %s, questionTotalTimeMillis: %s",
				timedQuestion, questionRemainingTimeMillis, questionTotalTimeMillis);

		// Values are kept so that a later renderQuestion can still configure the timer.
		mTimedQuestion = timedQuestion;
		mQuestionTotalTimeMillis = questionTotalTimeMillis;
		mQuestionRemainingTimeMillis = questionRemainingTimeMillis;

		setupTimer();
	}
}
