/*
 * Holds an answer typed as a number or a fraction, with an optional unit, and compares it with the
 * right answer by exact decimal value. It is kept and read back as JSON through Gson. All values
 * stay strings until compared, so input that is not a number counts as invalid instead of failing.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.math.BigDecimal;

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

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public String getDenominator() {
        return denominator;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * @return whether the entry holds a number.
     */
    public boolean hasValidNumericEntryData() {
        return toNumber(numeric) != null;
    }

    /**
     * @return whether the entry holds a numerator and a denominator other than zero.
     */
    public boolean hasValidFractionalEntryData() {
        BigDecimal bottom = toNumber(denominator);
        return toNumber(numerator) != null && bottom != null && bottom.signum() != 0;
    }

    /**
     * @return whether this entry has the same value as the right answer: the same number, or the
     * same fraction (1/2 and 2/4 are the same).
     */
    public boolean isSameValueAs(@NonNull AnswerNumericEntry answer) {
        // The right answer decides the kind of comparison: a fractional right answer needs a
        // fractional entry, and a numeric one needs a numeric entry. The unit is never compared.
        if (answer.hasValidFractionalEntryData()) {
            // Cross-multiplied, so no division is needed: 1/2 against 2/4 gives 1 times 4 and 2
            // times 2, both 4. The validity checks make sure all four numbers are present and both
            // denominators are not zero.
            return hasValidFractionalEntryData()
                    && toNumber(numerator).multiply(toNumber(answer.denominator)).compareTo(toNumber(answer.numerator).multiply(toNumber(denominator))) == 0;
        }
        // compareTo ignores scale, so "2.50" matches "2.5", which equals would not.
        return hasValidNumericEntryData() && answer.hasValidNumericEntryData()
                && toNumber(numeric).compareTo(toNumber(answer.numeric)) == 0;
    }

    @Nullable
    private static BigDecimal toNumber(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            // Surrounding spaces and every comma are dropped, so " 1,250.5 " reads as 1250.5;
            // anything else that is not a number gives null.
            return new BigDecimal(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the entry as JSON, the form kept as raw answer data.
     */
    @NonNull
    @Override
    public String toString() {
        // By default Gson leaves out null fields, so a numeric entry is written without numerator
        // or denominator.
        return new Gson().toJson(this);
    }
}
