package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Onboarding screen that asks for graduation status, graduation date and exam date. Which of the
 * three it shows comes from the navigation destination: "grad_status", "grad_date" or "exam_date".
 * Any other destination leaves the date and button views unset.
 */
public class ImportantDatesFragment extends BaseFragment {

    /** Shown for new users */
    public static final int NEW_USER_ONBOARDING_SOURCE = 505;

    private Button mActionButton;
    /**
     * Holds the chosen month and year. Its day is pinned to 1 whenever a picker choice is applied.
     */
    private Calendar mCalendar;
    private TextInputEditText mDateInput;
    private TextInputLayout mDateInputHolder;
    private DatePickerDialog mDatePickerDialog;
    /**
     * May be null when no active user loads; the save methods then skip persisting but still track
     * and finish.
     */
    private UserAsset mUserAsset;

    public ImportantDatesFragment() {
    }

    /**
     * A non-null extra source means the flow was entered from outside, so the whole activity
     * closes. Otherwise only this screen is popped. Assumes mContext is a BaseActivity.
     */
    private void finishActivity() {
        // Check if the fragment was launched with an extra source
        if (mNavigationItemAsset.getExtraSource() != null) {
            // Finish the hosting activity
            ((BaseActivity) mContext).finish();
        } else {
            // Otherwise go back to the previous screen
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    /**
     * Creates a new instance of {@link ImportantDatesFragment}. Bundle arguments contain the
     * {@link NavigationItemAsset} it was launched with.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} this fragment was opened with
     * @return newly created instance
     */
    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Create a bundle that holds the NavigationItemAsset
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // Instantiate the fragment
        ImportantDatesFragment fragment = new ImportantDatesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the current navigation item so only the destination changes and the extra values
     * carry over to the next screen.
     */
    private void openDateInputScreen(@NonNull String from) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        // 'from' here denotes the target screen (ex: grad_date)
        navigationItemAsset.setNavigationDestination(from);
        // Launch the NavigationItemAsset fragment for requested destination
        FragmentFactory.setFragment((BaseActivity) mContext, navigationItemAsset);
        // Build a map of event properties
        Map<String, String> properties = new HashMap<>();
        // Choosing the exam-date path is recorded as "yes" and the graduation-date path as "no",
        // matching the positive and negative buttons.
        properties.put(getString(R.string.property_selected_status),
                getString("exam_date".equals(from)
                        ? R.string.yes
                        : R.string.no));
        Analytics.getInstance().trackEvent(R.string.event_selected_grad_status,
                properties
        );
    }

    /**
     * Saves the month and year (day 1) as the graduation date, tracks it, then leaves the screen
     * even if no user was loaded.
     */
    private void saveGradDate(long gradDate) {
        if (mUserAsset != null) {
            mUserAsset.setExpectedGraduationDate(gradDate);
            // Save user asset
            AssetHelper.saveUser(mContext, mUserAsset);
        }
        // Build a map of event properties
        Map<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_date),
                DateFormatUtils.format(gradDate, "MM/dd/yyyy"));
        Analytics.getInstance().trackEvent(R.string.event_saved_grad_date,
                properties
        );
        // The attribute holds month and year only, for example "May 2025", while the event uses
        // the full "05/01/2025" form.
        Analytics.getInstance().setCarnivalAttribute(mContext.getString(R.string.property_graduation_date),
                DateFormatUtils.format(gradDate, "MMMM yyyy"));

        // Finish the activity
        finishActivity();
    }

    /**
     * Same flow as saveGradDate, but for the estimated test date.
     */
    private void saveTestDate(long testDate) {
        if (mUserAsset != null) {
            mUserAsset.setEstimatedTestDate(testDate);
            // Save user asset
            AssetHelper.saveUser(mContext, mUserAsset);
        }
        // Build a map of event properties
        Map<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_date),
                DateFormatUtils.format(testDate, "MM/dd/yyyy"));
        Analytics.getInstance().trackEvent(R.string.event_saved_test_date,
                properties
        );
        Analytics.getInstance().setCarnivalAttribute(mContext.getString(R.string.property_test_date),
                DateFormatUtils.format(testDate, "MMMM yyyy"));

        // Finish the activity
        finishActivity();
    }

    /**
     * An empty field means no date has been shown yet, so the filled-in style is applied only
     * once. The action button appears only after a date exists, so saving cannot happen before one
     * is chosen.
     */
    private void setDateInput() {
        // If this the first time that the date input is set,
        // then update the text appearance attributes
        if (TextUtils.isEmpty(mDateInput.getText())) {
            mDateInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.text_size_16));
            mDateInput.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            // Remove the box background
            mDateInputHolder.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        }
        // Set the input text
        mDateInput.setText(DateFormatUtils.format(mCalendar, "MMMM yyyy"));
        // Show the overlaid action button
        mActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setupDateInput, which creates mDatePickerDialog and mDateInput.
     */
    private void setupAsExamDate() {
        mDateInput.setHint(R.string.test_date);
        // Set the max date to about two years from now
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + 62_899_200_000L);
        // Zero means the user has no stored test date; the picker then stays on the current month.
        if (mUserAsset != null && mUserAsset.getEstimatedTestDate() != 0L) {
            mCalendar.setTimeInMillis(mUserAsset.getEstimatedTestDate());
            mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
            setDateInput();
        }
    }

    /**
     * Must run after setupDateInput. Unlike the exam screen, it always moves the picker, even with
     * no stored date.
     */
    private void setupAsGraduationDate() {
        mDateInput.setHint(R.string.graduation_date);
        // Set the max date to about four years from now
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + 125_798_400_000L);
        if (mUserAsset != null && mUserAsset.getExpectedGraduationDate() != 0L) {
            mCalendar.setTimeInMillis(mUserAsset.getExpectedGraduationDate());
            // The action button stays hidden until a date is picked, although the picker is still
            // preset.
            setDateInput();
        } else {
            // If current month is June (5) or later, set date input to Dec; otherwise set to May
            mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH) > Calendar.MAY
                    ? Calendar.DECEMBER
                    : Calendar.MAY);
        }
        mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
    }

    private void setupButtonOptions() {
        // Inflate the view that contains button options
        View view = ((ViewStub) mView.findViewById(R.id.button_options_stub)).inflate();
        // Handle negative click
        view.findViewById(R.id.btn_negative).setOnClickListener(this);
        // Handle positive click
        view.findViewById(R.id.btn_positive).setOnClickListener(this);
    }

    /**
     * Inflates the stub, so it may run only once per view creation; a second inflate would fail
     * because the stub is gone from the hierarchy.
     */
    private void setupDateInput() {
        // Inflate the date input view
        mDateInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.date_input_stub)).inflate();
        mDateInput = mDateInputHolder.findViewById(R.id.date_input);
        mDateInput.setOnClickListener(this);

        // Set the overlaid action button
        mActionButton = mView.findViewById(R.id.action_button);
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);

        // Set the date picker dialog
        mDatePickerDialog = new DatePickerDialog(mContext);
        // Only month and year are picked; the day is always set to 1.
        mDatePickerDialog.hideSpinnerField("day");
        // Past months cannot be chosen.
        mDatePickerDialog.setMinDate(System.currentTimeMillis());
        mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
            Debug.v("Selected date: Month - %s; Year - %s", mDatePickerDialog.getMonth(), mDatePickerDialog.getYear());
            // Calendar months are 0-based, which is assumed to match getMonth.
            mCalendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), 1);
            setDateInput();
        });
    }

    private void setupHeader() {
        // The header and its greeting appear only on the new-user path. For that same path,
        // onResume keeps the toolbar title unchanged.
        if (mNavigationItemAsset.getExtraInt() == NEW_USER_ONBOARDING_SOURCE) {
            // Inflate the view that contains header info; |header_stub| is inflated only for a new user
            View view = ((ViewStub) mView.findViewById(R.id.header_stub)).inflate();
            TextView titleText = view.findViewById(R.id.title);
            TextView subtitleText = view.findViewById(R.id.subtitle);
            String firstName = null;
            if (mUserAsset != null) {
                firstName = mUserAsset.getFirstName();
            }
            // If no first name available, just show welcome with no name; otherwise show the first name
            titleText.setText(TextUtils.isEmpty(firstName)
                    ? getString(R.string.welcome)
                    : getString(R.string.welcome_x, firstName));
            // Set the subtitle text
            subtitleText.setText("grad_status".equals(mNavigationItemAsset.getExtraSource())
                    ? R.string.answer_two_questions_to_begin_study
                    : R.string.answer_one_question_to_begin_study);
        }
    }

    @Override
    public void onClick(View view) {
        // The action button shows only on the date screens, so the destination here is one of the
        // two date values.
        switch (view.getId()) {
            case R.id.action_button:
                // Save the selected date for the current screen
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "exam_date":
                        saveTestDate(mCalendar.getTimeInMillis());
                        break;
                    case "grad_date":
                        saveGradDate(mCalendar.getTimeInMillis());
                        break;
                }
                break;
            case R.id.btn_negative:
                view.setSelected(true);
                openDateInputScreen("grad_date");
                break;
            case R.id.btn_positive:
                view.setSelected(true);
                // Not all products require test dates; hence check if the test date is to be skipped
                if (AssetHelper.loadProductVar(mContext, getString(R.string.disable_test_date_screen), false)) {
                    finishActivity();
                } else {
                    openDateInputScreen("exam_date");
                }
                break;
            case R.id.date_input:
                mDatePickerDialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the calendar
        mCalendar = Calendar.getInstance();

        // Mark that the user has been asked for important dates
        UserHelper.setAskedForImportantDates(mContext);

        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "exam_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_test_date_screen);
                break;
            case "grad_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_date_screen);
                break;
            case "grad_status":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_status_screen);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every menu item, so this screen shows no toolbar actions.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_important_dates_screen, container, false);

        TextView inputDescription = mView.findViewById(R.id.input_description);

        setupHeader();

        // Based on the type of the screen, update the views appropriately
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "exam_date":
                inputDescription.setText("grad_status".equals(mNavigationItemAsset.getExtraSource())
                        ? R.string.congrats_when_taking_exam
                        : R.string.when_taking_exam);
                setupDateInput();
                setupAsExamDate();
                break;
            case "grad_date":
                inputDescription.setText(R.string.when_graduate);
                setupDateInput();
                setupAsGraduationDate();
                break;
            case "grad_status":
                inputDescription.setText(R.string.have_you_graduated);
                setupButtonOptions();
                break;
        }

        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            // Hide the tangram graphic
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNavigationItemAsset.getExtraInt() != NEW_USER_ONBOARDING_SOURCE) {
            // Set the toolbar title as per the type of the screen
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "exam_date":
                    setToolbarTitle(getString(R.string.your_exam_date));
                    break;
                case "grad_date":
                    setToolbarTitle(getString(R.string.your_grad_date));
                    break;
                case "grad_status":
                    setToolbarTitle(getString(R.string.your_grad_status));
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar Up button is tracked; the event is then passed on for normal handling.
        if (item.getItemId() == android.R.id.home) {
            Analytics.getInstance().trackEvent(R.string.event_clicked_onboarding_grad_back);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateView(int loaderId) {
        // Nothing to do here
    }
}
