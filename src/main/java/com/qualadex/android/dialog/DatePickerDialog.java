/*
 * Builds three NumberPickers in one row and keeps their values a real calendar date. Every change
 * through updateDate, setMinDate, setMaxDate or the OK button ends in clamp, which trims the day
 * to the month's length and pulls the date within the bounds. Months run from 0 to 11 as in
 * Calendar, and the getters read the pickers directly.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A dialog to pick a date with spinners for the day, month and year; a field the caller does not
 * need ("day", "month", "year") can be hidden. The years offered run from the minimum to the
 * maximum date, and the date picked is kept within them.
 */
public class DatePickerDialog extends AlertDialog {

    private final NumberPicker mDay;
    private final NumberPicker mMonth;
    private final NumberPicker mYear;
    /**
     * Unbounded by default, so clamp only trims the day until a bound is set.
     */
    private long mMinDate = Long.MIN_VALUE;
    private long mMaxDate = Long.MAX_VALUE;

    public DatePickerDialog(@NonNull Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Days stay 1 to 31 for every month; clamp trims a day the month lacks.
        mDay = picker(layout, 1, 31, null);
        // getShortMonths has a thirteenth entry for calendars that need one; only indexes 0 to 11
        // are copied.
        mMonth = picker(layout, 0, 11, new DateFormatSymbols().getShortMonths());
        Calendar now = Calendar.getInstance();
        // Years run from 100 before to 100 after the current one, until setMinDate or setMaxDate
        // narrows them.
        mYear = picker(layout, now.get(Calendar.YEAR) - 100, now.get(Calendar.YEAR) + 100, null);
        setView(layout);
        updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Only Cancel at first; OK is added by setOnSubmitListener.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
    }

    @NonNull
    private static NumberPicker picker(@NonNull LinearLayout layout, int min, int max, @Nullable String[] names) {
        NumberPicker picker = new NumberPicker(layout.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (names != null) {
            String[] shown = new String[max - min + 1];
            // For the months, min 0 and max 11 copy names[0..11] into a 12-item array.
            System.arraycopy(names, min, shown, 0, shown.length);
            picker.setDisplayedValues(shown);
        }
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Hides the spinner of the field ("day", "month" or "year").
     */
    public void hideSpinnerField(@NonNull String field) {
        // Any other field name does nothing; a hidden picker keeps its value, which the getters
        // and clamp still use.
        NumberPicker picker = "day".equals(field) ? mDay : "month".equals(field) ? mMonth : "year".equals(field) ? mYear : null;
        if (picker != null) {
            picker.setVisibility(View.GONE);
        }
    }

    public void setMinDate(long minDate) {
        mMinDate = minDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minDate);
        // Only the year range narrows; a month or day before the bound within the first year is
        // pulled back by clamp.
        mYear.setMinValue(calendar.get(Calendar.YEAR));
        clamp();
    }

    public void setMaxDate(long maxDate) {
        mMaxDate = maxDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(maxDate);
        mYear.setMaxValue(calendar.get(Calendar.YEAR));
        clamp();
    }

    /**
     * Shows the date (month from 0), kept within the minimum and maximum dates.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        // Year and month are set before clamp checks the day against them.
        mYear.setValue(year);
        mMonth.setValue(month);
        mDay.setValue(dayOfMonth);
        clamp();
    }

    /**
     * Sets what runs when the user confirms the date.
     */
    public void setOnSubmitListener(@Nullable DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog, which) -> {
            // The date is clamped again before the listener runs, so the listener reads a valid
            // date through the getters.
            clamp();
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        });
    }

    public int getYear() {
        return mYear.getValue();
    }

    /**
     * @return the month, from 0 for January.
     */
    public int getMonth() {
        return mMonth.getValue();
    }

    private void clamp() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time of day, so the date compared with the bounds is its midnight.
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue(), 1);
        // Day 31 in a 30-day month becomes 30; day 29 in February of a common year becomes 28.
        int day = Math.min(mDay.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Outside the bounds the date becomes the bound itself. A max on day 15 of a month moves
        // any later pick back to that day 15. A pick on the min's own day but before its time of
        // day moves to the min, keeping the same date.
        long time = Math.max(mMinDate, Math.min(mMaxDate, calendar.getTimeInMillis()));
        if (time != calendar.getTimeInMillis()) {
            calendar.setTimeInMillis(time);
        }
        // All three pickers are written back, so a trimmed day or a bound shows at once.
        mYear.setValue(calendar.get(Calendar.YEAR));
        mMonth.setValue(calendar.get(Calendar.MONTH));
        mDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }
}
