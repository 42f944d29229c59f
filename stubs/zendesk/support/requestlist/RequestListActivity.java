package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import zendesk.configurations.Configuration;

/**
 * Stand-in for Zendesk's list of support requests (no registry serves the Zendesk SDK here): a
 * plain activity that shows nothing.
 */
public class RequestListActivity extends Activity {

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /** Opens the request list. */
    public static final class Builder {
        public void show(@NonNull Context context, @NonNull Configuration configuration) {
            configuration.show(context, RequestListActivity.class);
        }
    }
}
