package zendesk.support.request;

import android.app.Activity;

import androidx.annotation.NonNull;

import zendesk.configurations.Configuration;

/**
 * Stand-in for Zendesk's new support request screen (no registry serves the Zendesk SDK here): a
 * plain activity that shows nothing; its builder makes the configuration with the request tags.
 */
public class RequestActivity extends Activity {

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /** Collects the tags of a support request. */
    public static final class Builder {
        private String[] mTags = new String[0];

        public Builder withTags(@NonNull String... tags) {
            mTags = tags;
            return this;
        }

        @NonNull
        public Configuration config() {
            return new Configuration(mTags);
        }
    }
}
