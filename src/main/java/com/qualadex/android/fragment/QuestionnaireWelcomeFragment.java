/*
 * Opening questionnaire screen: it greets the user by first name when one is known, shows details
 * text taken from AssetHelper.loadProductVar and parsed as HTML, and offers a begin button that
 * starts the first question. The button is kept in a field so updateLoadingUi can stop it taking
 * taps while loading. updateLoadingUi depends on onCreateView having run first.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireWelcomeFragment extends QuestionnaireBaseFragment {

    /**
     * Set in onCreateView; updateLoadingUi reads it, so it must not run before the view exists.
     */
    private Button mBeginButton;

    public static QuestionnaireWelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        Bundle arguments = new Bundle();
        // Same argument key as the other questionnaire fragments.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        QuestionnaireWelcomeFragment fragment = new QuestionnaireWelcomeFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // load the view
        mView = inflater.inflate(R.layout.fragment_questionnaire_welcome, container, false);

        // set title
        TextView titleView = mView.findViewById(R.id.title);
        String firstName = mQuestionnaire.getUserFirstName();
        // Null or empty name falls back to the plain welcome string; otherwise the name is put
        // into welcome_x.
        titleView.setText(TextUtils.isEmpty(firstName) ? getString(R.string.welcome) : getString(R.string.welcome_x, firstName));

        // set details
        TextView detailsView = mView.findViewById(R.id.details);
        String welcomeDetails = getString(R.string.questionnaire_welcome_details);
        // Both the questionnaire_welcome_details string and the before_you_start_we_have_questions
        // string are passed to loadProductVar, and its result replaces welcomeDetails.
        welcomeDetails = AssetHelper.loadProductVar(mContext, welcomeDetails, getString(R.string.before_you_start_we_have_questions));
        // The text is parsed as HTML, so markup in the loaded string is rendered, not shown
        // literally.
        detailsView.setText(Html.fromHtml(welcomeDetails));

        // begin button
        mBeginButton = mView.findViewById(R.id.begin_button);
        mBeginButton.setSelected(true);
        mBeginButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                // Calls the no-argument onStartNextQuestion, as there is no answer to report yet.
                mQuestionnaireCallbacks.onStartNextQuestion();
                Analytics.getInstance().trackEvent(R.string.event_selected_begin_from_onboarding_welcome_page);
            }
        });

        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String loadingMessage) {
        super.updateLoadingUi(isLoading, loadingMessage);
        // Only clickability changes; the button keeps its look while loading and accepts taps
        // again once loading ends.
        mBeginButton.setClickable(!isLoading);
    }
}
