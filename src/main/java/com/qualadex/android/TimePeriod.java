/*
 * Holds a store duration as years, months and days, built either directly or by matching ISO 8601
 * text against one pattern. Weeks are folded into days at parse time. Callers read the days and
 * the years-plus-months total separately, so the two never mix.
 */
package com.qualadex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A period of years, months and days as the store gives its subscription, trial and introductory
 * price periods: ISO 8601 durations such as "P1M", "P1Y", "P7D" or "P1W" (weeks count as 7 days).
 */
public class TimePeriod {

    /**
     * Each unit is optional but must come in Y, M, W, D order, and matches() allows nothing after
     * it, so a time part such as "PT1H" does not match and gives the empty period.
     */
    private static final Pattern PATTERN = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int mYears;
    private final int mMonths;
    private final int mDays;

    private TimePeriod(int years, int months, int days) {
        mYears = years;
        mMonths = months;
        mDays = days;
    }

    @NonNull
    public static TimePeriod create(int years, int months, int days) {
        return new TimePeriod(years, months, days);
    }

    /**
     * Reads an ISO 8601 period. An empty, null or unreadable text (e.g. no free trial) gives the
     * empty period.
     */
    @NonNull
    public static TimePeriod parse(@Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = PATTERN.matcher(text.toUpperCase(Locale.US));
            if (matcher.matches()) {
                // Example: "P1W3D" gives 0 years, 0 months and 1 * 7 + 3 = 10 days; the text is
                // upper-cased first, so "p1m" reads as one month.
                return new TimePeriod(group(matcher, 1), group(matcher, 2), group(matcher, 3) * 7 + group(matcher, 4));
            }
        }
        Debug.v("Not a period: %s", text);
        return new TimePeriod(0, 0, 0);
    }

    private static int group(@NonNull Matcher matcher, int group) {
        String value = matcher.group(group);
        // An absent unit group counts as 0; a number too large for an int makes parseInt throw
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getDays() {
        return mDays;
    }

    /**
     * @return the years and months as months (the days are left out), e.g. 12 for "P1Y".
     */
    public int toTotalMonths() {
        return mYears * 12 + mMonths;
    }

    @NonNull
    @Override
    public String toString() {
        return "P" + mYears + "Y" + mMonths + "M" + mDays + "D";
    }
}
