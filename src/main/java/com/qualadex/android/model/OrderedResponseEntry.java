package com.qualadex.android.model;

/**
 * The order the user put the answers of an ordered response flashcard in, kept as a flashcard
 * state's raw answer data (JSON). Its content is built from the flashcard's answers.
 */
public class OrderedResponseEntry {

    public OrderedResponseEntry() {
    }
}
