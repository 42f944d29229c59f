package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

/**
 * Fragment that displays the details of a learning module.
 */
public class LearningModuleFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate. Changing one without the other leaves the
     * fields unset.
     */
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";
    private static final String KEY_LEARNING_MODULE = "key_learning_module";

    /**
     * If {@code true} this instance is displaying the completion page, if {@code false} this
     * instance is displaying the front of the learning module
     */
    private boolean bIsCompletionPage;

    /**
     * The {@link LearningModuleAsset} to be shown by this instance
     */
    private LearningModuleAsset mLearningModuleAsset;

    public LearningModuleFragment() {
    }

    /**
     * Creates a new instance of {@link LearningModuleFragment}. Bundle arguments contain the
     * {@link LearningModuleAsset} to be shown and whether or not it is the completion page.
     *
     * @param learningModuleAsset LearningModuleAsset to be shown
     * @param isCompletionPage    whether or not this instance is showing the completion page
     * @return newly created instance
     */
    public static LearningModuleFragment newInstance(@NonNull LearningModuleAsset learningModuleAsset,
                                                     boolean isCompletionPage) {
        // Create a bundle that holds the LearningModuleAsset
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_LEARNING_MODULE, learningModuleAsset);
        // Add whether or not this is the completion page
        bundle.putBoolean(KEY_COMPLETION_PAGE, isCompletionPage);
        // Instantiate the new fragment with the bundle
        LearningModuleFragment fragment = new LearningModuleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing to do here
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mLearningModuleAsset stays null and onCreateView would throw when it
        // reads the asset.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Retrieve the LearningModuleAsset from the bundle arguments
            mLearningModuleAsset = arguments.getParcelable(KEY_LEARNING_MODULE);
            // Retrieve whether or not this instance in the completion page
            bIsCompletionPage = arguments.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_learning_module, container, false);

        View completeView = mView.findViewById(R.id.complete);
        ImageView featuredImage = mView.findViewById(R.id.featured_image);
        TextView titleView = mView.findViewById(R.id.title);
        View dividerView = mView.findViewById(R.id.divider);
        ContentSmartView descriptionContentView = mView.findViewById(R.id.description);
        ContentSmartView additionalInfoContentView = mView.findViewById(R.id.additional_information);

        if (bIsCompletionPage) {
            featuredImage.setVisibility(View.GONE);
            additionalInfoContentView.setVisibility(View.GONE);
            // The divider and "Complete" label are left visible on the completion page.
            descriptionContentView.setContent(null, mLearningModuleAsset.getCompletionPageHtml());
        } else {
            // If the module is not complete, remove the 'Complete' label
            if (!mLearningModuleAsset.isCompleted()) {
                completeView.setVisibility(View.GONE);
            }

            // Hide the divider on the front of the module
            dividerView.setVisibility(View.GONE);

            AttachmentAsset attachmentAsset = mLearningModuleAsset.getFeaturedImage();
            // Only attachments whose content type is an image get loaded; otherwise the image view
            // keeps its layout default.
            if (attachmentAsset != null && MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                String path = attachmentAsset.getLargeImageUrl();

                // For stored assets, a local file path is used when it resolves, with the URL as
                // the fallback.
                if (attachmentAsset.isLoadFromStorage() && !TextUtils.isEmpty(path)) {
                    // Load the offline path as the first choice
                    path = Utils.getImagePathWithUrlAsDefault(mContext, path);
                }

                // Fit the image to the available width, keeping its aspect ratio
                if (!TextUtils.isEmpty(path)) {
                    Picasso.get().load(path)
                            .resize(getResources().getDisplayMetrics().widthPixels -
                                            mView.getPaddingStart() -
                                            mView.getPaddingEnd(),
                                    0)
                            .into(featuredImage);
                }
            }
            descriptionContentView.setContent(null, mLearningModuleAsset.getDescription());
            additionalInfoContentView.setContent(null, mLearningModuleAsset.getAdditionalInformationHtml());
        }

        // Render the HTML module title
        titleView.setText(Html.fromHtml(mLearningModuleAsset.getTitle()));

        return mView;
    }

    @Override
    public void updateView(int loaderId) {
        // Nothing to do here
    }
}
