package com.qualadex.android.model;

/**
 * A numeric (or fractional) answer with its unit, kept as a flashcard state's raw answer data
 * (JSON).
 */
public class AnswerNumericEntry {
    private String numeric;
    private String numerator;
    private String denominator;
    private String unit;

    public AnswerNumericEntry() {
    }
}
