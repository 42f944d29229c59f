/*
 * Records the user's order of an ordered-response flashcard's answers as a list of answer ids. It
 * is built from the answers in the given order and turned into JSON by toString for keeping as raw
 * answer data.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The order the user put the answers of an ordered response flashcard in, kept as a flashcard
 * state's raw answer data (JSON). Its content is built from the flashcard's answers.
 */
public class OrderedResponseEntry {

    /**
     * The answers' ids, in the user's order.
     */
    private ArrayList<Integer> answer_ids = new ArrayList<>();

    public OrderedResponseEntry() {
    }

    public OrderedResponseEntry(@NonNull List<AnswerAsset> answers) {
        for (AnswerAsset answer : answers) {
            // The ids keep the list's order, so the list has to be in the user's order already.
            answer_ids.add(answer.getId());
        }
    }

    @NonNull
    public ArrayList<Integer> getAnswerIds() {
        // Returns an empty list in place of a null field, so callers can iterate without checking.
        return answer_ids != null ? answer_ids : new ArrayList<>();
    }

    /**
     * @return the entry as JSON, the form kept as raw answer data.
     */
    @NonNull
    @Override
    public String toString() {
        // With answers whose ids are 3, 1 and 2, this gives {"answer_ids":[3,1,2]}.
        return new Gson().toJson(this);
    }
}
