/*
 * Shows the question side of a flashcard in a list driven by FlashcardFrontAdapter. It enables the
 * flip button only once the answers are complete for the question type. On submit it records time
 * and answer stats, then asks the parent QuestionContainerFragment to flip the card. When the
 * navigation item is a user certification with a positive per-question time, the question is
 * timed: startTimer may first show a three-second startup countdown, then userTimerStart works out
 * the remaining time from the state's creation time and hands it to the adapter. stopTimer,
 * onTimesUp and submitAnswers end a run through updateTimeInfo and updateFlashcardStats, and
 * mTimeStartMillis and mTimesUp, shared between them, keep a run from being started or recorded
 * twice. Ordered Response questions get a drag-to-reorder helper that also paints one background
 * behind the reorderable rows.
 */
package com.qualadex.android.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.QuestionTimer;

import java.util.concurrent.TimeUnit;

public class FlashcardFrontFragment extends BaseFlashcardFragment implements SubmitButtonStateCallback,
        QuestionTimer.QuestionTimerNotifications {

    // Members
    private Button buttonFlip;
    private ImageButton buttonNext;
    private ImageButton buttonPrevious;

    /**
     * Runs the startup countdown of a new timed question; it is null when none is pending, so
     * stopTimer knows whether there is one to cancel.
     */
    private CountDownTimer mCountdownTimer;
    private TextView mCountdownTimerText;
    private View mCountdownView;
    /**
     * Milliseconds left on the startup countdown, updated on every tick and set to 0 once the
     * question run actually starts.
     */
    private long mStartupTimeDelayMillis;
    /**
     * Must be set before stats are written, so that updateFlashcardStats computes correctness and
     * skips the reset of unsubmitted state.
     */
    protected boolean mAnswerSubmitted;
    /**
     * True only when the certification's base seconds per question is above 0. It gates the calls
     * to getSecondsPerQuestion, which uses the certification without a null check.
     */
    private boolean mTimedQuestion;
    /**
     * Wall-clock start of the current run, 0 when no run is active. userTimerStart only starts a
     * run from 0, userTimeStop only records one above 0, and updateTimeInfo sets it back to 0.
     */
    private long mTimeStartMillis = 0;
    /**
     * Once onTimesUp sets this, nothing here clears it; it blocks new runs and keeps the flip
     * button disabled.
     */
    private boolean mTimesUp;
    private Button mCountdownButton;
    /**
     * Built on the first updateView of an Ordered Response question and then kept, so the helper
     * is attached to the list only once.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Packs the card, category, navigation item and the neighbour flags into the fragment
     * arguments, which Android keeps when it recreates the fragment.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset,
            NavigationItemAsset navigationItemAsset, boolean hasPrevious, boolean hasNext) {
        Debug.v(flashcardAsset);
        FlashcardFrontFragment frontFragment = new FlashcardFrontFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_nav_previous", hasPrevious);
        args.putBoolean("key_nav_next", hasNext);
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        frontFragment.setArguments(args);

        return frontFragment;
    }

    /**
     * Returns the certification only when the destination is a user certification and its extra
     * parcelable really is a CertificationAsset. In every other case it returns null, which
     * onCreate treats as an untimed question.
     */
    @Nullable
    private CertificationAsset getCertificationAsset() {
        Debug.v();
        CertificationAsset certificationAsset = null;
        if ("internal_user_certification".equals(mNavigationItemAsset.getNavigationDestination())) {
            Parcelable extraParcelable = mNavigationItemAsset.getExtraParcelable();
            if (extraParcelable instanceof CertificationAsset) {
                certificationAsset = (CertificationAsset) extraParcelable;
            }
        }
        return certificationAsset;
    }

    /**
     * Assumes this fragment is nested in a QuestionContainerFragment; the cast throws when the
     * parent is some other kind of fragment.
     */
    @NonNull
    private QuestionContainerFragment getQuestionContainerFragment() {
        return (QuestionContainerFragment) getParentFragment();
    }

    /**
     * Only valid for timed questions, since the certification is dereferenced without a null
     * check.
     */
    private int getSecondsPerQuestion() {
        Debug.v();
        CertificationAsset certificationAsset = getCertificationAsset();
        int certificationSecondsPerQuestion = certificationAsset.getSecondsPerQuestion();
        int flashcardSecondsPerQuestionDelta = mFlashcardAsset.getSecondsPerQuestionDelta();
        Debug.v("certificationSecondsPerQuestion: %d, flashcardSecondsPerQuestionDelta: %d",
                certificationSecondsPerQuestion, flashcardSecondsPerQuestionDelta);
        // Adds the card's delta to the certification's base time and clamps the sum at 0. For
        // example, a base of 60 with a delta of -15 gives 45, while a delta of -90 gives max(0,
        // -30) = 0.
        int secondsPerQuestion = Math.max(0, certificationSecondsPerQuestion + flashcardSecondsPerQuestionDelta);
        Debug.v("secondsPerQuestion: %d", secondsPerQuestion);
        return secondsPerQuestion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Starts this card's analytics with rationale-viewed recorded as the string "false".
        QuestionContainerFragment questionContainerFragment = getQuestionContainerFragment();
        String propertyRationaleViewed = getString(R.string.property_rationale_viewed);
        String rationaleViewed = String.valueOf(false);
        questionContainerFragment.mAnalyticsProperties.put(propertyRationaleViewed, rationaleViewed);

        // Initialize timer if this is a timed question
        CertificationAsset certificationAsset = getCertificationAsset();
        if (certificationAsset != null) {
            int seconds = certificationAsset.getSecondsPerQuestion();
            Debug.v("seconds: %d", seconds);

            // A zero or negative base leaves the question untimed, even if the card's own delta is
            // positive.
            if (seconds > 0) {
                mTimedQuestion = true;
            }
        }

        // The adapter is created before the view exists, so onCreateView can attach it straight to
        // the list.
        mFlashcardAdapter = new FlashcardFrontAdapter(mContext, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);
        mCountdownView = mView.findViewById(R.id.countdown_view);
        mCountdownTimerText = mCountdownView.findViewById(R.id.timer);
        mCountdownButton = mCountdownView.findViewById(R.id.button_cancel_question);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        mRecyclerView.setAdapter(mFlashcardAdapter);

        buttonPrevious = mView.findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);
        // Without a previous card the button is hidden but keeps its layout space, and it is
        // disabled so it can't take a click.
        if (!bHasPrevious) {
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonPrevious.setEnabled(false);
        }

        buttonFlip = mView.findViewById(R.id.lbl_flip);
        buttonFlip.setOnClickListener(this);

        buttonNext = mView.findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // The next button is also hidden for quiz and user quiz destinations, even when a next
        // card exists.
        if (!bHasNext || NavigationDestination.isQuiz(navigationDestination) ||
                NavigationDestination.isUserQuiz(navigationDestination)) {
            buttonNext.setVisibility(View.INVISIBLE);
            buttonNext.setEnabled(false);
        }

        // Hide both navigation buttons for certifications
        if ("internal_user_certification".equals(navigationDestination)) {
            // Unlike INVISIBLE above, GONE also removes the space the buttons take in the layout.
            buttonPrevious.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
        }

        // Sets the flip button's starting state now that buttonFlip exists; before this point the
        // method does nothing.
        updateSubmitButtonState();

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    private void showTimeIsUpDialog() {
        Debug.v();
        // The dialog can't be cancelled, so its button is the only way out, and that button
        // submits the answers as they stand when time ran out.
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
        builder.setIcon(R.drawable.ic_timeout);
        builder.setTitle(R.string.question_timeout_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.question_timeout_button, (dialog, which) -> {
            Debug.v();
            mAnswerSubmitted = true;
            submitAnswers();
        });
        builder.create().show();
    }

    private void updateFlashcardStats() {
        Debug.v("mAnswerSubmitted: %b", mAnswerSubmitted);
        // Correctness and status stay null unless an answer was submitted; a status is set, to
        // green, only for submitted timed questions.
        Boolean correct = null;
        Integer status = null;
        if (mAnswerSubmitted) {
            correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
            if (mTimedQuestion) {
                status = FlashcardStatus.getInstance(mContext).green;
            }
        }

        Debug.v("correct: %s, status: %s", correct, status);

        // The answer data, image URL and time are taken from the current state. updateTimeInfo
        // must therefore run first for the new time to be saved.
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        String answerData = flashcardState.getRawAnswerData();
        int[] selectedAnswers = Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers());
        String flashcardImageUrl = flashcardState.getImageUrl();
        int timeInSeconds = flashcardState.getTimeInSeconds();
        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, status, correct, selectedAnswers, answerData,
                flashcardImageUrl, timeInSeconds);

        // Reset the flashcard when its state should not be kept and no answer was submitted
        if (QuestionContainerFragment.shouldResetState(mNavigationItemAsset) && !mAnswerSubmitted) {
            // Only unsubmitted cards are reset, after their state has been saved; the view is then
            // refreshed with update type 101.
            Debug.v("Resetting flashcard");
            FlashcardContainerFragment.resetFlashcard(mContext, mFlashcardAsset, false);

            updateView(101);
        }
    }

    /**
     * Writes the seconds spent on the question into the flashcard state, and marks the run as
     * stopped by clearing mTimeStartMillis.
     */
    private void updateTimeInfo() {
        Debug.v("timedQuestion: %b", mTimedQuestion);
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

        int timeInSeconds;
        if (mTimedQuestion) {
            // Time elapsed since the question state was created, capped at the allotted time
            long secondsPerQuestionTotal = TimeUnit.SECONDS.toMillis(getSecondsPerQuestion());
            // Timed questions measure from the state's creation time, capped at the allotted time.
            // With 45 s allotted and the state created 50,000 ms ago, min(45,000, 50,000) gives
            // 45.
            long questionStartTimeMillis = flashcardState.getMobileCreatedAt();
            long timeMillis = Math.min(secondsPerQuestionTotal, System.currentTimeMillis() - questionStartTimeMillis);
            timeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeMillis);
        } else {
            // Untimed questions add this run's whole seconds to the stored total. For example, 20
            // stored plus a run of 12,500 ms gives 20 + 12 = 32.
            int elapsedSeconds = flashcardState.getTimeInSeconds();
            elapsedSeconds += (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mTimeStartMillis);
            timeInSeconds = elapsedSeconds;
        }
        Debug.v("timeInSeconds: %s", timeInSeconds);
        flashcardState.setTimeInSeconds(timeInSeconds);
        mTimeStartMillis = 0;
    }

    /**
     * Time is saved, plus stats for timed questions, only while time hasn't run out and a run is
     * active; the adapter timer is stopped in every case.
     */
    private void userTimeStop() {
        Debug.v("mTimesUp: %b, mTimeStartMillis: %s", mTimesUp, mTimeStartMillis);
        if (!mTimesUp && mTimeStartMillis > 0) {
            updateTimeInfo();
            if (mTimedQuestion) {
                updateFlashcardStats();
            }
        }

        ((FlashcardFrontAdapter) mFlashcardAdapter).stopTimer();
    }

    private void userTimerStart() {
        Debug.v("mTimesUp: %b, mTimeStartMillis: %s", mTimesUp, mTimeStartMillis);
        // A run starts only once: a call while a run is active, or any call after time is up, goes
        // straight to starting the adapter timer.
        if (!mTimesUp && mTimeStartMillis == 0) {
            // The startup countdown is over, hide it
            mStartupTimeDelayMillis = 0;
            // This path is reached from the countdown's onFinish or directly from startTimer, so
            // the startup countdown is cleared and hidden here in both cases.
            mCountdownView.setVisibility(View.GONE);

            mTimeStartMillis = System.currentTimeMillis();
            if (mTimedQuestion) {
                // A question start time of 0 means the state has not been started yet
                FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
                long questionStartTimeMillis = flashcardState.getMobileCreatedAt();
                boolean isStateNew = questionStartTimeMillis == 0;

                boolean stateReset = QuestionContainerFragment.shouldResetState(mNavigationItemAsset);

                // A new state is reset to start it, and so is a state the navigation item says
                // shouldn't be kept; the flag tells the reset whether the state is new.
                if (isStateNew || stateReset) {
                    FlashcardContainerFragment.resetFlashcard(mContext, mFlashcardAsset, isStateNew);
                }

                int secondsPerQuestion = getSecondsPerQuestion();
                long questionTotalTimeMillis = TimeUnit.SECONDS.toMillis(secondsPerQuestion);
                // The creation time is read again after the possible reset, so the remaining time
                // uses the state as it is now.
                questionStartTimeMillis = mFlashcardAsset.getFlashcardState().getMobileCreatedAt();
                long now = System.currentTimeMillis();

                Debug.v("time: %s, questionTotalTimeMillis: %s, questionStartTimeMillis: %s", now,
                        questionTotalTimeMillis, questionStartTimeMillis);

                // Remaining time is the allotted time minus the time already spent, floored at 0.
                // For example, 45,000 ms allotted with the state created 10,000 ms ago leaves
                // 35,000 ms, and a state older than 45 s leaves 0.
                long remainingTimeMillis = Math.max(0, questionTotalTimeMillis - (now - questionStartTimeMillis));
                Debug.v("remainingTimeMillis: %s", remainingTimeMillis);

                ((FlashcardFrontAdapter) mFlashcardAdapter).updateTimedData(mTimedQuestion,
                        remainingTimeMillis, questionTotalTimeMillis);
            }

        }
        ((FlashcardFrontAdapter) mFlashcardAdapter).startTimer();
    }

    @Override
    public void onClick(View v) {
        // The cancel button, wired up only when the startup countdown is shown, finishes the whole
        // activity, so mContext must be a BaseActivity. All other clicks, previous and next
        // included, go to the base class.
        switch (v.getId()) {
            case R.id.button_cancel_question:
                ((BaseActivity) mContext).finish();
                break;

            case R.id.lbl_flip:
                submitAnswers();
                break;

            default:
                super.onClick(v);
        }
    }

    @Override
    public void onTimesUp(boolean expiredWhileBackgrounded) {
        Debug.v("expiredWhileBackgrounded: %b", expiredWhileBackgrounded);

        // Set first so that updateSubmitButtonState below keeps the flip button disabled. Because
        // the flag is already set, userTimeStop then skips its time and stats update and only
        // stops the adapter timer.
        mTimesUp = true;

        // Passing true indicates that the expiration of this time was the result of backgrounding. In that case, we
        // want to leave time in as it was.

        if (!expiredWhileBackgrounded) {
            userTimeStop();
        }

        updateSubmitButtonState();
        showTimeIsUpDialog();
    }

    @Override
    public void updateView(int updateType) {
        super.updateView(updateType);
        Debug.v(updateType);

        if (mFlashcardAsset != null) {
            updateSubmitButtonState();

            // Only Ordered Response questions get the helper, and only once; it is attached after
            // both the callback and the decorated helper are built.
            if (mItemTouchHelper == null && "Ordered Response".equals(mFlashcardAsset.getQuestionType())) {
                ItemTouchHelper.Callback itemTouchHelperCallback = new ItemTouchHelper.Callback() {

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        super.onSelectedChanged(viewHolder, actionState);

                        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                            ((FlashcardFrontAdapter) mFlashcardAdapter).onItemSelected(viewHolder);
                        }
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);

                        ((FlashcardFrontAdapter) mFlashcardAdapter).onClearView(viewHolder);
                    }

                    // Defines the enabled move directions in each state (idle, swiping, dragging).
                    @Override
                    public int getMovementFlags(RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder) {
                        // Only view type 4 rows can be dragged, and only up or down; every other
                        // row returns 0 and can't be moved at all.
                        int movementFlags = 0;

                        // View type 4 is the reorderable answer item
                        if (viewHolder.getItemViewType() == 4) {
                            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                            int swipeFlags = 0;
                            movementFlags = makeMovementFlags(dragFlags, swipeFlags);
                        }

                        return movementFlags;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                            RecyclerView.ViewHolder target) {
                        boolean onMove = false;
                        // A move is accepted only between two type 4 rows, so a reorderable row
                        // can't be dropped among other rows; the adapter reorders its own data.
                        if (source.getItemViewType() == 4 &&
                                target.getItemViewType() == 4) {
                            int srcPos = source.getAdapterPosition();
                            int targetPos = target.getAdapterPosition();

                            ((FlashcardFrontAdapter) mFlashcardAdapter).onItemMove(srcPos, targetPos);
                            onMove = true;
                        }
                        return onMove;

                    }

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return false;
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        // Dragging starts on a long press; swiping is turned off and onSwiped is
                        // left empty.
                        return true;
                    }

                    // No-op
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    }

                };

                // Background paint and padding for the reorderable items
                final Paint paint = new Paint();
                // The paint and inset are made once, outside onDraw, because onDraw runs on every
                // frame the list draws.
                paint.setColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                final float padding = getResources().getDimensionPixelSize(R.dimen.margin_16);

                /*
                 * Override ItemTouchHelper to allow drawing of custom background color/decoration to reordering list
                 */

                mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback) {

                    // Finds the first and last visible type 4 children and draws one rectangle
                    // from the top of the first to the bottom of the last, inset horizontally by
                    // the margin_16 dimension. The reorderable rows thus share one tinted block,
                    // and the default drawing follows on top.
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        View firstReorderView = null;
                        View lastReorderView = null;

                        FlashcardAdapter adapter = (FlashcardAdapter) parent.getAdapter();
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View child = parent.getChildAt(i);
                            // Each child's view type is looked up from the adapter by its adapter
                            // position, not from its view holder.
                            int viewType = adapter.getItemViewType(parent.getChildAdapterPosition(child));

                            if (viewType == 4) {
                                if (firstReorderView == null) {
                                    firstReorderView = child;
                                }
                                lastReorderView = child;
                            }
                        }

                        // When no type 4 row is on screen, nothing extra is drawn.
                        if (firstReorderView != null && lastReorderView != null) {
                            c.drawRect(firstReorderView.getLeft() + padding,
                                    firstReorderView.getTop(),
                                    lastReorderView.getRight() - padding,
                                    lastReorderView.getBottom(), paint);
                        }

                        // Draw the custom background before the default drawing
                        super.onDraw(c, parent, state);
                    }

                };

                mItemTouchHelper.attachToRecyclerView(mRecyclerView);

            }

        }

        // In the onboarding flow this runs on every updateView, even when mFlashcardAsset is null,
        // and passes step 2 of the category onboarding tour to TourHelper.
        if ("key_onboarding_flow".equals(mNavigationItemAsset.getExtraString())) {
            TourHelper.checkForTour(mContext,
                    "category_onboarding",
                    mContext.getString(R.string.tour_category_onboarding_2_title),
                    mContext.getString(R.string.tour_category_onboarding_2_text),
                    null,
                    "tag_question_progress_holder",
                    true,
                    2);
        }
    }

    @Override
    public void startTimer() {
        Debug.v("questionTimerStart");

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        long questionStartTimeMillis = flashcardState.getMobileCreatedAt();

        // A creation time of 0 marks a state that was never started. Only then does a timed
        // question show the startup countdown, so a started question resumes without it.
        boolean isStateNew = questionStartTimeMillis == 0;
        Debug.v("isStateNew: %b", isStateNew);

        if (mTimedQuestion && isStateNew) {
            // Show a 3 second countdown before the question timer starts
            mStartupTimeDelayMillis = TimeUnit.SECONDS.toMillis(3);
            mCountdownButton.setOnClickListener(this);

            long seconds = TimeUnit.MILLISECONDS.toSeconds(mStartupTimeDelayMillis);
            // Shows "3" before the first tick arrives.
            mCountdownTimerText.setText(String.valueOf(seconds));
            mCountdownView.setVisibility(View.VISIBLE);
            // Ticks every 100 ms. Because toSeconds truncates, one is added for display: 2,450 ms
            // left gives 2 and shows "3", and any time under 1,000 ms shows "1".
            mCountdownTimer = new CountDownTimer(mStartupTimeDelayMillis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mStartupTimeDelayMillis = millisUntilFinished;

                    long seconds = TimeUnit.MILLISECONDS.toSeconds(mStartupTimeDelayMillis);
                    mCountdownTimerText.setText(String.valueOf(seconds + 1));
                }

                @Override
                public void onFinish() {
                    Debug.v();
                    userTimerStart();
                }
            }.start();
        } else {
            userTimerStart();
        }
    }

    @Override
    public void stopTimer() {
        Debug.v("questionTimerStop");
        if (mCountdownTimer != null) {
            // Cancelling keeps the countdown's onFinish from starting a run after the stop, and
            // clearing the field lets startTimer make a fresh countdown later.
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        userTimeStop();
    }

    @Override
    public void submitAnswers() {
        Debug.v();

        // Disable the flip button to prevent double submission
        buttonFlip.setEnabled(false);

        Utils.hideKeyboard(mContext, mView);

        // Order matters here: the flag is set before updateFlashcardStats so correctness is saved
        // and no reset happens. updateTimeInfo runs before it so the saved state carries the new
        // time.
        mAnswerSubmitted = true;

        updateTimeInfo();
        updateFlashcardStats();

        QuestionContainerFragment questionnaireFragment = getQuestionContainerFragment();
        // The parent flips to the back side only after the state has been written.
        questionnaireFragment.flip();
    }

    @Override
    public void updateSubmitButtonState() {
        Debug.v();

        /* Logic for determining if all the answers have been submitted */
        boolean selected = false;

        // Does nothing before onCreateView has found the flip button; without a card, with no
        // answers, or after time is up, the button ends disabled.
        if (mContext != null && buttonFlip != null) {
            // Keep the flip button disabled once time is up

            if (mFlashcardAsset != null && !mTimesUp) {
                Debug.v("categoryId: %d, categoryAsset: %s", mFlashcardAsset.getCategoryId(), mCategoryAsset);
                if (mFlashcardAsset.getAnswers() != null) {
                    Debug.v("questionType: %s", mFlashcardAsset.getQuestionType());
                    // Question types not listed keep -1, which matches no case and leaves the
                    // button disabled.
                    int type = -1;

                    switch (mFlashcardAsset.getQuestionType()) {
                        case "Numeric Entry":
                            type = 0;
                            break;

                        case "Fractional Numeric Entry":
                            type = 1;
                            break;

                        case "Hotspot":
                            type = 2;
                            break;

                        case "Multiple Choice":
                            type = 3;
                            break;

                        case "Blank Text Completion":
                            type = 4;
                            break;

                        case "Single Correct SATA":
                            type = 5;
                            break;

                        case "Ordered Response":
                            type = 6;
                            break;
                    }

                    switch (type) {
                        // User input-based questions
                        case 0:
                        case 1:
                        case 2: {
                            // Needs to have at least something typed in
                            selected = mFlashcardAsset.getFlashcardState() != null &&
                                    !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());
                            break;
                        }

                        case 3:
                        case 4:
                        case 5: {
                            // Multiple choice and blank text questions work a little different:
                            // every row of answers needs a selection
                            FlashcardAsset flashcardAsset = mFlashcardAsset;
                            // Answers are read in rows of getBlankTextColumns, and each row needs
                            // at least one selection. For 6 answers in rows of 3 with selections
                            // at 1 and 4: at i = 2 the first row passes and the flag resets, and
                            // the selection at 4 then enables the button.
                            int answersTotal = flashcardAsset.getAnswers().size();
                            int itemsPerRow = flashcardAsset.getBlankTextColumns();
                            boolean foundSelection = false;
                            for (int i = 0; i < answersTotal; i++) {
                                if (flashcardAsset.getAnswers().get(i).isSelected()) {
                                    foundSelection = true;
                                }
                                // The boundary check skips the final index, so the last row
                                // decides through whatever foundSelection holds when the loop
                                // ends. With itemsPerRow at 0 the whole list counts as one row and
                                // any single selection is enough, and an empty list leaves the
                                // result false.
                                if (itemsPerRow > 0 && ((i + 1) != answersTotal) && (((i + 1) % itemsPerRow) == 0)) {
                                    // If nothing has been selected by the time we come to the
                                    // end of the row, go ahead and bail because all selections
                                    // haven't been fulfilled for earlier rows
                                    if (!foundSelection) {
                                        // Breaking out with foundSelection false lets the earlier
                                        // empty row decide the result, whatever later rows hold.
                                        break;
                                    } else {
                                        foundSelection = false;
                                    }
                                }
                            }
                            // The last checked row decides the result
                            selected = foundSelection;
                            break;
                        }

                        case 6: {
                            // Always enabled
                            selected = true;
                            break;
                        }
                    }
                }
            }

            buttonFlip.setEnabled(selected);
        }
    }
}
