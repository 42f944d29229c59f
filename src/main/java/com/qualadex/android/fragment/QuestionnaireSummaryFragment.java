/*
 * Closing questionnaire screen: it shows a title that uses the user's first name when there is
 * one, renders the questionnaire summary HTML in a ContentWebView, and offers a button that ends
 * the questionnaire. onCreate records a page-view event. onCreateView builds the whole view from
 * mQuestionnaire and reports the finish through mQuestionnaireCallbacks.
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

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

public class QuestionnaireSummaryFragment extends QuestionnaireBaseFragment {

    public static QuestionnaireSummaryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireSummaryFragment fragment = new QuestionnaireSummaryFragment();

        // Pass the navigation item asset into the fragment's arguments
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Runs on every onCreate, so a fragment recreated after a configuration change logs the
        // view again.
        Analytics.getInstance().trackEvent(R.string.event_viewed_onboarding_summary_page);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // load the view
        mView = inflater.inflate(R.layout.fragment_questionnaire_summary, container, false);

        // set the title
        TextView titleView = mView.findViewById(R.id.title);
        String firstName = mQuestionnaire.getUserFirstName();
        // A null or empty first name gives the generic my_story title; otherwise the name is put
        // into the x_story format string.
        titleView.setText(TextUtils.isEmpty(firstName) ? getString(R.string.my_story) : getString(R.string.x_story, firstName));

        // set the summary content
        ContentWebView contentWebView = mView.findViewById(R.id.content_web_view);
        // The same summary string feeds both the web view and the content description below.
        contentWebView.setContent(null, mQuestionnaire.getSummary());
        // The HTML is parsed with Html.fromHtml to give screen readers styled text instead of raw
        // markup; with no summary the description is cleared to null.
        contentWebView.setContentDescription(mQuestionnaire.getSummary() != null ? Html.fromHtml(mQuestionnaire.getSummary()) : null);

        // begin button
        Button beginButton = mView.findViewById(R.id.begin_button);
        beginButton.setSelected(true);
        beginButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                // Passes true to onFinishQuestionnaire; the other questionnaire screens in this
                // package only call onStartNextQuestion.
                mQuestionnaireCallbacks.onFinishQuestionnaire(true);
                // The selection event is logged only when a callback is attached, so a tap with no
                // callback does nothing at all.
                Analytics.getInstance().trackEvent(R.string.event_selected_lets_go_from_onboarding_summary_page);
            }
        });

        return mView;
    }

}
