package com.qualadex.android;

/**
 * The screen of a question's front: its answer views ask it to enable or disable the submit
 * (flip) button as the user answers, and it submits the answers.
 */
public interface SubmitButtonStateCallback {

    /**
     * Enables the submit button when the answer given so far can be submitted.
     */
    void updateSubmitButtonState();

    /**
     * Saves the user's answers and shows the back of the question.
     */
    void submitAnswers();
}
